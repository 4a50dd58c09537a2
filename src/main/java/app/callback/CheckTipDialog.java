package app.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The search-and-rescue panel's screenshot: draws the screen into a bitmap, saves it as a PNG under
 * the app's Pictures folder and shows it in a dialog. isShowing is true while that dialog is open.
 */
public class CheckTipDialog {
    public static boolean isShowing;

    public void show(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        if (screen.getWidth() == 0 || screen.getHeight() == 0) {
            return;
        }
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File dir = new File(activity.getExternalFilesDir(null), "Pictures");
        dir.mkdirs();
        File file = new File(dir, "sar_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file = null;
        }
        ImageView image = new ImageView(activity);
        image.setImageBitmap(shot);
        isShowing = true;
        new AlertDialog.Builder(activity)
                .setTitle(file != null ? file.getName() : "")
                .setView(image)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(d -> isShowing = false)
                .show();
    }
}
