/*
 * Sends a return-home command once the map is ready, aimed at either the aircraft's own
 * coordinates or the person location shown on the map, and reports the outcome with a toast.
 */
package app.device;

import android.app.Activity;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.network.BaseManager;
import com.briritor.widget.X8ToastUtil;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import state.StateManager;

public class ReturnHomeManager extends BaseManager {
    public static String mRckStatus = "";


    /**
     * returnToMeMode 为 0 时返航到飞机，否则返航到人
     * @param mActivity
     * @param returnToMeMode
     */
    public static void startReturn(final X8sMainActivity mActivity, final int returnToMeMode) {
        // Without a ready map nothing is sent and no message is shown.
        if (!mActivity.getMainController().getMapController().isReady()) {
            return;
        }
        // The command carries two heights: the height from the aircraft settings and the current
        // map altitude.
        float mReFlyHeight = StateManager.getInstance().getAircraftState().getSettings().getHeight();
        float mReturnHeight = mActivity.getMainController().getMapController().getAltitude();
        double targetLat;
        double targetLon;
        if (returnToMeMode == 0) {
            /**返航到飞机*/
            targetLat = StateManager.getInstance().getAircraftState().getLatitude();
            targetLon = StateManager.getInstance().getAircraftState().getLongitude();
        } else {
            /**返航到人*/
            double[] location = mActivity.getMainController().getMapController().getPersonLocation();
            // If the person location is unknown, a failure toast is shown and no command is sent;
            // the array holds latitude at index 0 and longitude at index 1.
            if (location == null) {
                X8ToastUtil.showToast(mActivity, mActivity.getString(R.string.x8_general_return_person_failed), Toast.LENGTH_SHORT);
                return;
            }
            targetLat = location[0];
            targetLon = location[1];
        }
        /**发送返航命令*/
        mActivity.getFlightDataManager().sendReturnHome(mReFlyHeight, targetLat, targetLon, returnToMeMode, mReturnHeight, new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    if (returnToMeMode != 0) {
                        X8ToastUtil.showToast(mActivity, mActivity.getString(R.string.x8_general_return_person), Toast.LENGTH_SHORT);
                    } else {
                        X8ToastUtil.showToast(mActivity, mActivity.getString(R.string.x8_general_return_drone), Toast.LENGTH_SHORT);
                    }
                } else {
                    // A failure toast appears only when the payload is null; a failure that
                    // carries a payload shows nothing here.
                    if (o == null) {
                        X8ToastUtil.showToast(mActivity, mActivity.getString(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

}
