/*
 * Shows a metering marker over the camera preview and keeps it in step with the camera. When
 * metering is inactive, a touch is scaled to a 0–255 point, sent with setRange and marked on
 * screen, and the marker hides itself after timeoutMs. Tapping the marker toggles metering with
 * setTimeout(1) or setTimeout(0); while metering is on the marker stays shown but dims after a
 * delay, which later touches restart. setCamera schedules queryMetering, which reads the camera's
 * state back and redraws an active marker. setScale and bindView must have run before touches
 * arrive.
 */
package app.camera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.app.x8s.R;

import app.midaro.mission.DroneCommands;
import app.base2.ChildrenToggleView;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.geo.ScreenUtil;
import app.model3.AckGetStatusBytes;
import app.model3.AckSingleByte;
import app.util.DisplayUtils;

public class MeteringController extends ChildrenToggleView implements View.OnClickListener {

    private final Context context;
    private final Activity activity;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgHide: {
                    meteringView.setVisibility(View.GONE);
                }
                break;

                case msgDim: {
                    meteringView.setAlpha(0.5f);
                }
                break;

                case msgApply: {
                    queryMetering();
                }
                break;
            }
        }
    };
    private DroneCommands cameraControl;
    /**
     * Shared callback with an empty body, so results of setTimeout and setRange are ignored.
     */
    private ResultCallback2 callback = new ResultCallback2() {
        @Override
        public void onResult(CmdResult result, Object object) {
        }
    };
    private ImageView meteringView;
    /**
     * Divisors and multipliers between screen positions and the camera's 0–255 range; they must be
     * non-zero before a touch.
     */
    private float scaleX;
    private float scaleY;
    private final int msgHide = 1;
    private final int msgDim = 2;
    private final int msgApply = 3;
    /**
     * Delay used both for auto-hide and for dimming.
     */
    private final int timeoutMs = 5000;
    /**
     * Decides whether a touch moves the marker or only refreshes an already shown one.
     */
    private boolean meteringActive;
    /**
     * Added to positions only when placing the marker, never to values sent to the camera.
     */
    private float offsetX;
    private float offsetY;

    public MeteringController(View rootView, Activity activity) {
        super(rootView);
        this.activity = activity;
        context = rootView.getContext();

        computeOffsets();
    }

    /**
     * Sets half the spare screen space as a margin: offsetX when ScreenUtil reports a horizontal
     * offset, otherwise offsetY. The difference is cast to int before halving, so 1080 − 1013 = 67
     * gives 33. The other offset keeps its earlier value.
     */
    public void computeOffsets() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if (ScreenUtil.needsVerticalOffset(activity)) {
            offsetY = (int) (metrics.heightPixels - ScreenUtil.getScaledSize(metrics)[0]) / 2;

        } else if (ScreenUtil.needsHorizontalOffset(metrics)) {
            offsetX = (int) (metrics.widthPixels - ScreenUtil.getScaledSize(metrics)[1]) / 2;
        } else {
            offsetY = (int) (metrics.heightPixels - ScreenUtil.getScaledSize(metrics)[0]) / 2;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.x8_iv_interest_metering) {
            if (meteringActive) {
                // Turning off hides the marker, sends 0, and drops the pending dim.
                meteringView.setVisibility(View.GONE);
                meteringActive = false;
                cameraControl.setTimeout(0, callback);
                handler.removeMessages(msgDim);
            } else {
                // Turning on sends 1, shows the pressed icon, and cancels the pending hide so the
                // marker stays, then dims it after timeoutMs.
                cameraControl.setTimeout(1, callback);
                meteringView.setImageResource(R.drawable.x8_camera_interest_metering_pressed);
                meteringActive = true;

                handler.removeMessages(msgHide);
                handler.sendEmptyMessageDelayed(msgDim, timeoutMs);
            }
        }
    }

    public void setCamera(DroneCommands cameraControl) {
        this.cameraControl = cameraControl;

        // queryMetering is deferred 100 ms through the handler, after cameraControl has been
        // assigned.
        handler.sendEmptyMessageDelayed(msgApply, 100);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void handleTouch(float x, float y) {
        // An active, visible marker is not moved: the touch restores full opacity and restarts the
        // dim timer.
        if (meteringActive && meteringView.getVisibility() == View.VISIBLE) {
            meteringView.setAlpha(1.0f);
            handler.removeMessages(msgDim);
            handler.sendEmptyMessageDelayed(msgDim, 5000);
        } else {
            // Example: with scaleX 1920, a touch at x 960 gives 960 / 1920 × 255 = 127.5,
            // truncated to 127.
            int displayX = (int) ((1.0f * x / scaleX * 255));
            int displayY = (int) ((1.0f * y / scaleY) * 255);

            cameraControl.setRange((byte) 0x02, callback, displayX, displayY);

            showMeteringAt(x + offsetX, y + offsetY);

        }
    }

    private void showMeteringAt(float x, float y) {
        // Cancelling the old hide first gives each new spot a full timeoutMs before it disappears.
        handler.removeMessages(msgHide);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) meteringView.getLayoutParams();
        // Uses 220 as the size while the view has not yet been measured, and centres the marker on
        // the point.
        int width =  meteringView.getWidth() == 0?220:meteringView.getWidth();
        int height =  meteringView.getHeight() == 0?220:meteringView.getHeight();
        int leftMargin = (int) (x - width / 2);

        // Only the right edge is clamped here. On a 1920-wide screen with a 220-wide marker, x
        // 1900 gives 1790, which is pulled back to 1700; the bottom edge is handled the same way
        // below.
        if (DisplayUtils.getScreenWidth(rootView.getContext()) - meteringView.getWidth() < leftMargin) {
            leftMargin = DisplayUtils.getScreenWidth(rootView.getContext()) - width;
        }

        int topMargin = (int) (y - height / 2) ;
        if (DisplayUtils.getScreenHeight(rootView.getContext()) - meteringView.getHeight() < topMargin) {
            topMargin = DisplayUtils.getScreenHeight(rootView.getContext()) - height;
        }
        layoutParams1.topMargin = topMargin;
        layoutParams1.leftMargin = leftMargin;
        meteringView.setLayoutParams(layoutParams1);

        meteringView.setVisibility(View.VISIBLE);
        meteringView.setAlpha(1.0f);
        meteringView.setImageResource(R.drawable.x8_camera_interest_metering);

        handler.sendEmptyMessageDelayed(msgHide, timeoutMs);
    }

    @Override

    public void bindView(View rootView) {
        View meteringContainer = rootView.findViewById(R.id.x8_rl_interest_merering);
        meteringView = (ImageView) meteringContainer.findViewById(R.id.x8_iv_interest_metering);
        meteringView.setOnClickListener(this);
    }

    /**
     * Only a home reply of 0x01 leads to requestGps, and only a first byte of 0x02 in that reply
     * redraws the marker.
     */
    private void queryMetering() {
        cameraControl.requestHome(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object object) {
                if (result.success && object != null) {
                    AckSingleByte ack = (AckSingleByte) object;
                    byte isMetering = ack.getValue();
                    if (isMetering == (byte) 0x01) {
                        cameraControl.requestGps(new ResultCallback2() {
                            @Override
                            public void onResult(CmdResult result, Object object) {
                                if (result.success && object != null) {
                                    AckGetStatusBytes ack2 = (AckGetStatusBytes) object;
                                    if (ack2.getFirst() == (byte) 0x02) {
                                        int imageX = ack2.getSecond();
                                        int imageY = ack2.getThird();

                                        // The inverse of the scaling in handleTouch: a second byte
                                        // of 128 with scaleX 1920 gives about 963.8, plus offsetX.
                                        showMeteringAt(imageX * scaleX / 255 + offsetX, scaleY * imageY / 255 + offsetY);

                                        // Leaves the same state as turning metering on in onClick,
                                        // but without sending setTimeout.
                                        meteringView.setImageResource(R.drawable.x8_camera_interest_metering_pressed);

                                        meteringActive = true;

                                        handler.removeMessages(msgHide);
                                        handler.sendEmptyMessageDelayed(msgDim, timeoutMs);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    @Override

    public void initViews() {

    }

    public int getMeteringVisibility() {
        return meteringView.getVisibility();
    }

    /**
     * @param visibility the visibilty to set
     * @param status     if true, set the provided visibility, else set {@link
     *                   View#GONE GONE}
     */
    public void setMeteringVisibility(int visibility, boolean status) {
        meteringView.setVisibility(status ? visibility : View.GONE);
    }
}
