// Stand-in for the Umeng update service, which is not rebuilt here: it checks for nothing and only lets the code run.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
