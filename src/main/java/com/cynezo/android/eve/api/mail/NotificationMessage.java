package com.cynezo.android.eve.api.mail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class represents a notification message received in the player's EVE Inbox by one of its characters.
 */
public class NotificationMessage implements Serializable {

	private static final long	serialVersionUID	= 2130540734211587597L;
	private long				notificationID		= -1;
	private int					typeID				= -1;
	private long				senderID			= -1;
	private long				sentDate			= 0;
	private boolean				read;
	private String				body				= null;

	/**
	 * Filled only by the body parser; this map holds the body's key: number pairs outside the
	 * wants section.
	 */
	private final Map			bodyAttributes		= new HashMap();
	/**
	 * Maps a wanted typeID to its quantity; it is rebuilt each time the body is set.
	 */
	private final Map			wants				= new HashMap();

	/**
	 * This static helper method safely converts a string to a Long.
	 * <p>
	 * The method takes care of any leading or trailing whitespace and null check.
	 * 
	 * @param a a string representing a long.
	 * @return the long representation of the parameter, <code>null</code> if an invalid number was provided.
	 * @see Long#parseLong(String)
	 */
	private static final Long longOf(String a) {
		// Returns null, not zero, for blank or non-numeric text, so callers may store null values
		// in the maps.
		Long retval = null;
		if (!StringUtils.isBlank(a)) {
			try {
				retval = Long.valueOf(Long.parseLong(a.trim()));
			} catch (NumberFormatException e) {
			}
		}
		return retval;
	}

	/**
	 * Parses the body content and ties to populate the wants Map and any interesting 
	 * body attribute that may come in handy when displaying the message.
	 * <p>
	 * The method first clears any old content from the two maps, no point in updating
	 * any existing data, it is expected that the method will be invoked with the full
	 * message content.
	 * 
	 * @param body the new content.
	 */
	private final void parseBodyContent(String body) {
		// Once a "wants:" line has been seen, every later line is read as wants entries until the
		// body ends.
		boolean inWants = false;
		Long quantity = null;

		// Old results are dropped first, because the body is always parsed whole.
		wants.clear();
		bodyAttributes.clear();

		BufferedReader input = new BufferedReader(new StringReader(body));
		try {
			for (;;) {
				String line = input.readLine();
				if (null == line) {
					break;
				}
				String prop = line.trim();
				if (0 == prop.length()) {
					continue;
				}
				if (prop.startsWith("wants:")) {
					inWants = true;
				} else if (prop.startsWith("- quantity:")) {
					// This quantity is remembered until the next typeID line, and that line uses
					// it up.
					quantity = longOf(StringUtils.substringAfter(prop, "- quantity:"));
				} else if (prop.startsWith("typeID:")) {
					Long id = longOf(StringUtils.substringAfter(prop, "typeID:"));
					if (inWants) {
						// A typeID with no earlier quantity line is stored with quantity 0; a
						// later duplicate typeID overwrites the earlier one.
						wants.put(id, null != quantity ? quantity.longValue() : 0);
						// The quantity is reset to 0, not null, so the next typeID without its own
						// quantity line also gets 0.
						quantity = 0l;
					} else {
						bodyAttributes.put("typeID", id);
					}
				} else if (!inWants) {
					// Only "key:value" lines that split into exactly two parts are kept; a value
					// like "12:30" gives three parts and is dropped.
					String[] av = StringUtils.split(prop, ":");
					if (2 == av.length) {
						// A value that is not a number is stored as null under its key.
						bodyAttributes.put(av[0], longOf(av[1]));
					}
				}
			}
		} catch (IOException e) {
			// ignored, reading from a StringReader
		} finally {
			IOUtils.closeQuietly(input);
		}
	}

	/**
	 * Retrieves the message's body.
	 * 
	 * @return the message's body.
	 */
	public final String getBody() {
		return body;
	}

	/**
	 * Retrieves this message's unique identifier.
	 * 
	 * @return the message's unique identifier.
	 */
	public final long getNotificationID() {
		return notificationID;
	}

	/**
	 * Retrieves the message sender's identifier.
	 * 
	 * @return the message sender's identifier.
	 */
	public final long getSenderID() {
		return senderID;
	}

	/**
	 * Retrieves this message's sent date.
	 * 
	 * @return the message's date.
	 */
	public final long getSentDate() {
		return sentDate;
	}

	/**
	 * Retrieves the message type identifier.
	 * 
	 * @return the message type identifier.
	 */
	public final int getTypeID() {
		return typeID;
	}

	/**
	 * Retrieves this message's read status.
	 * 
	 * @return the message's read status.
	 */
	public final boolean isRead() {
		return read;
	}

	/**
	 * Invoke this method to set the body of the message.
	 * <p>
	 * The new message will trigger the parser and update the structures built around the message's body.
	 * 
	 * @param body the new message's body.
	 * @see #getBody()
	 */
	public final void setBody(String body) {
		// A blank or null body is stored as an empty string and clears both maps, so getBody never
		// returns null after this call.
		if (StringUtils.isBlank(body)) {
			wants.clear();
			bodyAttributes.clear();
			this.body = "";
		} else {
			String content = body.trim();
			// The CDATA wrapper is removed and the text trimmed again each time, so whitespace
			// inside the wrapper is also dropped.
			content = StringUtils.removeStart(content, "<![CDATA[").trim();
			content = StringUtils.removeEnd(content, "]]>").trim();
			// Every "{}" is removed before parsing, so these markers never reach the key: value
			// split.
			content = StringUtils.remove(content, "{}");
			this.body = content;
			parseBodyContent(this.body);
		}
	}

	/**
	 * Set this message's unique identifier.
	 * 
	 * @param nid the new message's unique identifier.
	 */
	public final void setNotificationID(long nid) {
		notificationID = nid;
	}

	/**
	 * Sets this message's read status.
	 * 
	 * @param read the new message's read status.
	 */
	public final void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Sets the sender's identifier.
	 * 
	 * @param sid the new sender's identifier.
	 */
	public final void setSenderID(long sid) {
		senderID = sid;
	}

	/**
	 * Sets the sent date value.
	 * 
	 * @param date the new sent date.
	 */
	public final void setSentDate(long date) {
		sentDate = date;
	}

	/**
	 * Sets this message's sent date in the canonical representation.
	 * 
	 * @param dt the new message's sent date.
	 */
	public void setSentDate(String dt) {
		// The format is created on each call because SimpleDateFormat is not thread-safe; the date
		// is read in the default time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			sentDate = df.parse(dt).getTime();
		} catch (ParseException e) {
			// A parse failure is rethrown as an unchecked IllegalArgumentException that keeps only
			// the message.
			throw new IllegalArgumentException(e.getLocalizedMessage());
		}
	}

	/**
	 * Sets the message's type identifier.
	 * 
	 * @param tid the new message's type identifier.
	 */
	public final void setTypeID(int tid) {
		typeID = tid;
	}
}
