package com.galsaria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player to rate the game once it has been launched often enough over enough days. Counts
 * and the first launch's date are kept in its own preferences.
 */
public class AppRater {
	public static final String	PREFS="apprater";
	public static final int		LAUNCHES_UNTIL_PROMPT=5;
	public static final int		DAYS_UNTIL_PROMPT=3;

	/**
	 * Call once per launch; every call counts one launch.
	 */
	public static void app_launched(final Context context) {
		final SharedPreferences prefs=context.getSharedPreferences(PREFS, 0);
		if (prefs.getBoolean("dontshowagain", false)) return;

		long launches=prefs.getLong("launch_count", 0)+1;
		long firstLaunch=prefs.getLong("date_firstlaunch", 0);
		// 0 means no first launch was stored yet, so this launch's time becomes it.
		if (firstLaunch==0) firstLaunch=System.currentTimeMillis();
		// Stored before the checks, so a launch counts even when no dialog shows.
		prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch).commit();

		// Asks from the fifth launch on and no sooner than 3 days after the first: 3*24*60*60 =
		// 259200, times 1000L gives 259,200,000 ms in long.
		if ((launches<LAUNCHES_UNTIL_PROMPT) || (System.currentTimeMillis()<firstLaunch+DAYS_UNTIL_PROMPT*24*60*60*1000L)) return;

		DialogInterface.OnClickListener answer=new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// "later" asks again at a later launch; the other two answers never ask again.
				if (which!=DialogInterface.BUTTON_NEUTRAL) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
				}
				if (which==DialogInterface.BUTTON_POSITIVE) {
					// The market URI opens the store page for this package.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+context.getPackageName())));
				}
				dialog.dismiss();
			}
		};
		new AlertDialog.Builder(context)
			.setTitle("Rate this game")
			.setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate it", answer)
			.setNeutralButton("Later", answer)
			.setNegativeButton("No, thanks", answer)
			.show();
	}
}
