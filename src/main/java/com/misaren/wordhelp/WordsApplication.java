/*
 * Application entry point that starts services in onCreate, keeps static handles to the
 * application and billing objects, throttles checks for installed game packages, and clears an
 * image cache once on a worker thread while a progress dialog shows. Startup order matters for
 * RemoteConfig: loadConfig fills the config and fetch time that fetchConfig then reads.
 */
package com.misaren.wordhelp;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import com.misaren.wordhelp.billing.BillingSetup;
import com.misaren.wordhelp.billing.PurchaseManager;
import com.misaren.wordhelp.dictionary.DictionaryManager;
import com.misaren.wordhelp.util.AppPreferences;
import com.misaren.wordhelp.util.NotificationHelper;
import com.misaren.wordsautocheat.R;

import java.io.File;

public class WordsApplication extends Application {

    private static WordsApplication instance;
    public static NotificationHelper notifications = new NotificationHelper();
    public static boolean gamePackageInstalled;
    private static BillingSetup billing;
    private static long lastPackageCheck;

    @Override
	public void onCreate() {
		super.onCreate();
        instance = this;
        
		SurveyEvents.initialize(this);
		PurchaseManager.init(getApplicationContext());
        
        billing = new BillingSetup(this);
		DictionaryManager.loadSavedLanguage(this);
        RemoteConfig.loadConfig(this);
        // Runs after loadConfig so the 12-hour limit sees the stored fetch time; a fetch thread
        // may start here.
        RemoteConfig.fetchConfig(this);
	}

	public static WordsApplication getInstance() {
		return instance;
	}

	public static BillingSetup getBilling() {
		return billing;
	}

    /**
     * Once a package is found the flag stays true and no more lookups run; otherwise lookups
     * happen at most every 30 seconds, so a call 10 seconds after a miss returns without checking.
     */
    public static void checkGamePackages(Context context) {
        if (!gamePackageInstalled) {
            long now = System.currentTimeMillis();
            if (now - 30000 > lastPackageCheck) {
                lastPackageCheck = now;
                gamePackageInstalled = isPackageInstalled(context, context.getString(R.string.game_package_2)) ||
                        isPackageInstalled(context, context.getString(R.string.game_package_3));
            }
        }
    }
    
    /**
     * Only a not-found error counts as absent; any other exception is treated as installed.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception ex) {
            return true;
        }
    }
    
    /**
	 * Delete all existing cached files on the SD card, asynchronously.
	 */
	public static void clearImageCacheAsync(Activity activity) {
		if (!AppPreferences.getInstance(activity).isSdClean()) {
			final ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setMessage("Cleaning image cache. This will just take a second.");
			dialog.show();
			// Created on the calling thread so the posted Runnable runs there; the caller must be
			// on a thread with a Looper, such as the main thread.
			final Handler handler = new Handler();
			final Activity a = activity;
			new Thread() {
				@Override
				public void run() {
					deleteCachedFiles(a);
					handler.post(new Runnable() {
						public void run() {
							AppPreferences.getInstance(a).setSdClean(true);
							if (dialog.isShowing()) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Uses the external files folder when storage is mounted, else the internal cache directory,
	 * and deletes only its direct children; File.delete fails quietly on non-empty subdirectories,
	 * and a null listing is skipped.
	 */
	private static void deleteCachedFiles(Context context) {
		String packageName = context.getPackageName();
		String cacheFolder = Environment.getExternalStorageDirectory() + "/Android/data/" + packageName;
		File fileCacheDirectory;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			fileCacheDirectory = new File(cacheFolder + "/files/");
		} else {
			fileCacheDirectory = context.getCacheDir();
		}
		if (fileCacheDirectory.exists()) {
			File[] files = fileCacheDirectory.listFiles();
			if (files != null) {
				for (File file : files) {
					try {
						file.delete();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
