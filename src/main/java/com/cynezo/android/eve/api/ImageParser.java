package com.cynezo.android.eve.api;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Copies the whole body into memory as bytes and sets how long the image may be cached.
 */
public abstract class ImageParser implements EveParser {
	protected abstract ImageResponse createResponse();

	@Override
	public ImageResponse parse(Reader reader) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Uses the platform default charset to turn characters back into bytes.
		Writer writer = new OutputStreamWriter(output);
		IOUtils.copy(reader, writer);
		writer.flush();
		writer.close();
		ImageResponse resp = createResponse();
		byte arr[] = output.toByteArray();
		resp.setContent(arr);
		Calendar calTomorrow = EveAPI.getEveCalendar();
		// Empty content expires after one hour, anything else after seven days.
		if (arr.length == 0)
			calTomorrow.add(Calendar.HOUR, 1);
		else
			calTomorrow.add(Calendar.DATE, 7);
		resp.setCachedUntil(calTomorrow.getTimeInMillis());
		return resp;
	}
}
