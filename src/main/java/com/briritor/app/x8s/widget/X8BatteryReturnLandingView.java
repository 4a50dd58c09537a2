/*
 * Draws markers on a battery bar for the battery levels at which the drone should return home and
 * land. It also raises a confirm dialog once per flight when the battery reaches either level.
 * update turns the raw values into percentages and checks whether each dialog should open, then
 * requests a redraw. Confirming a dialog sends land or return-home through the activity's flight
 * data manager. The shown flags are cleared whenever an update sees the drone on the ground.
 * Bitmaps are recycled when the view is detached and reloaded when it is attached again.
 * setX8sMainActivity must be called before any dialog is confirmed.
 */
package com.briritor.app.x8s.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;

import app.aircraft.DroneManager;

import x8.control.base.DroneState;

import app.callback2.CmdResult;

import app.callback2.ResultCallback2;

public class X8BatteryReturnLandingView extends View {
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Both percentages are relative to fullPercent. A value of 0 means that marker is not drawn,
     * and reset sets both to 0.
     */
    private int landingPercent;
    private int returnPercent;
    private Bitmap returnHomeBitmap;
    private Bitmap landingBitmap;
    private int batteryPercent;
    private Paint paint;
    private ConfirmDialog2 returnDialog;
    private ConfirmDialog2 landingDialog;
    /**
     * Once a dialog has been shown it is not raised again during the same flight, even after
     * dismissal. update sets these back to false when the drone is on the ground.
     */
    private boolean returnShown;
    private boolean landingShown;
    private X8sMainActivity activity;

    public X8BatteryReturnLandingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        loadBitmaps();
    }

    private void loadBitmaps() {
        returnHomeBitmap = loadBitmap(R.drawable.x8_img_top_return_home_battery);
        landingBitmap = loadBitmap(R.drawable.x8_img_top_landing_battery);
        // Only the landing bitmap's size is used. It sets both the default measured height and the
        // horizontal nudge for both markers.
        bitmapHeight = landingBitmap.getHeight();
        bitmapWidth = landingBitmap.getWidth();
    }

    /**
     * EXACTLY returns the spec size. AT_MOST returns the smaller of default and spec, for example
     * 40 when the spec is 40 and the bitmap height is 60. UNSPECIFIED keeps the default.
     */
    private int measureSize(int measureSize, int nDefaultSize) {

        int nResult = nDefaultSize;
        int nSpecMode = MeasureSpec.getMode(measureSize);
        int nSpecSize = MeasureSpec.getSize(measureSize);
        if (nSpecMode == MeasureSpec.EXACTLY) {
            //layout中的宽度,用户指定
            nResult = nSpecSize;
        } else if (nSpecMode == MeasureSpec.AT_MOST) {
            //不超过父容器给定的大小

            nResult = Math.min(nResult, nSpecSize);
        }

        return nResult;
    }

    private Bitmap loadBitmap(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();

            }
        }
    }


    /**
     * When both percentages are already 0 it returns at once, skipping the dialog dismissal and
     * the redraw.
     */
    public void reset() {
        if (landingPercent == 0 && returnPercent == 0) {
            return;
        }
        landingPercent = 0;
        returnPercent = 0;
        if (landingDialog != null) {
            landingDialog.dismiss();
            landingDialog = null;
        }
        if (returnDialog != null) {
            returnDialog.dismiss();
            returnDialog = null;
        }
        postInvalidate();
    }

    public void update(int lpw, int bpw, int fullPercent, int battery) {

        // The landing level counts as 0 whenever lpw is below bpw. For example, lpw 20, bpw 30 and
        // fullPercent 100 give landing 0 and return 30, while bpw 30 with fullPercent 200 gives
        // 15.
        landingPercent = (int) ((lpw < bpw ? 0 : lpw) * 1.0f / fullPercent * 100);
        returnPercent = (int) (bpw * 1.0f / fullPercent * 100);
        batteryPercent = battery;
        // Clearing the flags on the ground lets the next flight raise the dialogs again.
        if (returnShown && DroneManager.getInstance().getFlightState().isOnGround()) {
            returnShown = false;
        }
        if (landingShown && DroneManager.getInstance().getFlightState().isOnGround()) {
            landingShown = false;
        }

        // The return dialog opens only when the battery is at or below the return level and it has
        // not been shown this flight. Low-power return must also be enabled and the drone must be
        // in the sky, outside flight modes 7, 8 and 3.
        if (battery <= returnPercent && !returnShown && DroneState.getInstance().isLowPowerReturn() && DroneManager.getInstance().getFlightState().isInSky()) {
            int flyMode = DroneManager.getInstance().getFlightState().getFlightMode();
            if (flyMode != 7 && flyMode != 8 && flyMode != 3) {
                showReturnDialog();
            }
        }

        // Landing is checked separately from return, so a single update can open both dialogs when
        // the battery is under both levels.
        if (battery <= landingPercent && !landingShown && DroneState.getInstance().isLowPowerLanding() && DroneManager.getInstance().getFlightState().isInSky()) {
            int flyMode = DroneManager.getInstance().getFlightState().getFlightMode();
            if (flyMode != 7 && flyMode != 8 && flyMode != 3) {
                showLandingDialog();
            }
        }
        postInvalidate();
    }

    public void showLandingDialog() {
        // An already-visible dialog is kept, so repeated updates do not stack copies. Otherwise a
        // new dialog replaces the stored reference.
        if (landingDialog != null && landingDialog.isShowing()) {
            return;
        }
        String title = getContext().getString(R.string.x8_battery_low_landing_title);
        String content = getContext().getString(R.string.x8_ai_fly_land_title);
        landingDialog = new ConfirmDialog2(getContext(), title, content, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                doLand();
            }
        });
        // onCancel runs no command, so after a cancel landingShown stays true until the drone is
        // on the ground.
        landingShown = true;
        landingDialog.setCanceledOnTouchOutside(false);
        landingDialog.show();
    }

    /**
     * activity must already be set. The dialog is dismissed only when the command reports success,
     * so after a failure it stays open.
     */
    public void doLand() {
        activity.getFlightDataManager().land(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()&&landingDialog!=null&&landingDialog.isShowing()){
                    landingDialog.dismiss();
                }
            }
        });
    }

    public void doReturnHome() {
        activity.getFlightDataManager().returnHome(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()&&returnDialog!=null&&returnDialog.isShowing()){
                    returnDialog.dismiss();
                }
            }
        });
    }

    public void showReturnDialog() {
        if (returnDialog != null && returnDialog.isShowing()) {
            return;
        }
        String title = getContext().getString(R.string.x8_battery_low_return_title);
        String content = getContext().getString(R.string.x8_ai_fly_return_home_title);
        returnDialog = new ConfirmDialog2(getContext(), title, content, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                doReturnHome();

            }
        });
        returnShown = true;
        returnDialog.setCanceledOnTouchOutside(false);
        returnDialog.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads the bitmaps that the previous detach recycled, so a view that is re-attached can
        // draw again.
        if (returnHomeBitmap == null || returnHomeBitmap.isRecycled()
                || landingBitmap == null || landingBitmap.isRecycled()) {
            loadBitmaps();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(returnHomeBitmap);
        recycleBitmap(landingBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No markers are drawn while the drone is on the ground, whatever the stored percentages
        // are.
        if (DroneManager.getInstance().getFlightState().isOnGround()) {
            return;
        }

        if (getWidth() > 0) {
            // The markers span 1624/1920 of the view width. At width 1920 that span is 1624, and
            // 30% lands at 487. Above 50%, positions are measured from 812 px short of the right
            // edge: 70% gives 1108 + 0.2 × 1624 = 1432.
            float bitmapsWidth = getWidth() * 1624 / 1920f;
            if (returnPercent > 0) {
                int left;
                if (returnPercent <= 50) {
                    left = (int) (returnPercent * bitmapsWidth / 100f);
                } else {
                    left = (int) ((int) (getWidth() - bitmapsWidth * 0.5f) + (returnPercent - 50) / 100f * bitmapsWidth);
                }
                // Shifts the marker left by 5% of the bitmap width, for example 2 px for a 40 px
                // bitmap. The compound assignment casts the result back to int.
                left -= bitmapWidth * 0.05f;
                canvas.drawBitmap(returnHomeBitmap, left, 0, paint);
            }

            if (landingPercent > 0) {
                int left;
                if (landingPercent <= 50) {
                    left = (int) (bitmapsWidth * landingPercent / 100f);
                } else {
                    left = (int) ((int) (getWidth() - bitmapsWidth * 0.5f) + (landingPercent - 50) / 100f * bitmapsWidth);
                }
                left -= bitmapWidth * 0.05f;
                canvas.drawBitmap(landingBitmap, left, 0, paint);
            }
        }
    }

    /**
     * The width follows the default rules. The height defaults to the marker bitmap's height,
     * limited by the parent's spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //宽度按默认规则测量
        int _nWidth = getSuggestedMinimumWidth();
        _nWidth = android.view.View.getDefaultSize(_nWidth, widthMeasureSpec);

        int _nHeight = measureSize(heightMeasureSpec, bitmapHeight);//高度默认取图片高度

        setMeasuredDimension(_nWidth, _nHeight);
    }

    /**
     * Provides the activity whose flight data manager doLand and doReturnHome use.
     */
    public void setX8sMainActivity(X8sMainActivity activity) {
        this.activity = activity;
    }


}
