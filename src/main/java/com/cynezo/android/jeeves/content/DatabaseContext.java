/*
 * Routes the database files of an Android context to a chosen root directory instead of the
 * default location. getDatabasePath joins the root and the name, and both deleteDatabase and
 * openOrCreateDatabase go through it. The nested class roots the path on external storage under
 * the app's project name, and isAvailable tells whether that storage is currently mounted.
 */
package com.cynezo.android.jeeves.content;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.cynezo.android.evanova.R;

import java.io.File;

/**
 * Custom context to re-map database paths to a given
 * root directory.
 */
class DatabaseContext extends ContextWrapper {

    /**
     * Database context rooted in the project directory
     * on external storage.
     */
    public static final class ExternalStorageContext extends DatabaseContext {

        public ExternalStorageContext(Context base) {
            // The project name string is appended straight after the storage path, so any
            // separator between the two must come from the resource.
            super(base, 
            	Environment.getExternalStorageDirectory().toString() + 
            		base.getResources().getString(R.string.app_project_name));
        }
        
        /**
         * Tests external storage status
         * @return true if state is "mounted"
         */
        public final boolean isAvailable() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
    }

    /**
     * Always ends with the file separator once construction is done.
     */
    private String rootDirectory;
    
    public DatabaseContext(Context base, File rootDirectory) {
        this(base, rootDirectory.toString());
    }
    
    public DatabaseContext(Context base, String rootDirectory) {
        super(base);
        this.rootDirectory = rootDirectory;
        // E.g. "/sdcard/app" becomes "/sdcard/app/", so the database "x.db" resolves to
        // "/sdcard/app/x.db".
        if (!this.rootDirectory.endsWith(java.io.File.separator))
        	this.rootDirectory += java.io.File.separator; 
    }
    
    @Override
    public boolean deleteDatabase(String name) {
        File f = getDatabasePath(name);
        // Returns false for an absent file without attempting a delete.
        return f.exists() ? f.delete() : false;
    }
    
    @Override
    public File getDatabasePath(String name) {
        return new File(rootDirectory + name);
    }
    
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        File d = new File(rootDirectory);
        // mkdirs creates any missing parent folders, and a failure is reported as an
        // SQLiteException.
        if (!d.exists() && !d.mkdirs()) {
            throw new SQLiteException("Cannot create " + rootDirectory);
        }
        // Opens the file at the remapped path, passing on only the cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
