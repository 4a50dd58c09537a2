/*
 * Derives a fixed-aspect drawing area from DisplayMetrics, classifies the screen and styles an
 * activity window. aspectRatio is public, static and mutable, so changing it changes what
 * screenSize and isWideScreen return for every caller.
 */
package app.geo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.briritor.app.x8s.R;

public class ScreenUtil {
    public static float aspectRatio = 0.5625f;

    /**
     * Returns {short side, long side} at aspectRatio: wide screens keep the full height, others
     * the full width. Example: 2400 x 1080 (width x height) is wide and gives {1080, 1920}; 1080 x
     * 1920 is not and gives {607.5, 1080}.
     */
    public static float[] screenSize(DisplayMetrics displayMetrics) {
        float[] dim = new float[2];
        if (isWideScreen(displayMetrics)) {
            dim[0] = (float) displayMetrics.heightPixels;
            dim[1] = ((float) displayMetrics.heightPixels) / aspectRatio;
        } else {
            dim[0] = ((float) displayMetrics.widthPixels) * aspectRatio;
            dim[1] = (float) displayMetrics.widthPixels;
        }
        return dim;
    }

    @SuppressLint("ResourceAsColor")
    public static void applyImmersiveStyle(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.parseColor("#00000000"));
        View v = activity.getWindow().getDecorView();
        v.setBackgroundColor(activity.getResources().getColor(R.color.black));
        v.setSystemUiVisibility(4614);
    }

    public static boolean isWideScreen(DisplayMetrics displayMetrics) {
        if (displayMetrics.widthPixels == 0) {
            return true;
        }
        if ((((float) displayMetrics.heightPixels) / (((float) displayMetrics.widthPixels) * 1.0f)) <= aspectRatio) {
            return true;
        }
        return false;
    }

    /**
     * Reads the low four bits of screenLayout and treats values of 3 and above as large.
     */
    public static boolean isLargeScreen(Context context) {
        if ((context.getResources().getConfiguration().screenLayout & 15) >= 3) {
            return true;
        }
        return false;
    }
}
