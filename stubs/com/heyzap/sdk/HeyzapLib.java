// Stand-in for the Heyzap leaderboard SDK, which no registry serves: it keeps no scores and logs each
// call as one line on standard output.
package com.heyzap.sdk;

import android.content.Context;

public class HeyzapLib {
	public static void load(Context context) {
		System.out.println("HeyzapLib.load");
	}

	public static void submitScore(Context context, String score, String displayScore, String levelId) {
		System.out.println("HeyzapLib.submitScore "+score+" \""+displayScore+"\" "+levelId);
	}
}
