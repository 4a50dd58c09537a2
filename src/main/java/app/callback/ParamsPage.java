package app.callback;

import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.widget.X8ToastUtil;

import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.mapbase.BaseMapView;

/**
 * Moves the home point from the main screen's map buttons, as the flight-controller settings page
 * does: type 0 to the aircraft's position, type 1 to the phone's location on the map.
 */
public final class ParamsPage {

    private ParamsPage() {
    }

    public static void goHome(final X8sMainActivity activity, final int type) {
        // Either target needs a valid aircraft GPS fix; without a ready map nothing is sent.
        if (!DroneManager.getInstance().getFcState().isGpsValid()) {
            X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_gps_failed), Toast.LENGTH_SHORT);
            return;
        }
        BaseMapView mapView = activity.getMapVideoController().getMapView();
        if (!mapView.isMapReady()) {
            return;
        }
        float droneAccuracy = DroneManager.getInstance().getFcState().getGpsInfo().getAccuracy();
        float phoneAccuracy = mapView.getAccuracy();
        double lat;
        double lng;
        if (type == 0) {
            lat = DroneManager.getInstance().getFcState().getLatitude();
            lng = DroneManager.getInstance().getFcState().getLongitude();
        } else {
            double[] location = mapView.getPhoneLocation();
            if (location == null) {
                X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_person_failed), Toast.LENGTH_SHORT);
                return;
            }
            lat = location[0];
            lng = location[1];
        }
        activity.getFlightFacade().sendPositionTelemetry(droneAccuracy, lat, lng, type, phoneAccuracy, new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    X8ToastUtil.showToast(activity, activity.getString(type == 0 ? R.string.x8_general_return_drone : R.string.x8_general_return_person), Toast.LENGTH_SHORT);
                } else if (o == null) {
                    // A failure that carries a reply shows nothing here.
                    X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
