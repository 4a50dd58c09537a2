/*
 * Drives the person pages of the app through the launcher that StartRun starts and the server
 * rule. Each test builds a screen, fills its fields, clicks as the user would and follows the next
 * started activity with next. It then checks either the screen text or the state the server rule
 * exposes. Several After methods undo process-wide state in turn: the default locale, the
 * launcher's activities and the saved firmware list. Without them this state would carry into
 * later tests.
 */
package com.briritor.libperson;

import static com.briritor.libperson.PersonServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.aircraft.DroneManager;
import app.locale.AppContextHolder;
import app.presenter.EmailVerifyPresenter;
import app.route.Router;

import com.alibaba.fastjson.JSONObject;
import com.briritor.app.ui.main.HostNewMainActivity;
import com.briritor.app.x8s21.ui.activity.update.X8UpdatingActivity;
import com.briritor.host.HostConstants;
import com.briritor.libperson.ui.me.login.LoginActivity;
import com.briritor.libperson.ui.me.register.RegisterActivity;
import com.briritor.libperson.ui.setting.FeedbackActivity;
import com.briritor.libperson.ui.setting.InsuranceBoundActivity;
import com.briritor.libperson.ui.setting.InsuranceBoundUpdateActivity;
import com.briritor.libperson.ui.setting.InsuranceInfoActivity;
import com.briritor.libperson.ui.setting.InsuranceQueryActivity;
import com.briritor.libperson.ui.setting.InsuranceUnboundActivity;
import com.briritor.libperson.ui.setting.LanguageSettingActivity;
import com.briritor.libperson.ui.setting.LibPersonRightApplyActivity;
import com.briritor.libperson.ui.setting.PersonSettingNewActivity;
import com.briritor.network.entity.UpfirewareDto;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/** The person pages from the app's start (the launcher registers their routes) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {
    /**
     * The rule runs the server for each test, and its state returns the codes, users and emails
     * the pages sent it.
     */
    @Rule
    public PersonServerRule server = new PersonServerRule();
    private Application app;

    @Before
    public void start() throws Exception {
        // Permissions are granted before launch, so no prompt interrupts the pages.
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(app);
        // The user allowed what the launcher asks for, so it asks nothing here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // Launching registers the routes that Router.resolve uses below.
        StartRun.launch();
    }

    @After
    public void resetLocale() {
        // The language test changes the default locale, and later tests expect English text.
        Locale.setDefault(Locale.US);
    }

    @After
    public void closeLauncher() {
        StartRun.finishAll();
    }

    /** A login fetched the published firmware; later tests start without it. */
    @After
    public void forgetFirmware() {
        HostConstants.saveFirmwareDetail(Collections.emptyList());
    }

    /** The activity the screen started last, built and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // The wait lets asynchronous work start the activity; the peek leaves the intent in the
        // queue until getNextStartedActivity takes it out.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The assert fails at once if the screen started a different activity than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The login screen, opened by the route that sends a signed-out user to it. */
    private LoginActivity openLogin() {
        // The splash route sends a signed-out user to the login screen, whose intent is built
        // here.
        return Robolectric.buildActivity(LoginActivity.class,
                (Intent) Router.resolve(app, "activity://app.SplashActivity")).setup().get();
    }

    /** Types the password and taps the login button, as the user does. */
    private static void logIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        // The click uses whatever account field was filled before the call.
        StartRun.click(login.findViewById(R.id.btn_login));
    }

    @Test
    public void registerByPhoneWithTheSentCodeThenLogIn() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View form = activity.findViewById(R.id.view_phone);
        ((EditText) form.findViewById(R.id.edt_phone)).setText("13800138000");
        TextView getCode = form.findViewById(R.id.tv_get_verify_code);
        StartRun.click(getCode);
        // The button text showing a 60 s countdown means the server accepted the code request.
        await(() -> "60s".equals(getCode.getText().toString()));
        // The code comes from the server rule's state, as if read from the phone's messages.
        String code = server.state().getJSONObject("codes").getString("13800138000");
        ((EditText) form.findViewById(R.id.edt_verify_code)).setText(code);
        ((EditText) form.findViewById(R.id.edt_password)).setText("secret123");
        StartRun.click(form.findViewById(R.id.cb_privacy));
        Button register = form.findViewById(R.id.btn_register);
        // Register is enabled only with the phone, code and password filled and privacy ticked.
        assertTrue(register.isEnabled());
        StartRun.click(register);
        next(activity, HostNewMainActivity.class);
        assertTrue(server.state().getJSONObject("users").containsKey("13800138000"));

        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800138000");
        logIn(login, "other-pass");
        // A wrong password shows the server's error code in the hint.
        await(() -> "91016".equals(text(login, R.id.tv_error_hint)));
        logIn(login, "secret123");
        next(login, HostNewMainActivity.class);
        // The logged-in user is the one the register step created on the server.
        assertEquals(server.state().getJSONObject("users").getJSONObject("13800138000").getString("fimiId"),
                HostConstants.getUserDetail().getFimiId());
    }

    /**
     * From the start: an email account logged in (a wrong password first shows the hint),
     * the main screen's general settings open the update page on the firmware the vendor publishes,
     * and with the drone linked its update can be started.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
    public void afterALoginTheUpdatePageOffersThePublishedFirmware() throws Exception {
        LoginActivity login = openLogin();
        // The title bar's third child switches the login screen to the email form.
        StartRun.click(((ViewGroup) login.findViewById(R.id.title_view)).getChildAt(2));
        ((EditText) login.findViewById(R.id.edt_email)).setText("pilot@example.com");
        logIn(login, "other-pass");
        // A wrong email password shows the login error hint instead of a code.
        await(() -> login.findViewById(R.id.tv_login_error_hint).isShown());
        logIn(login, "secret123");
        next(login, HostNewMainActivity.class);
        // The email account on the server has the id "1".
        assertEquals("1", HostConstants.getUserDetail().getFimiId());
        // The remote reports its version at this link, though an earlier link in this process knew it.
        DroneManager.getInstance().getVersionInfo().setRcVersion(null);
        // The main screen is closed in finally, so the drone link ends even when an assert fails.
        try {
            Activity main = MainScreen.open();
            // The taps follow the main screen's settings, then the general settings, then the
            // update row.
            StartRun.tap(main, "x8_ibtn_setting");
            StartRun.tap(main, "rl_general");
            Activity update = StartRun.tap(main, "rl_update");
            ListView firmware = update.findViewById(R.id.listview_update_content);
            // One published firmware is offered: the FC entry that the login fetched.
            assertEquals(1, firmware.getAdapter().getCount());
            assertEquals("FC", ((UpfirewareDto) firmware.getAdapter().getItem(0)).getSysName());
            Button start = update.findViewById(R.id.btn_start_update);
            // Start becomes enabled only once the linked drone has reported what the page needs.
            assertTrue("ready", DroneLink.waitFor(start::isEnabled));
            StartRun.click(start);
            assertEquals(X8UpdatingActivity.class.getName(),
                    shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        } finally {
            MainScreen.close();
        }
    }

    @Test
    public void insuranceIsBoundQueriedBackAndMovedToAnotherDrone() throws Exception {
        // The insurance route opens the query screen.
        InsuranceQueryActivity query = Robolectric.buildActivity(InsuranceQueryActivity.class,
                (Intent) Router.resolve(app, "activity://person.insurance")).setup().get();
        ((EditText) query.findViewById(R.id.insurance_edit_label)).setText("BX0123456789FM");
        StartRun.click(query.findViewById(R.id.query_button));
        // An insurance code that is not yet bound leads to the unbound screen.
        InsuranceUnboundActivity unbound = next(query, InsuranceUnboundActivity.class);
        StartRun.click(unbound.findViewById(R.id.bound_button));
        InsuranceBoundActivity bind = next(unbound, InsuranceBoundActivity.class);
        ((EditText) bind.findViewById(R.id.sn_edit_label)).setText("X8SE2022A001");
        ((EditText) bind.findViewById(R.id.email_edit_label)).setText("pilot@example.com");
        StartRun.click(bind.findViewById(R.id.submit_button));
        InsuranceInfoActivity info = next(bind, InsuranceInfoActivity.class);
        // The serial X8SE2022A001 shows its first 3 and last 2 characters with 7 stars between
        // them, since 12 − 3 − 2 = 7.
        assertEquals("X8S*******01", text(info, R.id.bound_device_label));
        assertEquals("3", text(info, R.id.bound_number_label));

        // Querying the same code again now leads straight to its info screen.
        StartRun.click(query.findViewById(R.id.query_button));
        assertEquals("BX0123456789FM", text(next(query, InsuranceInfoActivity.class), R.id.insurance_code_label));

        StartRun.click(info.findViewById(R.id.device_update_button));
        InsuranceBoundUpdateActivity update = next(info, InsuranceBoundUpdateActivity.class);
        ((EditText) update.findViewById(R.id.sn_edit_label)).setText("X8SE2022A001");
        ((EditText) update.findViewById(R.id.new_edit_label)).setText("X8SE2022A002");
        StartRun.click(update.findViewById(R.id.submit_button));
        InsuranceInfoActivity moved = next(update, InsuranceInfoActivity.class);
        // The new serial is masked the same way, ending in 02.
        assertEquals("X8S*******02", text(moved, R.id.bound_device_label));
        assertEquals("2", text(moved, R.id.bound_number_label));
    }

    @Test
    public void dataRightsRequestIsSentAndAMalformedEmailRefused() throws Exception {
        LibPersonRightApplyActivity activity = Robolectric.buildActivity(LibPersonRightApplyActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.libperson_et_email);
        Button apply = activity.findViewById(R.id.libperson_btn_apply_send);
        email.setText("pilot@example");
        // An email without a dot in its domain leaves the apply button disabled.
        assertFalse(apply.isEnabled());
        // The presenter is called directly because the disabled button cannot be clicked, and it
        // refuses the email with a toast.
        new EmailVerifyPresenter(activity, activity).sendEmailVerification("pilot@example", "en", "google");
        assertEquals(activity.getString(R.string.register_input_right_email), ShadowToast.getTextOfLatestToast());

        email.setText("pilot@example.com");
        StartRun.click(apply);
        String sent = activity.getString(R.string.libperson_send_hint_one);
        // The hint toast appears only after the server accepted the request.
        await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // The server recorded the request as the first entry of its email list.
        JSONObject mail = server.state().getJSONArray("emails").getJSONObject(0);
        assertEquals("pilot@example.com", mail.getString("email"));
    }

    @Test
    public void choosingALanguageRedrawsTheSettingsInIt() throws Exception {
        ActivityController<PersonSettingNewActivity> controller = Robolectric.buildActivity(PersonSettingNewActivity.class,
                (Intent) Router.resolve(app, "activity://person.setting")).setup();
        PersonSettingNewActivity settings = controller.get();
        assertEquals("Language", text(settings, R.id.tv_setting_language));
        StartRun.click(settings.findViewById(R.id.tv_setting_language));
        LanguageSettingActivity language = next(settings, LanguageSettingActivity.class);
        ListView list = language.findViewById(R.id.lv_l_setting_setting);
        // The first row of the language list is the language the settings are expected to change
        // to.
        View row = list.getChildAt(0);
        assertTrue(row.isShown());
        list.performItemClick(row, 0, 0);
        // Two seconds of main looper time let the choice close the language screen and redraw the
        // settings.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(language.isFinishing());
        // controller.get() reads the settings screen that was drawn again in the chosen language.
        assertEquals("语言设置", text(controller.get(), R.id.tv_setting_language));
    }

    @Test
    public void feedbackOpensFromTheSettingsRowWithItsTitle() throws Exception {
        PersonSettingNewActivity settings = Robolectric.buildActivity(PersonSettingNewActivity.class,
                (Intent) Router.resolve(app, "activity://person.setting")).setup().get();
        StartRun.click(settings.findViewById(R.id.tv_setting_feedback));
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        ViewGroup title = feedback.findViewById(R.id.title_view);
        // The title text is the title bar's second child.
        assertEquals("Feedback", ((TextView) title.getChildAt(1)).getText().toString());
    }
}
