// Stand-in for the ChartBoost ad SDK, which no registry serves: it shows no ad and logs each call as
// one line on standard output.
package com.chartboost.sdk;

import android.content.Context;

public class ChartBoost {
	private static final ChartBoost shared=new ChartBoost();

	public static ChartBoost getSharedChartBoost(Context context) {
		System.out.println("ChartBoost.getSharedChartBoost");
		return shared;
	}

	public void setAppId(String appId) {
		System.out.println("ChartBoost.setAppId "+appId);
	}

	public void setAppSignature(String appSignature) {
		System.out.println("ChartBoost.setAppSignature "+appSignature);
	}

	public void install() {
		System.out.println("ChartBoost.install");
	}

	public void showInterstitial(String location) {
		System.out.println("ChartBoost.showInterstitial "+location);
	}
}
