/*
 * Holds one mail header and optionally its body. MailMessagesParser fills the header fields from
 * row attributes, and MailBodiesParser sets the ID and body. The recipient fields keep the reply's
 * text as is. The sent date is turned into a long by EveAPI.parseDateTime.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.EveAPI;

/**
 * A mail header with its body; the recipients are comma separated ID lists.
 */
public class MailMessage {
	private long messageID;
	private long senderID;
	/**
	 * Parsed time, set only through the String setter.
	 */
	private long sentDate;
	private String title;
	/**
	 * The three recipient fields are kept as raw text and not split into IDs here.
	 */
	private String toCorpOrAllianceID;
	private String toCharacterIDs;
	private String toListID;
	private String body;

	public long getMessageID() {
		return messageID;
	}

	public void setMessageID(long value) {
		messageID = value;
	}

	public long getSenderID() {
		return senderID;
	}

	public void setSenderID(long value) {
		senderID = value;
	}

	public long getSentDate() {
		return sentDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		title = value;
	}

	public String getToCorpOrAllianceID() {
		return toCorpOrAllianceID;
	}

	public void setToCorpOrAllianceID(String value) {
		toCorpOrAllianceID = value;
	}

	public String getToCharacterIDs() {
		return toCharacterIDs;
	}

	public void setToCharacterIDs(String value) {
		toCharacterIDs = value;
	}

	public String getToListID() {
		return toListID;
	}

	public void setToListID(String value) {
		toListID = value;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String value) {
		body = value;
	}

	/**
	 * There is no long setter, so SetAttributePropertyRule always passes the attribute text here.
	 */
	public void setSentDate(String value) {
		sentDate = EveAPI.parseDateTime(value);
	}
}
