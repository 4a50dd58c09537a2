/*
 * Draws return-home and landing markers along a battery bar and raises a confirm dialog when
 * charge falls to either level in flight. updateProgress converts power figures to percentages,
 * checks flight state through DroneManager and DroneState, and requests a redraw. Each dialog is
 * raised at most once until the aircraft is on the ground. onDraw places the markers from the
 * percentages. Confirming a dialog sends a command through the activity's flight facade, and
 * success closes the dialog. Bitmaps are recycled on detach and decoded again on attach.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import app.aircraft.DroneManager;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import x8.control.base.DroneState;

public class X8BatteryReturnLandingView extends View {
    /**
     * Percent of maxPower set by updateProgress; 0 hides the marker.
     */
    private int returnHomePercent;
    private int landingPercent;
    private Paint paint;
    private int bitmapHeight;
    private Bitmap returnHomeBitmap;
    private Bitmap landingBitmap;
    private int bitmapWidth;
    private X8sMainActivity activity;
    private ConfirmDialog landingDialog;
    private ConfirmDialog returnHomeDialog;
    /**
     * Set when a dialog is shown and cleared only on the ground, so each dialog appears once per
     * flight.
     */
    private boolean returnHomeShown;
    private boolean landingShown;

    public X8BatteryReturnLandingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    /**
     * The landing bitmap alone sets the default height and the marker offset.
     */
    private void loadBitmaps() {
        this.returnHomeBitmap = loadBitmap(R.drawable.x8_img_top_return_home_battery);
        this.landingBitmap = loadBitmap(R.drawable.x8_img_top_landing_battery);
        this.bitmapHeight = this.landingBitmap.getHeight();
        this.bitmapWidth = this.landingBitmap.getWidth();
    }

    private void initPaint(Context context) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        loadBitmaps();
    }

    /**
     * EXACTLY takes the given size, AT_MOST the smaller of bitmap height and limit, and
     * UNSPECIFIED the bitmap height.
     */
    private int measureHeight(int measureSpec, int defaultSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            defaultSize = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            defaultSize = Math.min(defaultSize, size);
        }
        return defaultSize;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Acts only when a percentage is non-zero. The shown flags stay set, so a dialog dismissed
     * here does not return before landing.
     */
    public void reset() {
        if (this.landingPercent != 0 || this.returnHomePercent != 0) {
            this.landingPercent = 0;
            this.returnHomePercent = 0;
            if (null != this.landingDialog) {
                this.landingDialog.dismiss();
                this.landingDialog = null;
            }
            if (null != this.returnHomeDialog) {
                this.returnHomeDialog.dismiss();
                this.returnHomeDialog = null;
            }
            postInvalidate();
        }
    }

    /**
     * A landing level below the return level is zeroed, which hides that marker. Each power
     * becomes a whole percent of maxPower, so 30 of 120 gives 25.
     */
    public void updateProgress(int landingPower, int returnHomePower, int maxPower, int currentPercent) {
        if (landingPower < returnHomePower) {
            landingPower = 0;
        }
        this.landingPercent = (int) ((float) landingPower * 1.0F / (float) maxPower * 100.0F);
        this.returnHomePercent = (int) ((float) returnHomePower * 1.0F / (float) maxPower * 100.0F);
        if (this.returnHomeShown && DroneManager.getInstance().getAircraftState().isOnGround()) {
            this.returnHomeShown = false;
        }
        if (this.landingShown && DroneManager.getInstance().getAircraftState().isOnGround()) {
            this.landingShown = false;
        }
        // The return dialog needs all of these: charge at or below the return level, not yet
        // shown, the DroneState return flag set, aircraft in the air, and flight mode not 3, 7 or
        // 8.
        if (currentPercent <= this.returnHomePercent &&
                !this.returnHomeShown &&
                DroneState.getInstance().isLowPowerReturn() &&
                DroneManager.getInstance().getAircraftState().isInSky()) {
            int flightMode = DroneManager.getInstance().getAircraftState().getFlightMode();
            if (flightMode != 7 && flightMode != 8 && flightMode != 3) {
                showReturnHomeDialog();
            }
        }
        // Same checks with the landing level and flag; one call can raise both dialogs.
        if (currentPercent <= this.landingPercent &&
                !this.landingShown &&
                DroneState.getInstance().isLowPowerLanding() &&
                DroneManager.getInstance().getAircraftState().isInSky()) {
            int flightMode = DroneManager.getInstance().getAircraftState().getFlightMode();
            if (flightMode != 7 && flightMode != 8 && flightMode != 3) {
                showLandingDialog();
            }
        }
        postInvalidate();
    }

    /**
     * An open dialog is kept. A new one gets an empty left handler, a right handler that calls
     * registerLandingListener, and no cancel on outside touch.
     */
    public void showLandingDialog() {
        if (null != this.landingDialog && this.landingDialog.isShowing()) {
            return;
        }
        String title = getContext().getString(R.string.x8_battery_low_landing_title);
        String message = getContext().getString(R.string.x8_ai_fly_land_title);
        this.landingDialog = new ConfirmDialog(getContext(), title, message, new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                X8BatteryReturnLandingView.this.registerLandingListener();
            }
        });
        // Set before show, so later updates do not raise it again.
        this.landingShown = true;
        this.landingDialog.setCanceledOnTouchOutside(false);
        this.landingDialog.show();
    }

    /**
     * Mirrors showLandingDialog, with the right button calling registerReturnHomeListener.
     */
    public void showReturnHomeDialog() {
        if (null != this.returnHomeDialog && this.returnHomeDialog.isShowing()) {
            return;
        }
        String title = getContext().getString(R.string.x8_battery_low_return_title);
        String message = getContext().getString(R.string.x8_ai_fly_return_home_title);
        this.returnHomeDialog = new ConfirmDialog(getContext(), title, message, new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                X8BatteryReturnLandingView.this.registerReturnHomeListener();
            }
        });
        this.returnHomeShown = true;
        this.returnHomeDialog.setCanceledOnTouchOutside(false);
        this.returnHomeDialog.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads the marker bitmaps if an earlier detach recycled them.
        if (this.returnHomeBitmap.isRecycled() || this.landingBitmap.isRecycled()) {
            loadBitmaps();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // onAttachedToWindow decodes them again when the view returns.
        super.onDetachedFromWindow();
        recycleBitmap(this.returnHomeBitmap);
        recycleBitmap(this.landingBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No markers are drawn on the ground.
        if (DroneManager.getInstance().getAircraftState().isOnGround())
            return;
        if (getWidth() > 0) {
            // markers are placed along the part of the bar scaled from a 1920 wide layout
            float f = getWidth() * 1624 / 1920.0F;
            if (this.returnHomePercent > 0) {
                int i = this.returnHomePercent;
                // For a 1920-pixel view f is 1624. 25 percent lands at 406, while 60 percent
                // starts at 1920 - 812 = 1108 and adds 0.1 * 1624, about 1270.
                if (i <= 50)
                    i = (int) (this.returnHomePercent * f / 100.0F);
                else
                    i = (int) ((int) (getWidth() - 0.5F * f) + (i - 50) / 100.0F * f);
                // Shifts the bitmap left by 5% of its width; markers are drawn at the top edge.
                int left = (int) (i - this.bitmapWidth * 0.05F);
                canvas.drawBitmap(this.returnHomeBitmap, left, 0.0F, this.paint);
            }
            if (this.landingPercent > 0) {
                int i = this.landingPercent;
                // Same placement as the return-home marker.
                if (i <= 50) {
                    i = (int) (f * i / 100.0F);
                } else {
                    int j = (int) (getWidth() - 0.5F * f);
                    i = (int) (j + (i - 50) / 100.0F * f);
                }
                int left = (int) (i - this.bitmapWidth * 0.05F);
                canvas.drawBitmap(this.landingBitmap, left, 0.0F, this.paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height defaults to the marker bitmap height.
        int height = measureHeight(heightMeasureSpec, this.bitmapHeight);
        setMeasuredDimension(width, height);
    }

    private Bitmap loadBitmap(int resId) {
        Resources resources = getResources();
        return BitmapFactory.decodeResource(resources, resId);
    }

    public void registerLandingListener() {
        // setX8sMainActivity must run first. The dialog closes only on success while it is still
        // showing, so on failure it stays open.
        this.activity.getFlightFacade().sendFormat96(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess() && null != landingDialog && landingDialog.isShowing()) {
                    landingDialog.dismiss();
                }
            }
        });
    }

    public void registerReturnHomeListener() {
        // Same result handling as registerLandingListener, but sending sendModeE.
        this.activity.getFlightFacade().sendModeE(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess() && null != returnHomeDialog && returnHomeDialog.isShowing()) {
                    returnHomeDialog.dismiss();
                }
            }
        });
    }

    public void setX8sMainActivity(X8sMainActivity activity) {
        this.activity = activity;
    }
}
