package app.route2;

import app.route.Router;

import com.briritor.libperson.ui.setting.InsuranceQueryActivity;
import com.briritor.libperson.ui.setting.PersonSettingNewActivity;
import com.briritor.libperson.ui.setting.ServiceSettingActivity;

public class PersonRoutes {

    /**
     * Static, so no instance is needed; each call repeats the same three configure calls.
     */
    public static void registerRoutes() {
        Router.configure("activity://person.setting", PersonSettingNewActivity.class);
        Router.configure("activity://person.service", ServiceSettingActivity.class);
        Router.configure("activity://person.insurance", InsuranceQueryActivity.class);
    }
}
