/*
 * Builds a message-of-the-day response from a reader's full text, after light cleanup of the
 * markup. Its cache expiry is set eight hours past the calendar from EveAPI.getEveCalendar().
 */
package com.cynezo.android.eve.api.server;

import com.cynezo.android.eve.api.EveAPI;
import com.cynezo.android.eve.api.EveParser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class MessageOfTheDayParser implements EveParser {
	@Override
	public MessageOfTheDayResponse parse(Reader motdReader)
			throws IOException {
		MessageOfTheDayResponse response = new MessageOfTheDayResponse();
		
		Calendar calendar = EveAPI.getEveCalendar();
		// The eight hours are added before the time is read, so the expiry stays fixed once
		// parsing starts.
		calendar.add(Calendar.HOUR, 8);
		
		response.setCachedUntil(calendar.getTime().getTime());
		
		StringWriter writer = new StringWriter();
		IOUtils.copy(motdReader, writer);
		writer.flush();
		writer.close();
		String motd = writer.toString().trim();
		
		// Example: "  MOTDHello<br>" is trimmed, loses its "MOTD" prefix and ends as "Hello<br/>".
		motd = StringUtils.removeStart(motd, "MOTD");
		// Every "shellexec:" occurrence is removed, not just a leading one.
		motd = StringUtils.remove(motd, "shellexec:");
		motd = StringUtils.replace(motd, "<br>", "<br/>");
		
		response.setMessage(motd);
		
		return response;
	}
}
