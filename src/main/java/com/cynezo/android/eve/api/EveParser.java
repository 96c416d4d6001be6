/*
 * Contract for turning a character stream of response data into an EveResponse, throwing
 * IOException when reading fails.
 */
package com.cynezo.android.eve.api;

import java.io.IOException;
import java.io.Reader;

public interface EveParser {
	public EveResponse parse(Reader reader) throws IOException;
}
