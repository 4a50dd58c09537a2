package com.briritor.app.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.launch.MainRouter;
import app.map2.MapInitializer;
import app.route.Router;
import app.route2.PersonRoutes;
import v6.PermissionHelper;

import com.briritor.app.R;
import com.briritor.app.ui.PrivacyPolicyDialog;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.ui.me.login.LoginActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The launcher: the product picker. Its start button opens the main screen through the router.
 */
public class HostNewMainActivity extends Activity {

    /**
     * Product card classes in page order, read by ProductShowWidget. Only the x8s21 version is
     * built, so it is the only page.
     */
    public static final Class<?>[] batteryVoltageTwoText = {HostX8s21ProductView.class};

    /** The settings key that keeps the user's agreement to the privacy policy. */
    private static final String PRIVACY_AGREED = "privacy_agreed";

    private ProductShowWidget productShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MapInitializer.initialized) {
            new MapInitializer().init(getApplicationContext());
            Fresco.initialize(getApplicationContext());
        }
        // "activity://app.main" is the host's main page, which other screens route back to.
        Router.configure("activity://app.main", HostNewMainActivity.class);
        // Where a signed-out user is sent to log in.
        Router.configure("activity://app.SplashActivity", LoginActivity.class);
        PersonRoutes.registerRoutes();
        MainRouter.openMain();
        // The language the screens wrap their context with: the saved choice, else the device's.
        app.locale.LanguageManager.getInstance().setLanguageModel(app.util.LocaleUtils.getSavedLanguage());
        setContentView(R.layout.host_activity_main);
        productShow = findViewById(R.id.product_show);
        SelectButtonView indicator = findViewById(R.id.product_indicator);
        indicator.createIndicators(batteryVoltageTwoText.length);
        indicator.setProductPositon(0);
        productShow.setPositionListener(indicator::setProductPositon);
        findViewById(R.id.btn_host_start).setOnClickListener(
                v -> startActivity((Intent) Router.resolve(this, "activity://x8s21.main")));
        // The privacy consent, until the user agrees once; leaving it ends the app.
        if (!SPStoreManager.getInstance().getBoolean(PRIVACY_AGREED)) {
            PrivacyPolicyDialog privacy = new PrivacyPolicyDialog(this);
            privacy.setListener(new PrivacyPolicyDialog.PrivacyDialogListener() {
                @Override
                public void onExit() {
                    finish();
                }

                @Override
                public void onAgree() {
                    SPStoreManager.getInstance().saveBoolean(PRIVACY_AGREED, true);
                    askPermissions();
                }
            });
            privacy.showDialog();
        } else {
            askPermissions();
        }
    }

    /**
     * Asked once the privacy policy is agreed, for what the screens check: location (the phone's
     * fixes sent to the drone) and the microphone (the megaphone).
     */
    private void askPermissions() {
        PermissionHelper.requestPermissions(this, 1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO}, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        productShow.resumeAutoPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        productShow.pauseAutoPlay();
    }
}
