/*
 * Activity that boots the game: it hides the title bar and loads the stored player profile to
 * choose portrait or landscape. It then wires the myCanvas view to the ad and social SDKs, the
 * keyboard state and the version string. Finally it ties the view's music to the resume/pause
 * cycle and the view's state to the saved-instance bundle.
 */
package com.galsaria.groundskeeper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.chartboost.sdk.ChartBoost;
import com.heyzap.sdk.HeyzapLib;

public class Startup extends Activity {
	public myCanvas	myCanvas;
	/**
	 * Default shared preferences, separate from the "groundskeep" file that the profile reads.
	 */
	public static SharedPreferences prefs;
	PlayerProfile activePlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Hide the window title.
	    requestWindowFeature (Window.FEATURE_NO_TITLE);
	 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	              WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // The content is set after the title and fullscreen requests, because window features must
	    // be requested before content is added.
	    setContentView(R.layout.main);
	    
	    // volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// load "settings"
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		
		activePlayer=new PlayerProfile();
		// The profile is loaded before the orientation choice because arcade mode forces portrait;
		// otherwise API 9 and up gets sensor landscape, which can flip between both landscape
		// sides.
		activePlayer.loadSettings(this, "groundskeep");

		if (activePlayer.useArcadeMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			if (Build.VERSION.SDK_INT>=9) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
			}
		}
			    
	    // get the game view
	    myCanvas = (myCanvas)findViewById(R.id.graphics);
	    // The bundle is null on a fresh launch, so state is restored only when the system
	    // recreates the activity.
	    if (savedInstanceState!=null) myCanvas.restoreState(savedInstanceState);
	    
	    myCanvas._cb = ChartBoost.getSharedChartBoost(this);
	    myCanvas._cb.setAppId("YOUR_CHARTBOOST_APP_ID");
	    myCanvas._cb.setAppSignature("YOUR_CHARTBOOST_APP_SIGNATURE");
	    myCanvas._cb.install();
	    
	    HeyzapLib.load(this);
	    
	    // Records whether a hardware keyboard is exposed at the moment the activity is created.
	    if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
	    	// yes, keyboard IS out.
	        myCanvas.keyBoardOut=true;
	    }	else	{
	    	myCanvas.keyBoardOut=false;
	    }

	    // let canvas know about its activity
	    myCanvas.setParentActivity(this);
	    
	    // never sleep
	    myCanvas.setKeepScreenOn(true);
	    
	    myCanvas.myVersion="v"+getSoftwareVersion();
	    
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Music is reacquired here because onPause frees it, and background playback restarts only
	    // while the canvas is in state 43.
	    myCanvas.getMusic();
	    if (myCanvas.GameState==43) {
	    	myCanvas.playBackground();
	    }
	    
	    ChartBoost.getSharedChartBoost(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    myCanvas.stopBackground();
	    myCanvas.freeMusic();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
	    myCanvas.saveState(out);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Returns the package's versionName, or "??" when the package lookup fails.
	 */
	public String getSoftwareVersion() {
        String version = "??";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
