/*
 * Declares the callback through which a fragment receives the selected corporation.
 */
package com.cynezo.android.jeeves.fragment;

import com.cynezo.android.jeeves.content.JeevesCorporation;

public interface CorporationAware
{
	void setCorporation(JeevesCorporation jeevesCorporation);
}
