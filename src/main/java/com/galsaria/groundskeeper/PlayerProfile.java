/*
 * Holds one player's audio, mode, score and on-screen stick settings and mirrors them to a named
 * SharedPreferences file. loadSettings fills the fields, callers change them, and saveSettings
 * writes the whole set back, while resetSettings empties the file without touching the fields.
 */
package com.galsaria.groundskeeper;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerProfile {
	/**
	 * These are parallel per-slot coordinates, and a slot reads as -1 when its key was absent at
	 * load.
	 */
	int[]	stickX= new int[6],stickY= new int[6];
	boolean	useMusic,useSFX,useArcadeMode;
	int		lastWhatsNew,controlScheme,topScore;
	
	public final void loadSettings(Context context,String mFileName)	{
		SharedPreferences pref=context.getSharedPreferences(mFileName,0);
		
		useMusic=pref.getBoolean("usemusic", true);
		useSFX=pref.getBoolean("usesfx", true);
		useArcadeMode=pref.getBoolean("useArcadeMode", false);
		lastWhatsNew=pref.getInt("whatsnew", 0);
		controlScheme=pref.getInt("controlScheme", 0);
		topScore=pref.getInt("topscore", 0);
		
		int i=6;
		while(--i>=0)	{
			stickX[i]=pref.getInt("stickx"+i, -1);
			stickY[i]=pref.getInt("sticky"+i, -1);
		}
	}
	
	public final void saveSettings(Context context,String mFileName)	{
		SharedPreferences pref=context.getSharedPreferences(mFileName, 0);
		SharedPreferences.Editor editor=pref.edit();
		// Clearing first leaves the file holding exactly the keys written below, and commit writes
		// synchronously.
		editor.clear();
		editor.putBoolean("usemusic", useMusic);
		editor.putBoolean("usesfx", useSFX);
		editor.putBoolean("useArcadeMode", useArcadeMode);
		editor.putInt("whatsnew", lastWhatsNew);
		editor.putInt("controlScheme", controlScheme);
		editor.putInt("topscore", topScore);
		
		int i=6;
		while(--i>=0)	{
			editor.putInt("stickx"+i, stickX[i]);
			editor.putInt("sticky"+i, stickY[i]);
		}
		editor.commit();
	}
	
	public final void resetSettings(Context context,String mFileName)	{
		SharedPreferences pref=context.getSharedPreferences(mFileName,0);
		SharedPreferences.Editor editor=pref.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Only slots 0 to 3 are set, along the bottom edge, while slots 4 and 5 keep their values; for
	 * example, winW=480 and winH=320 put slot 2 at (470,312).
	 */
	public final void resetControls(int winW,int winH)	{
		stickX[0]=0;
		stickY[0]=winH-8;
		stickX[1]=14;
		stickY[1]=winH-8;
		stickX[2]=winW-10;
		stickY[2]=winH-8;
		stickX[3]=winW-20;
		stickY[3]=winH-8;
	}
}
