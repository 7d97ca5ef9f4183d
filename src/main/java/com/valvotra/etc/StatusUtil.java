/*
 * Sets an activity window's status bar color from one of two color resources, picked through the
 * nested enum.
 */
package com.valvotra.etc;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.valvotra.R;

public class StatusUtil {
	
	public static void setStatusbarColor(Activity activity, StatusColorType statusColorType) {
		// The stored resource ID is turned into a color int using the activity as the context
		// before it is applied.
		activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, statusColorType.getColorID()));
	}
	
	public enum StatusColorType {
		DEFAULT_BAR (R.color.status_white),
		TRANSPARENT_BAR (R.color.transparent);
		
		private int colorID;
		StatusColorType(int colorID) {
			this.colorID = colorID;
		}
		
		public int getColorID() {
			return this.colorID;
		}
	}
}
