/*
 * Empty reply type for the kill log that adds nothing to EveResponse.
 */
package com.cynezo.android.eve.api.mail;

import com.cynezo.android.eve.api.EveResponse;

public final class KillLogResponse extends EveResponse {

}
