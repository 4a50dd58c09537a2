/*
 * Builds the map presenter and the live H.264 video view, and places them in the small-screen and
 * fullscreen containers of a card view that swaps them. The constructor creates the map, binds
 * views, registers as the drone's no-fly listener and then initialises the map, in that order.
 * toggleScreen, showSmallScreen and showFullscreenMap keep the video padding in step with the card
 * state, and the static clickEnabled flag blocks switch taps while a switch is running. No-fly
 * zone shapes reported by the drone are drawn on the map, and heartbeat and signal data are passed
 * on to a GimbalCalibrationPanel.
 */
package app.model2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.media.FimiH264Video;
import com.briritor.app.x8s.widget.X8MapVideoCardView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.aircraft.DroneManager;
import app.base2.DualStateListener;
import app.base2.MarkerData;
import base.ParamView;
import app.base2.SnapshotListener;
import app.base2.TouchGestureListener;
import app.base2.ViewBinder;
import frame.FrameDataListener;
import app.gimbal.ui.GimbalCalibrationPanel;
import app.googlemap.AmapMapFragment;
import app.googlemap.GoogleMapView;
import locale.LocaleConfig;
import app.flight.map.MapPresenterBase;
import app.model3.AckGetSignalQuality;
import app.model3.AckNoFlyNormal;
import app.model3.AutoFcHeart;
import nofly.NoFlyListener;
import app.geo.ScreenUtil;
import video.VideoCallback;
import zone.MapCallback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Switches the main screen between the map and the live video.
 */

public class MapVideoSwitcher implements ViewBinder,NoFlyListener {

    /**
     * Google map unless the stored flag is set or the region is China, in which case the Amap
     * fragment is used.
     */
    MapPresenterBase mapView;
    private RelativeLayout switchScreenLayout;
    private RelativeLayout fullscreenLayout;
    private RelativeLayout smallscreenLayout;
    private X8MapVideoCardView mapVideoCard;
    private ImageButton poseBallButton;
    private RelativeLayout fullscreenShotLayout;
    private TextView frameText;

    private FimiH264Video videoView;
    private ViewGroup.LayoutParams layoutParams;
    private ViewGroup.MarginLayoutParams marginParams;

    /**
     * Static, so it is shared by every instance; each bindView closes the previous stream before
     * opening a new one.
     */
    private static FileOutputStream h264DumpStream = null;

    private DualStateListener videoListener;
    private MarkerData mapListener;
    private Context context;

    private GimbalCalibrationPanel mapPanel;

    // Guards against a second switch while one is still in progress
    public static volatile boolean clickEnabled = true;

    private Activity activity;

    /**
     * activity must be stored before bindView, which hands it to the new panel, and onCreate must
     * come before bindView, which adds the map's view to the small-screen layout.
     */
    public MapVideoSwitcher(View baseView, Bundle savedInstanceState,Activity activity) {
        this.activity=activity;
        this.context = baseView.getContext();

        if (!SPStoreManager.getInstance().getBoolean("fimi.gaode.map", false) && !LocaleConfig.isChinaRegion()) {
            mapView = new GoogleMapView(baseView.getContext());
        } else {
            mapView = new AmapMapFragment(baseView.getContext());
        }
        mapView.onCreate(savedInstanceState);
        bindView(baseView);
        initViews();
        mapView.init();
    }


    @Override
    public void initViews() {
        DroneManager.getInstance().setNoFlyListener(this);
    }

    public FimiH264Video getVideoView() {
        return videoView;
    }


    public void setMapListener(MarkerData listener) {
        this.mapListener = listener;
    }

    public void setPanelListener(MarkerData listener) {
        if (mapPanel != null)
            mapPanel.setListener(listener);
    }

    public void setVideoListener(DualStateListener listener) {
        this.videoListener = listener;
    }

    public void setGestureListener(TouchGestureListener listener) {
        videoView.getX8AiTrackContainterView().setX8GestureListener(listener);
    }

    public void setFrameListener(ParamView f) {
        videoView.setListener(f);
    }

    public void setFrameMode(int mode) {
        videoView.setMode(mode);
    }

    /**
     * Signal quality and heartbeat data are passed to the panel built in bindView.
     */
    public void updateFcSignal(AckGetSignalQuality signal) {
        mapPanel.onSatelliteStatus(signal);
    }

    public void updateFcHeart(AutoFcHeart heart) {
        mapPanel.onFcHeart(heart);
    }

    public void setVideoEnabled(boolean isEnable) {
        videoView.setEnable(isEnable);
    }

    public void setMapCallback(SnapshotListener snapListener) {
        mapView.showInfo(snapListener);
    }

    public MapPresenterBase getMapView() {
        return mapView;
    }

    /**
     * Callback from the drone's no-fly listener, which initViews registers.
     */
    @Override
    public void onShapeChanged(AckNoFlyNormal noFlyStatus) {
        applyCardShape(noFlyStatus);
    }

    /**
     * Shapes 0 and 1 both draw a circle, 2 a candy shape and 3 an irregular one; any other value
     * draws nothing.
     */
    private void applyCardShape(AckNoFlyNormal noFlyStatus) {
        switch (noFlyStatus.getPolygonShape()) {
            case 0:
            case 1:
                mapView.drawNoFlyZone(noFlyStatus, MapCallback.CIRCLE);
                break;
            case 2:
                mapView.drawNoFlyZone(noFlyStatus, MapCallback.CANDY);
                break;
            case 3:
                mapView.drawNoFlyZone(noFlyStatus, MapCallback.IRREGULAR);
                break;
        }
    }

    public X8MapVideoCardView getMapCard() {
        return mapVideoCard;
    }

    public RelativeLayout getFullscreenLayout() {
        return fullscreenLayout;
    }

    public RelativeLayout getSmallscreenLayout() {
        return smallscreenLayout;
    }

    public RelativeLayout getSwitchScreenLayout() {
        return switchScreenLayout;
    }

    /**
     * A null URL is ignored and no playback starts.
     */
    public void playVideo(String playUrl, VideoCallback videoCallback) {
        if (playUrl != null)
            videoView.play(context, playUrl, videoCallback);
    }

    public void resumeVideo() {
        if (videoView != null)
            videoView.resume();
    }

    public void stopVideo() {
        videoView.stop();
    }

    public boolean isMapFullscreen() {
        return mapVideoCard.isSwitched();
    }

    public void onStartMap() {
        mapPanel.stopBeep();
    }

    public void onPauseMap() {
    }

    /**
     * Reports the card's current switched state to the video listener, which must be set by then.
     */
    public void onResumeMap() {
        videoListener.onFirstChanged(mapVideoCard.isSwitched());
    }

    public void pauseMap() {
        if (mapView != null)
            mapView.zoomIn();
    }

    /**
     * Notifies the listener with the state before the switch, then sets the padding for the state
     * the card is entering, matching refreshPadding: padded once switched, cleared once not. After
     * the swap the map gets its new state and, with no drone connected, its disconnected display.
     */
    public void toggleScreen() {
        videoListener.onFirstChanged(mapVideoCard.isSwitched());
        if (!mapVideoCard.isSwitched()) {
            adjustVideoPadding();
        } else {
            clearPadding();
        }
        mapVideoCard.switchScreen(mapView.getView());
        mapView.onScreenSwitched(mapListener, mapVideoCard.isSwitched());
        if (!DroneManager.getInstance().getConnectState().isConnectDrone())
            mapView.onDroneDisconnected();
    }

    /**
     * Shows the card and its layout only when the flag is false; with true nothing changes.
     */
    public void setMapVisible(boolean isRecoveryL) {
        if (!isRecoveryL) {
            mapVideoCard.show();
            switchScreenLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Padding follows the card: present when switched, cleared when not, and applied anyway while
     * no card is bound.
     */
    public void refreshPadding() {
        if (mapVideoCard != null) {
            if (mapVideoCard.isSwitched()) {
                adjustVideoPadding();
            } else {
                clearPadding();
            }
        } else {
            adjustVideoPadding();
        }
    }

    /**
     * Turns clickEnabled off while the card is restored so tap handlers that check the flag do
     * nothing in the meantime.
     */
    public void showSmallScreen() {
        if (!clickEnabled)
            return;
        clickEnabled = false;
        adjustVideoPadding();
        mapVideoCard.restore();
        clickEnabled = true;
    }

    public void showFullscreenMap() {
        if (!clickEnabled)
            return;
        clickEnabled = false;
        clearPadding();
        mapVideoCard.maximize();
        clickEnabled = true;
    }

    public void hideSwitchScreenLayout() {
        mapVideoCard.hide();
        switchScreenLayout.setVisibility(View.GONE);
    }

    public void pauseCard() {
        mapVideoCard.pause();
    }

    public void restoreCard() {
        mapVideoCard.restore();
    }

    public void showMapCard() {
        mapVideoCard.show();
        switchScreenLayout.setVisibility(View.VISIBLE);
    }

    public void hideVideoCard() {
        mapVideoCard.collapse();
        switchScreenLayout.setVisibility(View.GONE);
    }

    /**
     * The shot goes to the fullscreen shot layout when the map is fullscreen and to the switch
     * layout otherwise; setVideoBackground uses the opposite pairing.
     */
    public void setShotBackground(Bitmap bitmap) {
        if (isMapFullscreen()) {
            fullscreenShotLayout.setBackground(new BitmapDrawable(bitmap));
        } else {
            switchScreenLayout.setBackground(new BitmapDrawable(bitmap));
        }
    }

    public void setVideoBackground(Bitmap bmp) {
        if (isMapFullscreen()) {
            switchScreenLayout.setBackground(new BitmapDrawable(bmp));
        } else {
            fullscreenShotLayout.setBackground(new BitmapDrawable(bmp));
        }
    }

    public void clearBackgrounds() {
        switchScreenLayout.setBackground(null);
        fullscreenShotLayout.setBackground(null);
    }

    /**
     * Calls updateLayout after each layout pass of the switch layout, so the card follows later
     * size changes too.
     */
    private void listenLayoutChange() {
        ViewTreeObserver vto2 = switchScreenLayout.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapVideoCard.updateLayout();
            }
        });
    }

    // Pads the video so that it is centred within the screen
    private void adjustVideoPadding() {
        // On large screens the spare height is split top and bottom; for example 1600 pixels minus
        // a screenSize of 1500 gives 50 each side. On wide screens the spare width is split left
        // and right, and on other screens the padding is left unchanged. Odd differences lose one
        // pixel to integer division.
        DisplayMetrics videoDm =context.getResources().getDisplayMetrics();
        if (ScreenUtil.isLargeScreen(activity)) {
            int screenHeight = (int) (videoDm.heightPixels - (ScreenUtil.screenSize(videoDm))[0]);
            videoView.setPadding(0, screenHeight / 2, 0, screenHeight / 2);
        } else {
            if (ScreenUtil.isWideScreen(videoDm)) {
                int screenWidth = (int) (videoDm.widthPixels - (ScreenUtil.screenSize(videoDm))[1]);
                videoView.setPadding(screenWidth / 2, 0, screenWidth / 2, 0);
            }
        }
    }

    private void clearPadding() {
        videoView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void bindView(View baseView) {
        // The panel is built before the layouts are looked up and receives the activity set in the
        // constructor.
        mapPanel = new GimbalCalibrationPanel(baseView);
        mapPanel.setActivity(activity);
        switchScreenLayout = (RelativeLayout) baseView.findViewById(R.id.rl_switchscreen);
        // Taps go through NoDoubleClickListener with 500 passed in and also need clickEnabled to
        // be true before the screens are swapped.
        switchScreenLayout.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                if (clickEnabled) {
                    toggleScreen();
                }
            }
        });
        fullscreenLayout = (RelativeLayout) baseView.findViewById(R.id.rl_fullscreen);
        smallscreenLayout = (RelativeLayout) baseView.findViewById(R.id.rl_smallscreen);
        fullscreenShotLayout = (RelativeLayout) baseView.findViewById(R.id.rl_fullscreen_shot);
        // The small container starts invisible; setMapVisible or showMapCard later shows the card
        // and the switch layout.
        smallscreenLayout.setVisibility(View.INVISIBLE);
        mapVideoCard = (X8MapVideoCardView) baseView.findViewById(R.id.cv_map_video);
        videoView = new FimiH264Video(baseView.getContext());
        frameText = (TextView) baseView.findViewById(R.id.tv_vedio_frame);
        videoView.setmIFrameDataListener(new FrameDataListener() {
        });
        // The map view goes into the small container and the video view into the fullscreen one;
        // the card swaps them later.
        smallscreenLayout.addView(mapView.getView());
        fullscreenLayout.addView(videoView);
        // A copy of the video's layout params with margin support is kept, built from the plain
        // params when they lack margins.
        layoutParams = videoView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) layoutParams;

        } else {
            marginParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }

        // Opens a raw H.264 dump file on external storage
        try {
            FileOutputStream previousStream = h264DumpStream;
            h264DumpStream = null;
            if (previousStream != null)
                previousStream.close();
            h264DumpStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/zdy1.h264");
        } catch (IOException e) {
            e.printStackTrace();
        }
        poseBallButton = (ImageButton) baseView.findViewById(R.id.map_switch_pose_ball_button);
        // Sends a second-state change to the video listener, under the same click guard and
        // debounce as the switch layout.
        poseBallButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                if (clickEnabled)
                    videoListener.onSecondChanged(true);
            }
        });
        listenLayoutChange();

    }

}
