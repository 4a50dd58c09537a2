/*
 * Draws a home-point marker over the video. While attached, it polls the flight controller every
 * 0.2 s; when the home point is valid and a position exists, getData reads aircraft position, home
 * position, gimbal angles and zoom. computeTrackPoint turns these into a pixel offset from the
 * frame centre. getData then clamps that offset inside a 45 px margin, stores a 90 px box and a
 * rotation level, and asks for a redraw. draw paints the marker, plus a rotated arrow when it lies
 * outside safeBounds. onSizeChanged has to supply a non-zero size before getData does anything,
 * and it also sets safeBounds.
 */
package com.briritor.app.x8s21.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtils;

import com.briritor.app.x8s21.R;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.model3.AckAutoHomeInfo;
import app.model3.AckCameraCurrentParameters;
import app.model3.AutoFcSportState;

import app.aircraft.GimbalState;
import app.aircraft.DroneManager;

public class HomeTrackView extends View {

    private final String tag = "HomeTrackView";

    private PeriodicTask updater;

    private Drawable trackDrawable;

    private RotateDrawable trackRotateDrawable;

    /**
     * This inner rectangle is sized by onSizeChanged; a marker centre outside it gets the rotating
     * direction arrow.
     */
    private Rect safeBounds;

    private int viewWidth;
    private int viewHeight;
    /**
     * trackX and trackY are the clamped marker centre, rotateLevel is the RotateDrawable level
     * (10000 per full turn), and trackBounds is the 90 px square drawn around the centre.
     */
    private int trackX, trackY;
    private int rotateLevel;
    private Rect trackBounds;

    public HomeTrackView(Context context) {
        super(context);
        initView(context);
    }

    public HomeTrackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        trackDrawable = context.getDrawable(R.drawable.x8s21_ic_home_track);
        // The resource must be a rotate drawable, or this cast throws when the view is built.
        trackRotateDrawable = (RotateDrawable) context.getDrawable(R.drawable.x8s21_home_track_rotate);

        // Runs every 0.2 s on the main thread, starting 0.2 s after start(). The view is hidden
        // while the home point is invalid or no position has come, and the poll runs only while
        // attached.
        updater = PeriodicTask.builder()
                .setInitialDelay(0.2D)
                .setPeriod(0.2D)
                .setHandlerAndAction(new Handler(Looper.getMainLooper()), new Runnable() {
                    @Override
                    public void run() {
                        // The sport-state check matters because getData dereferences sportState
                        // without testing it.
                        if (DroneManager.getInstance().getFcState().isHomePointValid() && DroneManager.getInstance().getFcState().getSportState() != null) {
                            HomeTrackView.this.setVisibility(View.VISIBLE);
                            getData();
                        } else {
                            HomeTrackView.this.setVisibility(View.GONE);
                        }
                    }
                })
                .build();

        safeBounds = new Rect();

    }

    private void getData() {
        // Before the first layout pass the size is zero, so nothing is computed and the previous
        // bounds stay.
        if (viewWidth == 0 || viewHeight == 0) return;

        AckAutoHomeInfo ackAutoHomeInfo = DroneManager.getInstance().getFcState().getAutoHomeInfo();
        AutoFcSportState sportState = DroneManager.getInstance().getFcState().getSportState();
        GimbalState gimbalState = DroneManager.getInstance().getGimbalState();
        AckCameraCurrentParameters ackCameraCurrentParameters = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();

        double dLatA = sportState.getLatitude();
        double dLonA = sportState.getLongitude();
        double dAltA = sportState.getHeight();
        // Gimbal angles are divided by 100, so a raw yaw of 4500 becomes 45.0 degrees.
        double gimbalYawDegree = gimbalState.getYawAngle() / 100.0;
        double gimbalPitchDegree = gimbalState.getPitchAngle() / 100.0;
        double zoomRatio = 1D;
        if (ackCameraCurrentParameters != null) {
            double zoomIndex = ackCameraCurrentParameters.getCameraImageZoom();
            // Zoom index 0 gives a ratio of 1.0 and index 20 gives 2.0; with no camera parameters
            // the ratio stays 1.
            zoomRatio = 1 + zoomIndex / 20.0;
        }
        // 自动返航点坐标
        double dLonB = ackAutoHomeInfo.getHomeLongitude();
        double dLatB = ackAutoHomeInfo.getHomeLatitude();
        double dAltB = ackAutoHomeInfo.getHeight();

        // Aircraft pitch and yaw are passed as 0, so only the gimbal orients the camera; 64 and 38
        // are the horizontal and vertical field of view in degrees.
        PointF point = computeTrackPoint(dLonB, dLatB, dAltB, dLonA, dLatA, dAltA, gimbalYawDegree, gimbalPitchDegree, 0, 0, viewWidth, viewHeight, 64.0, 38.0, zoomRatio);
        // Screen y grows downward, so point.y is subtracted: in a 1280x720 view, point (100, 50)
        // gives trackX 740 and trackY 310.
        this.trackX = (int) (this.viewWidth / 2 + point.x);
        this.trackY = (int) (this.viewHeight / 2 - point.y);

        // The angle is turned to clockwise-from-up and scaled to 10000 per turn: a point straight
        // right gives 90 degrees and level 2500, straight up gives 0.
        double degree = Math.atan2(point.y, point.x) * 180.0 / Math.PI;
        degree = 90.0 - degree;
        rotateLevel = (int) (degree * 10000 / 360);
        // The level is computed before clamping, so a marker pinned to an edge still points the
        // true way; the 45 px limit keeps the 90 px box inside the view.
        if (this.trackX > this.viewWidth - 45) {
            this.trackX = this.viewWidth - 45;
        } else if (this.trackX <= 45) {
            this.trackX = 45;
        }

        if (this.trackY >= this.viewHeight - 45) {
            this.trackY = this.viewHeight - 45;
        } else if (this.trackY <= 45) {
            this.trackY = 45;
        }

        trackBounds = new Rect(this.trackX - 45, this.trackY - 45, this.trackX + 45, this.trackY + 45);
        // postInvalidate schedules draw with the new bounds and level.
        postInvalidate();
    }

    // 计算返航点相对画面中心的位置
    public PointF computeTrackPoint(double dLonB, double dLatB, double dAltB, double dLonA, double dLatA, double dAltA, double gimbalYawDegree, double gimbalPitchDegree, double aircraftPitchDegree, double aircraftYawDegree, double viewWidth, double viewHeight, double hFov, double vFov, double zoomRate) {
        // 计算坐标偏差值
        double latDiff = dLatA - dLatB;
        // Differences run aircraft minus home, in degrees; the negations below flip them to point
        // from aircraft to home.
        double lonDiff = dLonA - dLonB;
        double altDiff = dAltA - dAltB;
        // The east offset shrinks with the cosine of the aircraft latitude (0.0174532925 converts
        // degrees to radians), and both offsets are scaled by 100000 before the distance is
        // formed.
        double lonDiffMeter = Math.cos(Math.abs(dLatA) * 0.0174532925) * lonDiff * 100000.0;
        double latDiffMeter = 100000.0 * latDiff;
        double dstDis = Math.sqrt((lonDiffMeter * lonDiffMeter + latDiffMeter * latDiffMeter) * 1.239203 + altDiff * altDiff);
        // A zero distance gives elevation 0 and avoids dividing by zero; home 30 m straight below
        // with no horizontal offset gives asin(1), a right angle.
        double elevation = dstDis != 0.0 ? Math.asin(altDiff / dstDis) : 0.0;
        double cosLat = Math.cos(dLatA * 0.017453292519943295);
        double eastDiff = -lonDiff;
        double northDiff = -latDiff;
        boolean isNorth = northDiff > 0.0;
        boolean isEast = eastDiff > 0.0;

        // 交换象限角值
        double normal1 = Math.abs(northDiff);
        // After the swap normal1 is the larger part, so the atan argument stays within 0 to 1, and
        // normal1 is zero only when both parts are zero.
        double normal2 = Math.abs(eastDiff) * cosLat;
        boolean isSwap = normal2 > normal1;
        if (isSwap) {
            double swap = normal1;
            normal1 = normal2;
            normal2 = swap;
        }

        double angle;
        if (normal1 != 0.0) {
            angle = Math.atan(normal2 / normal1);
        } else {
            angle = Math.PI / 2;
        }
        // These steps leave homeYaw as the negated bearing clockwise from north: home due north
        // gives 0, due east gives -π/2 (swap gives π/2, then -(π - π/2)), due southeast gives
        // -3π/4.
        if (isSwap) {
            angle = Math.PI / 2 - angle;
        }
        if (isNorth && !isEast) {
            angle = 0.0 - angle;
        }
        if (!isNorth && !isEast) {
            angle -= Math.PI;
        }
        double homePitch = -elevation;
        double homeYaw = -(!isNorth && isEast ? Math.PI - angle : angle);

        // 返航点方向的旋转矩阵（横滚为 0）
        double[][] m1 = new double[3][3];
        // Roll is zero here, so every sinRoll term drops out and m1 is the yaw-then-pitch rotation
        // toward the home direction.
        double cosRoll1 = Math.cos(0.0);
        double sinRoll1 = Math.sin(0.0);
        double cosPitch1 = Math.cos(homePitch);
        double sinPitch1 = Math.sin(homePitch);
        double cosYaw1 = Math.cos(homeYaw);
        double sinYaw1 = Math.sin(homeYaw);
        m1[0][0] = cosPitch1 * cosYaw1;
        double sinRollSinPitch1 = sinRoll1 * sinPitch1;
        m1[0][1] = -cosRoll1 * sinYaw1 + sinRollSinPitch1 * cosYaw1;
        double cosRollSinPitch1 = cosRoll1 * sinPitch1;
        m1[0][2] = sinRoll1 * sinYaw1 + cosRollSinPitch1 * cosYaw1;
        m1[1][0] = cosPitch1 * sinYaw1;
        m1[1][1] = cosRoll1 * cosYaw1 + sinRollSinPitch1 * sinYaw1;
        m1[1][2] = -sinRoll1 * cosYaw1 + cosRollSinPitch1 * sinYaw1;
        m1[2][0] = -sinPitch1;
        m1[2][1] = sinRoll1 * cosPitch1;
        m1[2][2] = cosRoll1 * cosPitch1;

        // 云台与无人机的航向、俯仰参数, 作旋转变换
        double cameraPitch = (gimbalPitchDegree + aircraftPitchDegree) * 0.017453292519943295;
        // Camera yaw is negated so it follows the same sign rule as homeYaw and the two can be
        // compared in m3.
        double cameraYaw = -(aircraftYawDegree + gimbalYawDegree) * 0.017453292519943295;
        double[][] m2 = new double[3][3];
        double cosRoll2 = Math.cos(0.0);
        double sinRoll2 = Math.sin(0.0);
        double cosPitch2 = Math.cos(cameraPitch);
        double sinPitch2 = Math.sin(cameraPitch);
        double cosYaw2 = Math.cos(cameraYaw);
        double sinYaw2 = Math.sin(cameraYaw);
        m2[0][0] = cosPitch2 * cosYaw2;
        double sinRollSinPitch2 = sinRoll2 * sinPitch2;
        m2[0][1] = -cosRoll2 * sinYaw2 + sinRollSinPitch2 * cosYaw2;
        double cosRollSinPitch2 = cosRoll2 * sinPitch2;
        m2[0][2] = sinRoll2 * sinYaw2 + cosRollSinPitch2 * cosYaw2;
        m2[1][0] = cosPitch2 * sinYaw2;
        m2[1][1] = cosRoll2 * cosYaw2 + sinRollSinPitch2 * sinYaw2;
        m2[1][2] = -sinRoll2 * cosYaw2 + cosRollSinPitch2 * sinYaw2;
        m2[2][0] = -sinPitch2;
        m2[2][1] = sinRoll2 * cosPitch2;
        m2[2][2] = cosRoll2 * cosPitch2;

        // 返航点相对相机的旋转：m1 的转置乘以 m2
        double[][] m3 = new double[3][3];
        for (int p = 0; p < 3; p++) {
            for (int q = 0; q < 3; q++) {
                m3[p][q] = 0;
                for (int r = 0; r < 3; r++) {
                    m3[p][q] += m1[r][p] * m2[r][q];

                }
            }
        }

        // 目标在相机坐标系中的俯仰、航向与横滚
        double pitchAng = Math.asin(-m3[2][0]);
        double yawAng = Math.atan2(m3[1][0], m3[0][0]);
        double rollAng = Math.atan2(m3[2][1], m3[2][2]);
        // Within 0.001 rad of ±90° pitch, yaw and roll cannot be told apart, so yaw is read from
        // the third column and roll is set to 0.
        if (Math.abs(pitchAng - Math.PI / 2) < 0.001) {
            yawAng = Math.atan2(m3[1][2], m3[0][2]);
            rollAng = 0;
        } else if (Math.abs(pitchAng + Math.PI / 2) < 0.001) {
            yawAng = Math.atan2(-m3[1][2], -m3[0][2]);
            rollAng = 0;
        }

        // 目标在相机后方时翻转俯仰与航向
        if (!(Math.abs(yawAng) < Math.PI / 2)) {
            pitchAng = -pitchAng;
            // A pitch of at least the full vertical field of view lies well beyond the frame's
            // half-angle (tan 38° / tan 19° ≈ 2.27 half-heights at zoom 1), so getData pins the
            // marker to an edge.
            if (pitchAng < vFov * 0.017453292519943295 && pitchAng >= 0) {
                pitchAng = vFov * 0.017453292519943295;
            } else if (pitchAng > -vFov * 0.017453292519943295 && pitchAng <= 0) {
                pitchAng = -vFov * 0.017453292519943295;
            }

            yawAng = -yawAng;
        }

        // 航向角避开 ±90° 附近
        if (yawAng > 1.53588974175501 && yawAng < 1.6057029118347832) {
            // tan grows without bound near ±90°, so yaw in the narrow band on either side is
            // pulled to the band's inner edge before it is projected.
            yawAng = 1.53588974175501;
        } else if (yawAng < -1.53588974175501 && yawAng > -1.6057029118347832) {
            yawAng = -1.53588974175501;
        }

        // Pinhole projection: 1280 px wide with 64° gives a focal length of about 640 / tan 32° ≈
        // 1024 px, so a 10° yaw lands about 180 px right of centre at zoom 1.
        double aimX = viewWidth * 0.5 / Math.tan(hFov * 0.017453292519943295 * 0.5) * Math.tan(yawAng) * zoomRate;

        // 俯仰角避开 ±90° 附近
        if (pitchAng > 1.53588974175501 && pitchAng < 1.6057029118347832) {
            pitchAng = 1.53588974175501;
        } else if (pitchAng < -1.53588974175501 && pitchAng > -1.6057029118347832) {
            pitchAng = -1.53588974175501;
        }

        // Because of the minus sign and getData's subtraction, a positive pitchAng ends up below
        // the centre.
        double aimY = -(viewHeight * 0.5 / Math.tan(vFov * 0.017453292519943295 * 0.5)) * Math.tan(pitchAng) * zoomRate;

        // The offset is rotated by rollAng; when rollAng is 0 the result is (aimX, aimY)
        // unchanged.
        double finalAimX = Math.cos(rollAng) * aimX + Math.sin(rollAng) * aimY;
        double finalAimY = -aimX * Math.sin(rollAng) + aimY * Math.cos(rollAng);

        PointF pointF = new PointF();
        pointF.x = (float) finalAimX;
        pointF.y = (float) finalAimY;

        return pointF;

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        trackDrawable.setBounds(trackBounds);
        trackDrawable.draw(canvas);
        // The marker itself is always painted, since the poller controls visibility; the arrow is
        // added only when the centre leaves safeBounds, turned to rotateLevel.
        if (!safeBounds.contains(trackX, trackY)) {
            trackRotateDrawable.setBounds(trackBounds);
            trackRotateDrawable.setLevel(rotateLevel);
            trackRotateDrawable.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling runs only while attached, so a detached view never reads drone state.
        updater.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updater.stop();
        LogUtils.logVerbose(tag, "onDetachedFromWindow");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Until the first data arrive, the marker box is 90 px square with its top-left corner at
        // the view centre.
        trackBounds = new Rect(w / 2, h / 2, w / 2 + 90, h / 2 + 90);
        LogUtils.logVerbose(tag, "onSizeChanged : w=" + w + ",h=" + h + "  oldw=" + oldw + ",oldh=" + oldh);
        // Only views below both 640 wide and 320 high get the 45 px margin: 600x300 gives 45 to
        // 555 by 45 to 255, while 640x300 uses 90.
        if (w < 640 && h < 320) {
            safeBounds.left = 45;
            safeBounds.top = 45;
            safeBounds.right = w - 45;
            safeBounds.bottom = h - 45;
        } else {
            safeBounds.left = 90;
            safeBounds.top = 90;
            safeBounds.right = w - 90;
            safeBounds.bottom = h - 90;
        }
    }
}
