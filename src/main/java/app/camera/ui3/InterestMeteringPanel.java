/*
 * Places a tap-to-meter marker over the camera preview and keeps it matched to the camera's
 * metering point. A preview tap is scaled to 0..255 on each axis and sent with
 * DroneCommands.setRange, and the marker is drawn at the tap shifted by the offsets from
 * computeOffsets. Tapping the marker itself switches metering mode on or off through setTimeout. A
 * Handler drives the timing: a placed marker hides after 5 seconds unless the mode is active, an
 * active marker dims after 5 seconds, and 100 ms after setController the panel reads back an
 * existing point from the camera. setController must be called before any tap, since every path
 * sends through cameraCommander.
 */
package app.camera.ui3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.app.x8s21.R;

import app.flow.GroupedControlView;

import app.midaro.mission.DroneCommands;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.model3.AckGetStatusBytes;
import app.model3.AckSingleByte;

import app.image.DisplayUtils;

import app.utils.ScreenUtils;

/**
 * 智能测光
 */
public class InterestMeteringPanel extends GroupedControlView implements View.OnClickListener {

    private final Activity activity;
    private final Context viewContext;
    private DroneCommands cameraCommander;
    private ImageView meteringView;
    /**
     * True while the marker is in active metering mode; it makes a preview tap only refresh the
     * dim timer instead of placing a new point.
     */
    private boolean meteringActive;
    // 控制自动隐藏
    private final int MSG_SHOW = 1;
    private final int MSG_DIM = 2;
    private final int MSG_QUERY = 3;
    private final int HIDE_DELAY_MS = 5000;
    /**
     * Preview size along each axis, used to scale taps to and from the camera's 0..255 range; set
     * through setScale, first by computeOffsets in the constructor.
     */
    private float previewScaleX;
    private float previewScaleY;
    /**
     * Screen shift added to preview coordinates when placing the marker; computeOffsets sets only
     * one of the two, and the other stays 0.
     */
    private float offsetX;
    private float offsetY;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW:
                    meteringView.setVisibility(View.GONE);
                    break;
                case MSG_DIM:
                    meteringView.setAlpha(0.5f);
                    break;
                case MSG_QUERY:
                    requestMeteringResult();
                    break;
            }
        }
    };

    public InterestMeteringPanel(View rootView, Activity activity) {
        super(rootView);
        this.activity = activity;
        viewContext = rootView.getContext();
        computeOffsets();
    }

    /**
     * Centres the marker on x, y, using 220 as its size while the view has not been laid out yet.
     * Only the right and bottom edges are clamped: on a 1280 wide screen with a 200 wide marker, x
     * = 1250 gives a left margin of 1150, clamped to 1080. Any pending hide is cancelled and a new
     * one is scheduled 5 seconds out.
     */
    private void showMeteringAt(float x, float y) {
        handler.removeMessages(MSG_SHOW);
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) meteringView.getLayoutParams();
        int leftMargin = (int) (x - ((meteringView.getWidth() == 0) ? 220 : meteringView.getWidth()) / 2);
        leftMargin = ScreenUtils.getScreenWidth(rootView.getContext()) - meteringView.getWidth() < leftMargin ? ScreenUtils.getScreenWidth(rootView.getContext()) - meteringView.getWidth() : leftMargin;
        int topMargin = (int) (y - ((meteringView.getHeight() == 0) ? 220 : meteringView.getHeight()) / 2);
        topMargin = ScreenUtils.getScreenHeight(rootView.getContext()) - meteringView.getHeight() < topMargin ? ScreenUtils.getScreenHeight(rootView.getContext()) - meteringView.getHeight() : topMargin;
        lps.topMargin = topMargin;
        lps.leftMargin = leftMargin;
        meteringView.setLayoutParams(lps);
        meteringView.setVisibility(View.VISIBLE);
        meteringView.setAlpha(1f);
        meteringView.setImageResource(R.drawable.x8_camera_interest_metering);
        handler.sendEmptyMessageDelayed(MSG_SHOW, HIDE_DELAY_MS);
    }

    /**
     * Offsets are half the gap between the screen and the size screenSize reports, on one axis
     * only; the other offset stays 0. A height of 1080 against 1000 gives offsetY = 40. Taps are
     * scaled across that size, the preview's as the video is laid out (960 x 720 at 4:3 on a
     * 1280 x 720 screen).
     */
    public void computeOffsets() {
        DisplayMetrics displayMetrics = viewContext.getResources().getDisplayMetrics();
        // Index 1 of screenSize serves as the horizontal scale and index 0 as the vertical one,
        // matching the width and height subtractions below.
        setScale(DisplayUtils.screenSize(displayMetrics)[1], DisplayUtils.screenSize(displayMetrics)[0]);
        // Large screens are checked first, so a large screen gets a vertical offset even if it is
        // also wide.
        if (DisplayUtils.isLargeScreen(activity)) {
            int pixH = (int) (displayMetrics.heightPixels - DisplayUtils.screenSize(displayMetrics)[0]);
            offsetY = pixH / 2;
        } else if (DisplayUtils.isWideScreen(displayMetrics)) {
            int pixW = (int) (displayMetrics.widthPixels - DisplayUtils.screenSize(displayMetrics)[1]);
            offsetX = pixW / 2;
        } else {
            int pixH = (int) (displayMetrics.heightPixels - DisplayUtils.screenSize(displayMetrics)[0]);
            offsetY = pixH / 2;
        }
    }

    @Override
    public void bindView(View rootView) {
        meteringView = rootView.findViewById(R.id.x8_rl_interest_merering).findViewById(R.id.x8_iv_interest_metering);
        meteringView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Switching off hides the marker, sends 0 and cancels dimming. Switching on sends 1, shows
        // the pressed image, cancels the pending hide so the marker stays, and starts the dim
        // timer.
        if (v.getId() == R.id.x8_iv_interest_metering) {
            if (meteringActive) {
                meteringView.setVisibility(View.GONE);
                meteringActive = false;
                cameraCommander.setTimeout(0, callback);
                handler.removeMessages(MSG_DIM);
            } else {
                cameraCommander.setTimeout(1, callback);
                meteringView.setImageResource(R.drawable.x8_camera_interest_metering_pressed);
                meteringActive = true;
                handler.removeMessages(MSG_SHOW);
                handler.sendEmptyMessageDelayed(MSG_DIM, HIDE_DELAY_MS);
            }
        }
    }

    @Override
    public void initViews() {

    }

    /**
     * Reply handler for commands whose results are not used.
     */
    private ResultCallback2 callback = new ResultCallback2() {
        @Override
        public void onResult(CmdResult result, Object payload) {
        }
    };

    public void setController(DroneCommands cameraCommander) {
        this.cameraCommander = cameraCommander;
        // The delayed query restores the marker for a point already set on the camera once the
        // commander is available.
        handler.sendEmptyMessageDelayed(MSG_QUERY, 100);
    }

    public int getMeteringVisibility() {
        return meteringView.getVisibility();
    }

    public void setMeteringVisible(int visibility, boolean visible) {
        // When visible is false the marker is forced to GONE whatever visibility is passed;
        // otherwise the given value is applied.
        visibility = !visible ? View.GONE : visibility;
        meteringView.setVisibility(visibility);
    }

    public void setScale(float targetScaleX, float targetScaleY) {
        previewScaleX = targetScaleX;
        previewScaleY = targetScaleY;
    }

    public void onPreviewTouch(float touchX, float touchY) {
        // A tap while the active marker is shown only restores full opacity and restarts the dim
        // timer; no new point is sent.
        if (meteringActive && meteringView.getVisibility() == View.VISIBLE) {
            meteringView.setAlpha(1f);
            handler.removeMessages(MSG_DIM);
            handler.sendEmptyMessageDelayed(MSG_DIM, HIDE_DELAY_MS);
        } else {
            // Scales the tap into 0..255 across the preview and truncates: with a preview width of
            // 960, touchX 480 gives 127.
            int cmdX = (int) (touchX * 1.0f / previewScaleX * 255);
            int cmdY = (int) (touchY * 1.0f / previewScaleY * 255);
            cameraCommander.setRange((byte) 2, callback, cmdX, cmdY);
            // The marker uses screen coordinates, so the offsets are added to the preview-relative
            // tap.
            showMeteringAt(touchX + offsetX, touchY + offsetY);
        }
    }

    /**
     * When requestHome replies 1, requestGps is asked for the point. A first byte of 2, the same
     * value setRange sends in onPreviewTouch, means x and y follow in 0..255. They are scaled back
     * (128 on a 960 preview gives about 481.9, plus offsetX), and the marker is shown as active.
     */
    private void requestMeteringResult() {
        cameraCommander.requestHome(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object payload) {
                if (result.success && payload != null) {
                    if (((AckSingleByte) payload).getValue() == 1) {
                        cameraCommander.requestGps(new ResultCallback2() {
                            @Override
                            public void onResult(CmdResult result2, Object payload2) {
                                if (result2.success && payload2 != null) {
                                    AckGetStatusBytes statusBytes = (AckGetStatusBytes) payload2;
                                    if (statusBytes.getFirst() == 2) {
                                        int cmdX = statusBytes.getSecond(); //range of 0..255
                                        int cmdY = statusBytes.getThird();
                                        showMeteringAt(cmdX * previewScaleX / 255 + offsetX, cmdY * previewScaleY / 255 + offsetY);
                                        meteringView.setImageResource(R.drawable.x8_camera_interest_metering_pressed);
                                        meteringActive = true;
                                        // showMeteringAt has just scheduled a hide; cancelling it
                                        // keeps the active marker on screen, where it dims after 5
                                        // seconds instead.
                                        handler.removeMessages(MSG_SHOW);
                                        handler.sendEmptyMessageDelayed(MSG_DIM, HIDE_DELAY_MS);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

}
