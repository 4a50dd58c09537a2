/*
 * Builds the map-and-video panel. It picks an Amap or Google map implementation from a stored
 * preference or the app config, puts the map in the small-screen layout and a newly created H.264
 * video view in the fullscreen layout, and lets the card view swap them. Clicks on the switch
 * layout and the pose-ball button go through a 500 ms click listener and the static clickEnabled
 * flag. A toggle notifies the video listener, sets video padding, swaps content and moves the map
 * camera. No-fly shapes from the drone manager are drawn on the map, while signal, heartbeat and
 * aircraft state go to the overlay controller.
 */
package app.midaro.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.media.FimiH264Video;
import com.briritor.app.x8s21.widget.X8MapVideoCardView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.aircraft.DroneManager;
import app.flow.AircraftState;
import app.flow.BitmapCallback;
import app.flow.PairFlagCallback;
import app.flow.PointCallback;
import app.flow.SnapshotCallback;
import app.flow.ViewLifecycle;
import app.image.DisplayUtils;
import app.locale.AppConfig;
import app.map.AmapView;
import app.map.GoogleMapView;
import app.mapbase.BaseMapView;
import player.PlayCallback;
import app.midaro.flymode.TrackShape;
import app.model3.AckGetSignalQuality;
import app.model3.AckNoFlyNormal;
import app.model3.AutoFcHeart;
import app.nofly.ShapeChangeListener;
import app.overlay.OverlayController;

/**
 * 地图和视频控制类
 */
public class MapVideoController implements ViewLifecycle, ShapeChangeListener {

    BaseMapView mapView;

    private RelativeLayout switchScreenLayout;
    private RelativeLayout smallScreenLayout;
    private RelativeLayout fullscreenLayout;
    private RelativeLayout fullscreenShotLayout;
    private X8MapVideoCardView mapVideoCard;

    private Activity activity;
    private FimiH264Video videoView;
    private Context context;

    private TextView frameTextView;
    private OverlayController overlayController;
    private AircraftState mapCallback;
    private ImageButton poseBallButton;

    private PairFlagCallback videoListener;

    /**
     * Static and volatile, so it is shared by every instance. It blocks the click handlers while a
     * mode switch runs.
     */
    public static volatile boolean clickEnabled = true;

    /**
     * Read from the video view after it is added to a layout, which gives it the parent's default
     * params. The margin form wraps it when it is not already margin params.
     */
    private ViewGroup.LayoutParams baseLayoutParams;
    private ViewGroup.MarginLayoutParams marginLayoutParams;

    public MapVideoController(View rootView, Bundle savedInstanceState, Activity activity) {
        this.activity = activity;
        this.context = rootView.getContext();

        // 选择地图实现
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", false) || AppConfig.useAmap()) {
            mapView = new AmapView(rootView.getContext());
        } else {
            mapView = new GoogleMapView(rootView.getContext());
        }

        // 初始化地图
        mapView.onCreate(savedInstanceState);

        // 绑定View
        bindView(rootView);

        // 初始化其他组件
        initViews();

        // 重置地图视图
        mapView.resetView();
    }

    /**
     * 调整视频填充边距
     */
    private void adjustVideoPadding() {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();

        // Large screen: equal top and bottom padding. For example, heightPixels 1200 with
        // screenSize[0] 1080 gives 60 each. The cast comes before the division, so an odd
        // difference of 121 also gives 60.
        if (DisplayUtils.isLargeScreen(this.activity)) {
            int padding = (int) (metrics.heightPixels - DisplayUtils.screenSize(metrics)[0]) / 2;
            videoView.setPadding(0, padding, 0, padding);
        } else if (DisplayUtils.isWideScreen(metrics)) {
            int padding = (int) (metrics.widthPixels - DisplayUtils.screenSize(metrics)[1]) / 2;
            videoView.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * 设置第主图背景
     */
    public void setPrimaryBackground(Bitmap pair) {

        // In fullscreen, the bitmap goes on the shot layout, otherwise on the switch layout.
        // setSecondaryBackground does the reverse, so the two always target opposite layouts.
        if(isFullscreen()){
            fullscreenShotLayout.setBackground(new BitmapDrawable(pair));
        }else
            switchScreenLayout.setBackground(new BitmapDrawable(pair));
    }

    /**
     * 设置第次图背景
     */
    public void setSecondaryBackground(Bitmap pair) {
        if(isFullscreen()){
            switchScreenLayout.setBackground(new BitmapDrawable(pair));
        }else
            fullscreenShotLayout.setBackground(new BitmapDrawable(pair));

    }

    /**
     * 更新覆盖层的飞行器状态
     */
    public void setOverlayCallback(AircraftState state) {
        // overlayController is created in bindView, which the constructor calls, so this check
        // only matters if bindView failed to run.
        if (this.overlayController != null) {
            this.overlayController.setAircraftState(state);
        }
    }

    /**
     * 停止视频播放
     */
    public void stopVideo() {
        if (this.videoView != null) {
            this.videoView.release();
        }
    }

    /**
     * 启用全屏模式
     */
    public void enableFullscreenMode() {
        if (!clickEnabled) return;

        // Lowered during the switch so the click handlers skip toggleScreen, then restored before
        // returning. A call made while it is false does nothing.
        clickEnabled = false;
        clearVideoPadding();
        this.mapVideoCard.showFullscreen();
        clickEnabled = true;
    }

    /**
     * 启用小屏模式
     */
    public void enableSmallScreenMode() {
        if (!clickEnabled) return;

        clickEnabled = false;
        adjustVideoPadding();
        this.mapVideoCard.showSmallScreen();
        clickEnabled = true;
    }

    /**
     * 隐藏切换屏幕布局
     */
    public void hideView() {
        // Reversed by restoreView, or by showIfNotVisible when it is passed false.
        this.mapVideoCard.collapse();
        this.switchScreenLayout.setVisibility(View.GONE);
    }

    /**
     * 切换屏幕
     */
    public void toggleScreen() {
        // Needs setVideoListener first. The listener gets the fullscreen state from before the
        // swap, while locateCamera gets the state after it.
        this.videoListener.onFirstFlag(this.mapVideoCard.isFullscreen());

        if (!this.mapVideoCard.isFullscreen()) {
            adjustVideoPadding();
        } else {
            clearVideoPadding();
        }

        this.mapVideoCard.switchContent(this.mapView.getMapView());
        this.mapView.locateCamera(this.mapCallback, this.mapVideoCard.isFullscreen());

        // With no drone connected, the map's points are cleared after each swap.
        if (!DroneManager.getInstance().getConnectState().isConnectDrone()) {
            this.mapView.clearPoints();
        }
    }

    /**
     * 清空背景
     */
    public void clearBackgrounds() {
        this.switchScreenLayout.setBackground(null);
        this.fullscreenShotLayout.setBackground(null);
    }

    /**
     * 停止地图
     */
    public void stopMap() {
        if (this.mapView != null) {
            this.mapView.stopDrawing();
        }
    }

    /**
     * 判断是否为全屏
     */
    public boolean isFullscreen() {
        return this.mapVideoCard.isFullscreen();
    }

    /**
     * 隐藏视频卡片
     */
    public void hideVideoCard() {
        this.mapVideoCard.hide();
        this.switchScreenLayout.setVisibility(View.GONE);
    }

    /**
     * 清除覆盖层
     */
    public void clearOverlay() {
        this.overlayController.clear();
    }

    /**
     * 刷新布局
     */
    public void refreshLayout() {
        // With no card, padding is applied as in the non-fullscreen branch of toggleScreen.
        if (this.mapVideoCard != null) {
            if (this.mapVideoCard.isFullscreen()) {
                adjustVideoPadding();
            } else {
                clearVideoPadding();
            }
        } else {
            adjustVideoPadding();
        }
    }

    /**
     * 刷新视频状态
     */
    public void refreshVideoState() {
        this.videoListener.onFirstFlag(this.mapVideoCard.isFullscreen());
    }

    /**
     * 显示视频卡片
     */
    public void restoreView() {
        this.mapVideoCard.show();
        this.switchScreenLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示视频卡片（如果不可见）
     */
    public void showIfNotVisible(boolean visible) {
        // Shows the card only when the caller reports it as not visible; true does nothing.
        if (!visible) {
            this.mapVideoCard.show();
            this.switchScreenLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindView(View mapVideoView) {
        // Created first so the activity can be handed to it before any other view is bound.
        this.overlayController = new OverlayController(mapVideoView);
        this.overlayController.setActivity(activity);

        this.switchScreenLayout = mapVideoView.findViewById(R.id.rl_switchscreen);
        // Both click handlers also check clickEnabled, so a tap during a mode switch does nothing.
        this.switchScreenLayout.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (clickEnabled) {
                    toggleScreen();
                }
            }
        });

        this.fullscreenLayout = mapVideoView.findViewById(R.id.rl_fullscreen);
        this.smallScreenLayout = mapVideoView.findViewById(R.id.rl_smallscreen);
        this.fullscreenShotLayout= mapVideoView.findViewById(R.id.rl_fullscreen_shot);
        // The small-screen layout starts invisible until the card shows it.
        this.smallScreenLayout.setVisibility(View.INVISIBLE);

        this.mapVideoCard = mapVideoView.findViewById(R.id.cv_map_video);
        // The video view is created in code rather than found in the layout. It lives in the
        // fullscreen layout, and the map lives in the small-screen layout.
        this.videoView = new FimiH264Video(mapVideoView.getContext());
        this.frameTextView = mapVideoView.findViewById(R.id.tv_vedio_frame);

        this.smallScreenLayout.addView(this.mapView.getMapView());
        this.fullscreenLayout.addView(this.videoView);

        this.baseLayoutParams = this.videoView.getLayoutParams();
        if (this.baseLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            this.marginLayoutParams = (ViewGroup.MarginLayoutParams) this.baseLayoutParams;
        } else {
            this.marginLayoutParams = new ViewGroup.MarginLayoutParams(this.baseLayoutParams);
        }

        this.poseBallButton = mapVideoView.findViewById(R.id.map_switch_pose_ball_button);
        this.poseBallButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (clickEnabled) {
                    // Uses videoListener without a null check, so setVideoListener must run before
                    // the first tap.
                    videoListener.onSecondFlag(true);
                }
            }
        });

        // 设置布局监听器
        setupLayoutListener();
    }

    /**
     * 设置布局监听器
     */
    private void setupLayoutListener() {
        // Runs on every layout pass of the switch layout, so the card refreshes after each size or
        // visibility change.
        this.switchScreenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapVideoCard.updateLayout();
            }
        });
    }

    /**
     * 清除视频填充边距
     */
    private void clearVideoPadding() {
        this.videoView.setPadding(0, 0, 0, 0);
    }

    public void setVideoListener(PairFlagCallback listener) {
        this.videoListener = listener;
    }

    @Override
    public void initViews() {
        // Registers this controller for no-fly shape updates, which arrive in onShapeChanged.
        DroneManager.getInstance().addShapeListener(this);
    }

    public void setMapCallback(AircraftState mapCallback) {
        this.mapCallback = mapCallback;
    }

    public void setGestureListener(PointCallback listener) {
        // Passes the gesture listener to the video's track container, which must exist by then.
        this.videoView.getX8AiTrackContainterView().setX8GestureListener(listener);
    }

    public void setVideoMode(int cameraVideoState) {
        this.videoView.updateCameraVisibility(cameraVideoState);
    }

    public void setOverlayData(AckGetSignalQuality data) {
        this.overlayController.setSignalQuality(data);
    }

    public void setVideoEnabled(boolean enabled) {
        this.videoView.setHomeTrackEnabled(enabled);
    }

    public void setMapListener(SnapshotCallback listener) {
        // Requests a map snapshot delivered to the given callback; the callback is not stored.
        this.mapView.takeSnapshot(listener);
    }

    /**
     * 播放视频
     */
    public void playVideo(String url, PlayCallback options) {
        // A null URL is ignored and the player is left as it was.
        if (url != null) {
            videoView.setupPlayer(context, url, options);
        }
    }

    public void resumeMapMode() {
        this.mapVideoCard.showSmallScreen();
    }

    public void disableMapMode() {
        this.mapVideoCard.disableSwitch();
    }

    @Override
    public void onShapeChanged(AckNoFlyNormal overlay) {
        applyMapShape(overlay);
    }

    /**
     * 应用地图形状
     */
    private void applyMapShape(AckNoFlyNormal overlay) {
        // Shape codes 0 and 1 draw a circle, 2 a candy shape and 3 an irregular shape. Any other
        // code draws nothing.
        switch (overlay.getPolygonShape()) {
            case 0:
            case 1:
                this.mapView.drawOverlay(overlay, TrackShape.CIRCLE);
                break;
            case 2:
                this.mapView.drawOverlay(overlay, TrackShape.CANDY);
                break;
            case 3:
                this.mapView.drawOverlay(overlay, TrackShape.IRREGULAR);
                break;
        }
    }

    public void pauseVideoFeed() {
        // Clears the bitmap callback that setVideoStateListener installed.
        this.videoView.clearBitmapCallback();
    }

    public void setVideoStateListener(BitmapCallback listener) {
        this.videoView.setBitmapCallback(listener);
    }

    public void onDetached() {

    }

    public BaseMapView getMapView() {
        return mapView;
    }

    public X8MapVideoCardView getMapVideoCard() {
        return mapVideoCard;
    }

    public RelativeLayout getFullscreenLayout() {
        return fullscreenLayout;
    }

    public RelativeLayout getSmallScreenLayout() {
        return smallScreenLayout;
    }

    public RelativeLayout getSwitchScreenLayout() {
        return switchScreenLayout;
    }

    public FimiH264Video getVideoView() {
        return videoView;
    }

    /**
     * 设置覆盖层事件
     */
    public void setOverlayEvent(AutoFcHeart event) {
        // Passes the flight-controller heartbeat on to the overlay controller.
        this.overlayController.setHeartbeat(event);
    }
}
