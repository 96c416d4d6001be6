/*
 * Reads an image response's character stream fully into bytes and wraps them in a
 * subclass-supplied ImageResponse with a cache expiry. The expiry is measured from the calendar
 * that EveAPI.getEveCalendar returns.
 */
package com.cynezo.android.eve.api;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public abstract class ImageParser implements EveParser {
	protected abstract ImageResponse createResponse();

	@Override
	public ImageResponse parse(Reader reader) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// OutputStreamWriter re-encodes the reader's characters with the platform default charset,
		// and those re-encoded bytes become the content.
		Writer writer = new OutputStreamWriter(output);
		IOUtils.copy(reader, writer);
		// Flushing pushes any buffered characters into the byte stream before toByteArray reads
		// it.
		writer.flush();
		writer.close();
		ImageResponse resp = createResponse();
		byte content[] = output.toByteArray();
		resp.setContent(content);
		Calendar cachedUntil = EveAPI.getEveCalendar();
		// Empty content expires after one hour, anything else after seven days.
		if (content.length == 0)
			cachedUntil.add(Calendar.HOUR, 1);
		else
			cachedUntil.add(Calendar.DATE, 7);
		resp.setCachedUntil(cachedUntil.getTimeInMillis());
		return resp;
	}
}
