package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.route.Router;

import com.briritor.host.HostConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.VendorServer;

/**
 * Android's part of the README's start command: starts the launcher from the manifest's launcher
 * intent, then the route or activity class given as -Dopen, and for each screen writes a PNG of its
 * window and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class StartRun {

    @Test
    public void start() throws Exception {
        // The vendor's servers, at the base URL the surefire settings point the app at.
        new VendorServer(null).start(URI.create(HostConstants.HostURL).getPort(), 46434);
        // The drone link: the USB accessory on UsbManager, bridged to the drone stand-in.
        DroneLink.attach(RuntimeEnvironment.getApplication(), DroneLink.startDrone());
        Activity launcher = launch();
        show(launcher);
        // At a first start the launcher asks for the privacy consent: the user agrees.
        if (dialog() != null) {
            show(agree(launcher));
        }
        // Then it asks for permissions (Android's question, not drawn here): the user allows them.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(launcher).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("asks for " + String.join(", ", asked.requestedPermissions));
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        Activity current = launcher;
        String open = System.getProperty("open", "");
        if (!open.isEmpty()) {
            Intent next = open.contains("://") ? (Intent) Router.resolve(launcher, open)
                    : new Intent().setClassName(launcher, open);
            current = start(next);
            show(current);
        }
        // -Dtap=ID[,ID...]: taps each view by its id name, as the user would, on the screen shown
        // last; a screen the tap starts is brought up and shown in turn.
        for (String name : System.getProperty("tap", "").split(",")) {
            if (!name.trim().isEmpty()) {
                current = tap(current, name.trim());
                show(current);
            }
        }
    }

    /** Taps the view with this id name, on the dialog shown or else on the screen; returns the activity the tap starts, or the same one. */
    public static Activity tap(Activity activity, String idName) throws Exception {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // The dialog shown over the screen first (e.g. btn_left, "Later", on the activation dialog).
        Dialog over = dialog();
        View view = id == 0 || !shownOver(over, activity) ? null : over.findViewById(id);
        view = view != null || id == 0 ? view : activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getName());
        }
        System.out.println("tap " + idName);
        click(view);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next == null ? activity : start(next);
    }

    /** Clicks a view as the user can: only one that is shown and enabled. */
    public static void click(View view) {
        if (!view.isShown() || !view.isEnabled()) {
            throw new IllegalStateException("a user cannot tap " + view + (view.isShown() ? ": disabled" : ": not shown"));
        }
        view.performClick();
    }

    /** The dialog shown last, while it is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Whether this dialog is shown over this screen: made with its context. */
    private static boolean shownOver(Dialog dialog, Activity activity) {
        Context context = dialog == null ? null : dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /** Taps the button with this text on the dialog shown, as the user would. */
    public static void tapDialog(CharSequence text) {
        View button = withText(dialog().getWindow().getDecorView(), text.toString());
        System.out.println("tap \"" + text + "\"");
        click(button);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Agrees to the launcher's privacy consent, as the user does at a first start (the app's settings outlive a test). */
    public static Activity agree(Activity launcher) {
        if (dialog() != null) {
            tapDialog(launcher.getString(com.briritor.app.R.string.privacy_agree));
            skipPermissionScreen(launcher);
        }
        return launcher;
    }

    /** The text view under this one that shows this text. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Activity start(Intent intent) throws Exception {
        return started(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup());
    }

    /** The screens started here, so that finishAll ends them as Android would on leaving the app. */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    private static Activity started(ActivityController<? extends Activity> controller) {
        STARTED.add(controller);
        return controller.get();
    }

    /** Pauses, stops and destroys every screen started here, the last one first. */
    public static void finishAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            STARTED.get(i).pause().stop().destroy();
        }
        STARTED.clear();
    }

    @After
    public void stopLink() {
        finishAll();
        DroneLink.detach();
    }

    /** Starts the activity the manifest's MAIN/LAUNCHER intent resolves to. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A device gives every app a native library folder; Fresco's SoLoader reads it.
        context.getApplicationInfo().nativeLibraryDir = context.getFilesDir().getPath();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        Activity launcher = started(Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main)
                .setup());
        skipPermissionScreen(launcher);
        return launcher;
    }

    /** The permission question is Android's own screen: not started here (the caller grants or denies). */
    private static void skipPermissionScreen(Activity launcher) {
        if (Shadows.shadowOf(launcher).getLastRequestedPermission() != null) {
            Shadows.shadowOf(launcher).getNextStartedActivity();
        }
    }

    private static void show(Activity activity) throws Exception {
        // Two seconds of real time too, so that what the drone's link brings in (reports, the
        // connect state) reaches the screen.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1280, 720);
        Bitmap shot = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        window.draw(canvas);
        // A dialog shown over this screen, drawn where its window sits: centred.
        Dialog dialog = dialog();
        View panel = shownOver(dialog, activity) ? dialog.getWindow().getDecorView() : null;
        if (panel != null) {
            canvas.translate((1280 - panel.getWidth()) / 2f, (720 - panel.getHeight()) / 2f);
            panel.draw(canvas);
        }
        File png = new File("target/start/" + activity.getClass().getSimpleName() + (panel == null ? "" : "-dialog") + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName() + " -> " + png.getAbsolutePath());
        printTexts(window);
        if (panel != null) {
            System.out.println(" dialog:");
            printTexts(panel);
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
