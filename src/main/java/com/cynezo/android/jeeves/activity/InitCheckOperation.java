/*
 * Prepares storage at launch. When external storage is available, it creates the project folder
 * and its image subfolders, each marked with a .nomedia file. It also deletes jeeves-incursion.db
 * from the app's databases directory if that file exists. IOExceptions while creating markers are
 * logged and the step goes on.
 */
package com.cynezo.android.jeeves.activity;

import android.app.Activity;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.util.Log;

import java.io.File;
import java.io.IOException;

final class InitCheckOperation extends LaunchOperation {
	public InitCheckOperation() {
		super(R.string.activity_launcher_text_init);
	}
	
	@Override
	protected final void executeInBackground(Activity activity) {
		if(Environment.isExternalStorageAvailable(true))
			this.initSD(activity);
		
		final File dbIncursion = new File("/data/data/"+activity.getResources().getString(R.string.app_package)+"/databases/jeeves-incursion.db");
		if(dbIncursion.exists())
			dbIncursion.delete();
		
	}
	
	private boolean initSD(Activity activity) {
		String path = "/sdcard/"+activity.getResources().getString(R.string.app_project_name)+"/";
		File root = new File(path);
		if(!root.exists())
			root.mkdir();
		
		this.initSDNoMedia(path);
		// Each level gets its own .nomedia file, so imgs_Types is handled before its Types
		// subfolder.
		this.initSDNoMedia(path+"imgs_Types");
		this.initSDNoMedia(path+"imgs_Types/Types");
		
		return true;
	}
	
	// creates the directory with a .nomedia marker so the media scanner skips it
	private void initSDNoMedia(String path) {
		try {
			final File dir = new File(path);
			if(!dir.exists()) dir.mkdirs();
			
			final File nomedia = new File(dir, ".nomedia");
			if(!nomedia.exists())
				nomedia.createNewFile();
			
		} catch(IOException e) {
			Log.e("Jeeves", e.getLocalizedMessage());
		}
	}
}
