/*
 * Drives the pre-flight settings panel for a waypoint route. It holds the route points and
 * settings and redraws the summary after every change. On start it uploads the route as a chain of
 * asynchronous commands: one command per point, each started only from the previous success
 * callback, then the route settings. Only after the settings succeed are the flight params
 * updated, the route written to the database and the flow callback told. callback and params are
 * assigned only in bindData, so bindData has to run before back or start is used.
 */
package ai.flightmode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import app.ai.flight.GalbeVanPanel;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flight.FlightParams;
import app.flow.TripleActionCallback;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import app.midaro.panel.MapVideoController;
import app.params.CommandListener;
import app.params.CommandPayload;
import follow.FollowState;
import map.MapType;
import x8.control.base.DroneState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings of a waypoint route before it flies: speed, what the drone does at the end, how many
 * times the route repeats and whether repeats fly back and forth. Start sends each point (FC 3/36)
 * and then the route settings (3/37); once the drone has both, the route is kept in the route
 * store (its id under "lineId", where the route panel reads it) and the route panel hears onBeta;
 * it hears onAlpha when the panel is left with back.
 */
public class AiLinePointPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /** End actions as sent in nextActionOnFinish: hover, return home. */
    private static final int END_HOVER = 0, END_RETURN_HOME = 1;

    private final View rootView;
    private TextView infoText;
    private TextView speedText;
    private SeekBar speedBar;
    private TextView endText;
    private TextView cyclesText;
    private TextView roundTripText;
    private View startButton;

    /**
     * Held by reference from setPoints or setRange. Start and saveRoute reverse copies, so the
     * caller's list order is never changed here.
     */
    private List<FollowState> points = new ArrayList<>();
    private FlightFacade facade;
    private TripleActionCallback callback;
    private FlightParams params;
    private boolean forward = true;
    /**
     * Set through setZoom and sent as the mission mode of every point.
     */
    private int routeType;
    /**
     * Only shown in the summary. setPoints takes it from the list size, while setRange passes it
     * separately.
     */
    private int pointCount;
    /**
     * The route length in metres from setRange. It stays zero until then, which makes the time
     * estimate 0.
     */
    private float distance;
    private GalbeVanPanel.LineMode lineMode;
    private int endAction = END_HOVER;
    /**
     * The minus button keeps this at 0 or above.
     */
    private int cycles;
    /** Speed in m/s: 1 plus progress / 10. */
    private final float minSpeed = 1;

    public AiLinePointPanel(Activity activity, View parent, DroneCommands droneCommands) {
        rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_line_setting_layout, (ViewGroup) parent, true);
        infoText = (TextView) rootView.findViewById(R.id.tv_ai_line_setting_info);
        speedText = (TextView) rootView.findViewById(R.id.tv_ai_line_setting_speed);
        speedBar = (SeekBar) rootView.findViewById(R.id.sb_ai_line_setting_speed);
        endText = (TextView) rootView.findViewById(R.id.tv_ai_line_setting_end);
        cyclesText = (TextView) rootView.findViewById(R.id.tv_ai_line_setting_cycles);
        roundTripText = (TextView) rootView.findViewById(R.id.tv_ai_line_setting_round_trip);
        startButton = rootView.findViewById(R.id.btn_ai_line_setting_start);
        // Progress 0..90 maps to 1.0..10.0 m/s, so the default of 20 means 3.0 m/s.
        speedBar.setMax(90);
        speedBar.setProgress(20);
        // The listener is attached after the initial progress is set. showValues then runs once
        // explicitly to fill every field.
        speedBar.setOnSeekBarChangeListener(this);
        rootView.findViewById(R.id.img_ai_line_setting_return).setOnClickListener(this);
        rootView.findViewById(R.id.rl_ai_line_setting_cycles_minus).setOnClickListener(this);
        rootView.findViewById(R.id.rl_ai_line_setting_cycles_plus).setOnClickListener(this);
        endText.setOnClickListener(this);
        roundTripText.setOnClickListener(this);
        startButton.setOnClickListener(this);
        showValues();
    }

    public void setPoints(List<FollowState> points) {
        this.points = points;
        this.pointCount = points.size();
        showValues();
    }

    public void setFlight(FlightFacade facade) {
        this.facade = facade;
    }

    /** True flies the points in their order, false from the last to the first. */
    public void setFlag(boolean forward) {
        this.forward = forward;
    }

    public void setZoom(int routeType) {
        this.routeType = routeType;
    }

    public void bindData(TripleActionCallback callback, FlightFacade facade, MapVideoController mapController,
                         FlightParams params, GalbeVanPanel linePanel) {
        this.callback = callback;
        this.facade = facade;
        this.params = params;
        // This is the inverse of speed(): 3.0 m/s gives round(2.0 * 10) = 20. SeekBar clamps to
        // 0..90, so a speed below 1 or above 10 shows as the nearest end.
        speedBar.setProgress(Math.round((params.getSpeed() - minSpeed) * 10));
        endAction = params.getEndAction();
        showValues();
    }

    public void setRange(int pointCount, float distance, List<FollowState> points, GalbeVanPanel.LineMode lineMode) {
        this.pointCount = pointCount;
        this.distance = distance;
        this.points = points;
        this.lineMode = lineMode;
        showValues();
    }

    /** A saved route brings its own speed and end action; null keeps the current ones. */
    public void setPoint(X8GalbeVanPointInfo info) {
        if (info != null) {
            // Saved routes keep their speed rounded to whole m/s. A route flown at 3.4 comes back
            // as 3, which is progress 20.
            speedBar.setProgress(Math.round((info.getSpeed() - minSpeed) * 10));
            endAction = info.getExcuteEnd();
            showValues();
        }
    }

    /** How many times the route repeats after its first flight; 0 flies it once. */
    public int getSelectedCount() {
        return cycles;
    }

    /** 1 when repeats fly the route back and forth, 0 when each repeat starts at the first point. */
    public int getCount() {
        // The round-trip choice is kept only as the text view's selected state.
        return roundTripText.isSelected() ? 1 : 0;
    }

    public boolean isEmpty() {
        return points == null || points.isEmpty();
    }

    private float speed() {
        // Progress 45 gives 1 + 4.5 = 5.5 m/s. The bar's range keeps the result between 1 and 10,
        // so the divisions by speed never divide by zero.
        return minSpeed + speedBar.getProgress() / 10f;
    }

    private void showValues() {
        speedText.setText(rootView.getContext().getString(R.string.x8s21_ai_line_setting_speed, speed()));
        // The estimated time is distance over speed, rounded to whole seconds. For example, 330 m
        // at 5.5 m/s gives 60.
        infoText.setText(rootView.getContext().getString(R.string.x8s21_ai_line_setting_info, pointCount,
                distance, Math.round(distance / speed())));
        endText.setText(endAction == END_RETURN_HOME ? R.string.x8s21_ai_line_setting_end_return
                : R.string.x8s21_ai_line_setting_end_hover);
        cyclesText.setText(String.valueOf(cycles));
        // Start stays disabled while points is null or empty.
        startButton.setEnabled(!isEmpty());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_line_setting_return) {
            // Back only tells the flow callback. The panel's values are left as they are.
            callback.onAlpha();
        } else if (id == R.id.rl_ai_line_setting_cycles_minus) {
            cycles = Math.max(0, cycles - 1);
            showValues();
        } else if (id == R.id.rl_ai_line_setting_cycles_plus) {
            cycles++;
            showValues();
        } else if (id == R.id.tv_ai_line_setting_end) {
            endAction = endAction == END_HOVER ? END_RETURN_HOME : END_HOVER;
            showValues();
        } else if (id == R.id.tv_ai_line_setting_round_trip) {
            // No showValues is needed here, because the summary does not show the round-trip
            // choice.
            roundTripText.setSelected(!roundTripText.isSelected());
        } else if (id == R.id.btn_ai_line_setting_start) {
            // The copy is reversed for backwards flight. saveRoute repeats the same reversal, so
            // the stored route matches the order that was sent.
            List<FollowState> route = new ArrayList<>(points);
            if (!forward) {
                Collections.reverse(route);
            }
            // The upload continues inside sendPoint's callbacks, and this call returns at once.
            sendPoint(route, 0);
        }
    }

    /** Sends the points one after the other; a failure stops the upload and the route stays unsent. */
    private void sendPoint(final List<FollowState> route, final int index) {
        // Reaching the route size ends the point chain. An empty route goes straight to the
        // settings.
        if (index == route.size()) {
            sendSettings();
            return;
        }
        FollowState point = route.get(index);
        CommandPayload payload = new CommandPayload();
        payload.missionMode = routeType;
        // The index is the position in flight order, so backwards flight numbers the last given
        // point 0.
        payload.missionIndex = index;
        payload.longitude = point.longitude;
        payload.latitude = point.latitude;
        // Speed is sent in tenths of m/s, so 5.5 becomes 55. It is read from the bar again at each
        // send, so moving the slider during an upload changes the later points.
        payload.flightSpeed = Math.round(speed() * 10);
        payload.takeOffHeight = point.altitude;
        payload.stationaryAction = point.action;
        // The yaw is rounded to a whole value before it is sent.
        payload.yawEndAngle = Math.round(point.angle);
        facade.sendConfig(payload, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object o) {
                if (result.getSuccess()) {
                    // The next point is sent from this callback, so points go strictly one at a
                    // time in index order.
                    sendPoint(route, index + 1);
                }
            }
        });
    }

    private void sendSettings() {
        CommandListener settings = new CommandListener();
        // endAction is sent as 0 for hover or 1 for return home, and cycles as the number of extra
        // repeats. The speed is again sent in tenths.
        settings.nextActionOnFinish = endAction;
        settings.aroundRepeatTimes = cycles;
        settings.resumeFlightSpeed = Math.round(speed() * 10);
        facade.sendEnvelope(settings, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object o) {
                if (result.getSuccess()) {
                    // Params change only after the aircraft accepts the settings. A failed upload
                    // leaves the previous speed and end action for the next bindData.
                    params.setSpeed(speed());
                    params.setEndAction(endAction);
                    // saveRoute runs before onBeta, so the new route id is already stored when the
                    // route panel is told.
                    saveRoute();
                    callback.onBeta();
                }
            }
        });
    }

    /** Keeps the route as flown, with its points in flight order, in the current map's coordinates. */
    private void saveRoute() {
        X8GalbeVanPointInfo info = new X8GalbeVanPointInfo();
        info.setTime(System.currentTimeMillis());
        info.setMapType(DroneState.getInstance().getMapInfo() == MapType.AMap ? 1 : 0);
        info.setType(params.getOrientation());
        info.setRunByMapOrVedio(lineMode == GalbeVanPanel.LineMode.VEDIO ? 1 : 0);
        // The speed is stored rounded to whole m/s, unlike the tenths sent to the aircraft.
        info.setSpeed(Math.round(speed()));
        info.setExcuteEnd(endAction);
        info.setDistance(distance);
        List<X8GalbeVanPointLatlngInfo> saved = new ArrayList<>();
        List<FollowState> route = new ArrayList<>(points);
        if (!forward) {
            Collections.reverse(route);
        }
        for (int i = 0; i < route.size(); i++) {
            FollowState point = route.get(i);
            X8GalbeVanPointLatlngInfo latlng = new X8GalbeVanPointLatlngInfo();
            latlng.setNumber(i);
            // number is the flight-order index. The total is the full point count, the same for
            // every stored point.
            latlng.setTotalnumber(points.size());
            latlng.setLatitude(point.latitude);
            latlng.setLongitude(point.longitude);
            latlng.setAltitude(Math.round(point.altitude));
            latlng.setYaw(point.angle);
            latlng.setGimbalPitch(Math.round(point.gimbalPitch));
            latlng.setPointActionCmd(point.actionCmd);
            latlng.setRoration(point.rotation);
            // Only points that have an interest point get POI coordinates. The others leave those
            // fields at the entity's defaults.
            if (point.interestPoint != null) {
                latlng.setLatitudePOI(point.interestPoint.latitude);
                latlng.setLongitudePOI(point.interestPoint.longitude);
                latlng.setAltitudePOI(Math.round(point.interestPoint.altitude));
            }
            saved.add(latlng);
        }
        // addLineDatas receives the route and its point list and returns the id that is kept under
        // lineId.
        long id = X8GalbeVanPointInfoHelper.getIntance().addLineDatas(info, saved);
        SPStoreManager.getInstance().saveLong("lineId", id);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Redraws on every change, including changes made by setProgress from code, so the speed
        // and time text stay in step with the bar.
        showValues();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
