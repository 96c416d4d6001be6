/*
 * Copies four application databases from the app's private databases directory to a folder named
 * after the project on external storage, as a launch step. Nothing is copied when external storage
 * is unavailable. Each file is copied on its own, so a missing or failing file does not stop the
 * others. Copy failures are only logged, and executeInBackground ignores the result, so a copy
 * error never fails the launch.
 */
package com.cynezo.android.jeeves.activity;

import android.app.Activity;
import android.content.Context;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

final class DatabaseBackupOperation extends LaunchOperation {
	public DatabaseBackupOperation() {
		super(R.string.activity_launcher_text_backup_database);
	}
	
	@Override
	protected final void executeInBackground(Activity activity) {
		backupDatabases(activity);
	}
	
	private static boolean backupDatabases(Context context) {
		if(!Environment.isExternalStorageAvailable(true))
			return false;
		
		// The target folder is not created here; InitCheckOperation creates /sdcard/<project
		// name>/ when storage is available.
		DatabaseBackupOperation.backup("/data/data/"+context.getResources().getString(R.string.app_package)+"/databases/jeeves-incarna.db", "/sdcard/"+context.getResources().getString(R.string.app_project_name)+"/jeeves-incarna.db");
		DatabaseBackupOperation.backup("/data/data/"+context.getResources().getString(R.string.app_package)+"/databases/jeeves.db", "/sdcard/"+context.getResources().getString(R.string.app_project_name)+"/jeeves.db");
		DatabaseBackupOperation.backup("/data/data/"+context.getResources().getString(R.string.app_package)+"/databases/jeeves-mail.db", "/sdcard/"+context.getResources().getString(R.string.app_project_name)+"/jeeves-mail.db");
		DatabaseBackupOperation.backup("/data/data/"+context.getResources().getString(R.string.app_package)+"/databases/media.db", "/sdcard/"+context.getResources().getString(R.string.app_project_name)+"/media.db");
		
		return true;
	}
	
	private static boolean backup(String source, String target) {
		final File sourceFile = new File(source);
		if (!sourceFile.exists()) {
			Log.e("Jeeves", sourceFile + " does not exist.");
			return false;
		}
		
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			input = new FileInputStream(sourceFile);
			
			File targetFile = new File(target);
			// Any existing backup is removed before the new copy is written.
			if(targetFile.exists()) {
				targetFile.delete();
			}
			output = new FileOutputStream(targetFile);
			
			IOUtils.copy(input, output);
		} catch(IOException ee) {
			Log.e("Jeeves", "Unable to copy Eve DB onto SD card...Ah well.");
			return false;
		} finally {
			// closeQuietly ignores null and any close errors, so it also covers streams that were
			// never opened.
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
		}
		return true;
	}
}
