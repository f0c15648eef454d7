/*
 * Registers the Cocos2d-x preferences file with Android's key/value backup, so the game's saved
 * preferences are backed up and restored under the "prefs" key.
 */
package com.lorvirex.monsterhammer;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.util.Log;

public class GunFuBackup extends BackupAgentHelper {
	static final String PREFS = "Cocos2dxPrefsFile";//defined by cocos engine

	static final String PREFS_BACKUP_KEY = "prefs";

	@Override
	public void onCreate() {
		Log.d("backup", "instantiated");
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
		addHelper(PREFS_BACKUP_KEY, helper);
	}

}
