/*
 * Registers the main activity class under its route key when openMain is called.
 */
package app.launch;

import app.route.Router;

import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

public class MainRouter {
    public static void openMain() {
        Router.configure("activity://x8s21.main", X8sMainActivity.class);
    }
}
