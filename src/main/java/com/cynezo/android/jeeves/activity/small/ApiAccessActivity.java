/*
 * Hosts an ApiAccessFragment under a fixed header set in onCreate. On each resume it reads the key
 * id from EXTRA_KEY_ID, -1 when absent, and passes it to the fragment and the title helper.
 */
package com.cynezo.android.jeeves.activity.small;

import android.os.Bundle;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.fragment.ApiAccessFragment;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

public final class ApiAccessActivity extends SingleFragmentActivity
{
	public static final String EXTRA_KEY_ID = ApiAccessActivity.class.getName() +".keyId";

	@Override
	protected final ApiAccessFragment createFragment(Bundle args)
	{
		// The args bundle is not used; the key id is supplied in onResume instead.
		return new ApiAccessFragment();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setDescriptionText("");
		setTitleImage(R.drawable.icon09_03_64);
		setSubTitleText(R.string.activity_keys);
		setTitleText(R.string.app_name);
 	}

	@Override
	protected final void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected final void onPause()
	{
		super.onPause();
	}

	@Override
	protected final void onResume()
	{
		super.onResume();

		ApiAccessFragment fragment = (ApiAccessFragment)getFragment();
		// A missing extra yields -1, which is passed on unchanged to both the fragment and the
		// title.
		long keyId = getIntent().getLongExtra(EXTRA_KEY_ID, -1);
		fragment.setApiKey(keyId);
		TitleFragmentHelper.setTitle(fragment, keyId);
	}

}
