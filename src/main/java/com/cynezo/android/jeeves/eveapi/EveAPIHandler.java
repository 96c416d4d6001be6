/*
 * Base for handlers that produce EVE API responses, with a shared routine that parses raw response
 * bytes into a response object.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.ContextWrapper;

import com.cynezo.android.eve.api.EveAPI;
import com.cynezo.android.eve.api.EveHandler;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.jeeves.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

abstract class EveAPIHandler extends ContextWrapper implements EveHandler {

	private static final String LOG = "Jeeves.API";

	/**
	 * Does not throw on checked or runtime exceptions. An I/O failure is logged by type and
	 * message, and any other exception is logged with its stack trace; either one becomes an error
	 * response. The raw bytes are attached only after a successful parse, and the reader uses the
	 * platform default charset.
	 */
	protected static EveResponse parseResponse(EveRequest request, byte[] content) {
		EveResponse response;
		InputStreamReader in = null;
		try {
			in = new InputStreamReader(new ByteArrayInputStream(content));
			response = EveAPI.parse(request, in);
			response.setContent(content);
		} catch (IOException ioe) {
			Log.e(LOG, ioe.getClass().getSimpleName() + ": " + ioe.getLocalizedMessage());
			response = EveResponse.create(ioe);
		} catch (Exception e) {
			Log.e(LOG, e.getLocalizedMessage(), e);
			response = EveResponse.create(e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return response;
	}

	public EveAPIHandler(Context context) {
		super(context);
	}

	@Override
	public abstract EveResponse getResponse(EveRequest request);
	
	protected final String eveR(int resourceId) {
		return getResources().getString(resourceId);
	}
}
