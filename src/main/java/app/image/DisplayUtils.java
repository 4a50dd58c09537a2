/*
 * Screen helpers for an Android activity: sizing a 16:9 area to the display, hiding system bars in
 * sticky immersive mode, and classifying screen shape and size class. screenSize depends on
 * isWideScreen to decide whether the height or the width bounds the area.
 */
package app.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.briritor.app.x8s21.R;

public class DisplayUtils {
	
	public static float aspectRatio = 9 / 16f;

	
	/**
	 * Returns [short side, long side] of the largest 16:9 box that fits the display. A 2400x1080
	 * display gives [1080, 1920] bounded by height, and a 1920x1200 display gives [1080, 1920]
	 * bounded by width.
	 */
	public static float[] screenSize(DisplayMetrics displayMetrics) {
		float[] size = new float[2];
		if (isWideScreen(displayMetrics)) {
			size[0] = displayMetrics.heightPixels;
			size[1] = size[0] / aspectRatio;
		} else {
			size[0] = displayMetrics.widthPixels * aspectRatio;
			size[1] = displayMetrics.widthPixels;
		}
		return size;
	}
	
	@SuppressLint("ResourceAsColor")
	public static void hideSystemBars(Activity activity) {
		
		activity.getWindow().setNavigationBarColor(Color.parseColor("#00000000"));
		View decorView = activity.getWindow().getDecorView();
		decorView.setBackgroundColor(activity.getResources().getColor(R.color.black));
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				// Keep the bars hidden; they reappear only transiently on swipe.
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				// Hide the nav bar and status bar
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
	}
	
	public static boolean isWideScreen(DisplayMetrics displayMetrics) {
		int widthPixels = displayMetrics.widthPixels;
		// A zero width counts as wide, so the division below is never reached.
		if (widthPixels == 0) {
			return true;
		}
		int heightPixels = displayMetrics.heightPixels;
		if (heightPixels / (widthPixels * 1f) <= aspectRatio) {
			return true;
		}
		return false;
	}
	
	public static boolean isLargeScreen(Context context) {
		// Masking keeps only the size-class bits, so both large and xlarge pass.
		int screenSize = context.getResources().getConfiguration().screenLayout &
		        Configuration.SCREENLAYOUT_SIZE_MASK;

		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
