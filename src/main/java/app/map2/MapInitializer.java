/*
 * Runs one-time map setup. init marks the class initialized, stores the context globally,
 * initializes the map manager, then copies saved preferences into the shared DroneState and
 * initializes the camera constants.
 */
package app.map2;

import android.content.Context;

import app.constants.CameraConstants;
import app.locale.AppContextHolder;
import map.MapType;
import app.maps.X8MapManager;

import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

import com.briritor.kernel.store.shared.SPStoreManager;

public class MapInitializer {

    /**
     * Set at the start of init, so it is already true if a later step there throws. The other
     * static fields are not assigned in this class.
     */
    public static boolean initialized = false;
    public static boolean cacheEnabled;
    public static int tileSize, cacheMode, tileLevel;
    public static boolean useDefaultSettings = true;

    private void applySettings(Context context) {
        DroneState.Builder builder = new DroneState.Builder();

        // Each option is read from SPStoreManager with its default. A stored true for mapOptionKey
        // picks AMap, otherwise GoogleMap, and a map style value of 0 picks OptionKeys.mapMode
        // over defaultMapMode.
        builder.withMapInfo(SPStoreManager.getInstance().getBoolean(OptionKeys.mapOptionKey, false) ? MapType.AMap : MapType.GoogleMap)
                .withIndex(SPStoreManager.getInstance().getInt(OptionKeys.mapStyleOptionKey) == 0 ? OptionKeys.mapMode : OptionKeys.defaultMapMode)
                .withEnabled(SPStoreManager.getInstance().getBoolean(OptionKeys.mapRectifyinOptionKey, true))
                .withLocked(SPStoreManager.getInstance().getBoolean(OptionKeys.showLogOptionKey, true))
                .withVisible(SPStoreManager.getInstance().getBoolean(OptionKeys.unityOptionKey, true))
                .withGlineLineOption(SPStoreManager.getInstance().getInt(OptionKeys.glineLineOptionKey));

        builder.setLowPowerReturn(SPStoreManager.getInstance().getBoolean(OptionKeys.lowPowerReturnKey, true));
        builder.setLowPowerLanding(SPStoreManager.getInstance().getBoolean(OptionKeys.lowPowerLandingKey, true));

        // The values are gathered on a separate builder and then handed to the DroneState
        // singleton in a single copyFrom call.
        DroneState.getInstance().copyFrom(builder);
        CameraConstants.init();
    }

    public void init(Context context) {
        MapInitializer.initialized = true;

        // save a global context
        AppContextHolder.setAppContext(context);
        X8MapManager.getInstance().init(context);

        applySettings(context);
    }
}
