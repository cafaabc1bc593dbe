/*
 * Registers one shared-preferences backup helper when the agent is created, picking the preference
 * file from the running application's package name. Restore is handed to the helper machinery and
 * then logged.
 */
package be.allavik.rainwidget_lib.ui.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class BackupAgent extends BackupAgentHelper {
	
	private static final String TAG = "BackupAgent";
	
	/**
	 * The helper key is the same in both branches below, so exactly one helper is registered
	 * whichever file is chosen.
	 */
	private static final String PREFS_BACKUP_KEY = "prefs";
	private static final String PREFS_FREE = "be.allavik.rainwidget_preferences";
	private static final String PREFS_DONATE = "be.allavik.rainwidget.donate_preferences";
	
	@Override
	public void onCreate() {
		// Only an exact package-name match selects the donate preference file; any other package
		// falls back to the free file.
		if(this.getApplicationContext().getPackageName().compareTo("be.allavik.rainwidget.donate") == 0){
			Log.d(TAG, "onCreate: donate");
	        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS_DONATE);
	        addHelper(PREFS_BACKUP_KEY, helper);
		} else {
			Log.d(TAG, "onCreate: free");
	        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS_FREE);
	        addHelper(PREFS_BACKUP_KEY, helper);
		}
	}
	@Override
	public void onRestore(BackupDataInput data,
			int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		// The superclass hands each restored entity to the helper registered in onCreate; the log
		// line runs only if that returns without throwing.
		super.onRestore(data, appVersionCode, newState);
		
		Log.d(TAG, "onRestore: ");
	}
}
