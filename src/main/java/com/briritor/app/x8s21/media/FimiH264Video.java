/*
 * Shows live FPV video on a TextureView, with an AI-track layer, an optional home-point marker and
 * a grid overlay stacked above it. Once the surface is ready, the player starts on it and this
 * view becomes the EventHub raw listener. onRaw then splits each raw buffer into packets: target
 * rectangles go to sensor dispatch, and the rest go to H.265 or H.264 decoding. Destroying the
 * surface clears the listener and stops the player, and detaching stops decoder and player. Each
 * rendered frame can be copied to a bitmap callback, and an EventBus message adds or removes the
 * home marker.
 */
package com.briritor.app.x8s21.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import x8.control.base.DroneState;

import com.briritor.app.x8s21.widget.X8AiTrackContainterView;
import com.briritor.app.x8s21.widget.X8Camera9GridView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.media.FPVDecoder;
import com.briritor.media.FPVPlayer;
import com.briritor.media.FPVUnpack;
import com.briritor.media.OnX8VideoFrameBufferListener;

import app.flow.BitmapCallback;

import app.model3.AckVcSetRectF;

import app.events.EventHub;
import app.events.RawListener;

import app.locale.AppConfig;

import app.event.EventMessage;

import listener.FrameDataListener;

import player.PlayCallback;

import java.nio.ByteBuffer;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FimiH264Video extends RelativeLayout implements FrameDataListener, OnX8VideoFrameBufferListener, RawListener {

    /**
     * The decoder, player and unpacker are created once per view and live as long as it does;
     * stopPlayers halts the decoder and player but does not recreate them.
     */
    private final FPVDecoder decoder = new FPVDecoder("PcmDecoder");
    private final FPVPlayer player = new FPVPlayer();
    private final FPVUnpack unpacker = new FPVUnpack();
    private BitmapCallback bitmapCallback;
    /**
     * These fixed 1280x720 sizes set how large each frame copy handed to bitmapCallback is.
     */
    private final int frameWidth = 1280;
    private final int frameHeight = 720;
    private final Bitmap frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
    private Thread thread;
    private X8Camera9GridView cameraGridView;
    private X8AiTrackContainterView aiTrackContainer;
    private HomeTrackView homeTrackView;
    private FrameDataListener frameDataListener;
    private OnX8VideoFrameBufferListener frameBufferListener;
    public volatile boolean running = false;

    private TextureView textureView;

    public FimiH264Video(Context context) {
        super(context);
        initViews();
    }

    public FimiH264Video(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FimiH264Video(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void getBitmapByteBuffer() {
    }

    public X8AiTrackContainterView getX8AiTrackContainterView() {
        return aiTrackContainer;
    }

    // 9 字节的目标框数据：x、y、宽、高（各两字节小端）和类型
    private void handleRectPacket(byte[] data) {
        // Packets shorter than 9 bytes are dropped without dispatching anything.
        if (data == null || data.length < 9) {
            return;
        }
        // Each coordinate is two little-endian bytes, so bytes 0x10, 0x02 give 16 + (2 << 8) =
        // 528; masking with 0xff stops bytes above 127 from turning negative.
        int x = (data[0] & 0xff) + ((data[1] & 0xff) << 8);
        int y = (data[2] & 0xff) + ((data[3] & 0xff) << 8);
        int width = (data[4] & 0xff) + ((data[5] & 0xff) << 8);
        int height = (data[6] & 0xff) + ((data[7] & 0xff) << 8);
        byte targetType = data[8];
        EventHub.getInstance().dispatchSensor(x, y, width, height, targetType);
    }

    private void stopPlayers() {
        decoder.stop();
        player.stop();
    }

    @Override
    public void onRaw(byte[] rawBuffer) {
        // One raw buffer can yield several packets, and they are handled in the order the unpacker
        // returns them.
        List<FPVUnpack.FPVPacket> clearDataList = unpacker.execute(rawBuffer);
        for (FPVUnpack.FPVPacket fpvPacket : clearDataList) {
            if (fpvPacket.isLost()) continue;

            // Rectangle packets are checked first, then type 2 goes to H.265; every other type,
            // including unknown ones, is fed to the H.264 path.
            if (fpvPacket.isRect()) {
                byte[] rectData = fpvPacket.getData();
                handleRectPacket(rectData);
            } else if (fpvPacket.getType() == 2) {
                player.decodeH265Packet(fpvPacket);
            } else {
                player.decodeH264Packet(fpvPacket);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusFpvHomeSwitch(EventMessage event) {
        // The value is cast straight to boolean, so this key must always carry a Boolean payload.
        if (event != null && event.getKey().equals("x8s21_show_fpv_home_point")) {
            boolean isShowHomePoint = (boolean) event.getValue();
            // The marker is removed first so it is never added twice, and index 2 puts it back in
            // its initViews place: above the video and AI-track layers, below the grid.
            FimiH264Video.this.removeView(homeTrackView);
            if (isShowHomePoint)
                FimiH264Video.this.addView(homeTrackView, 2);
        }
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
            Log.i("istep", ".....surfaceCreated......." + surface.hashCode());
            // The raw listener is set only after the player has a Surface, so no packet reaches
            // the decoders before there is somewhere to render.
            player.start(new Surface(surface));
            EventHub.getInstance().setRawListener(FimiH264Video.this);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.i("istep", ".....surfaceDestroyed.......");
            // The listener is cleared before the player stops so onRaw stops feeding it; returning
            // true lets the TextureView release the SurfaceTexture itself.
            EventHub.getInstance().setRawListener(null);
            player.stop();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // On every rendered frame, getBitmap makes a new bitmap scaled to 1280x720 from the
            // view's current content and passes it to the callback on the UI thread.
            if (bitmapCallback!=null&&frameBitmap!=null){
                Bitmap lastBitmap = textureView.getBitmap(frameWidth,frameHeight);
                bitmapCallback.onBitmap(lastBitmap);
            }
        }
    }

    private final SurfaceListener surfaceListener = new SurfaceListener();

    public void setBitmapCallback(BitmapCallback bitmapCallback){
        this.bitmapCallback = bitmapCallback;
    }

    public void clearBitmapCallback(){
        if (bitmapCallback!=null){
            bitmapCallback = null;
        }
    }


    public void resizeViews(int width, int height) {
        // The cast holds because addView turned the FrameLayout params set in initViews into this
        // layout's own LayoutParams type.
        LayoutParams layoutParams = (LayoutParams) this.cameraGridView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.cameraGridView.setLayoutParams(layoutParams);
        resizeAiTrack(width, height);
    }

    public void resizeAiTrack(int width, int height) {
        LayoutParams layoutParams = (LayoutParams) this.aiTrackContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.aiTrackContainer.setLayoutParams(layoutParams);
        // Widths above 800 px switch the AI-track view to its large layout: 1280 gives true, 800
        // gives false.
        this.aiTrackContainer.setLargeLayout(width > 800);
    }

    /**
     * Children are added bottom to top: video, AI track, home marker (only if the stored flag is
     * true, default true), then grid. -1 is match_parent, -2 wrap_content and 17 centre gravity.
     */
    public void initViews() {
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        textureView = new TextureView(getContext());
        android.widget.FrameLayout.LayoutParams frameLayoutParams = new android.widget.FrameLayout.LayoutParams(-2, -2, 17);
        textureView.setLayoutParams(frameLayoutParams);
        textureView.setSurfaceTextureListener(surfaceListener);
        cameraGridView = new X8Camera9GridView(getContext());
        android.widget.FrameLayout.LayoutParams frameLayoutParams2 = new android.widget.FrameLayout.LayoutParams(-1, -1, 17);
        this.cameraGridView.setLayoutParams(frameLayoutParams2);
        aiTrackContainer = new X8AiTrackContainterView(getContext());
        android.widget.FrameLayout.LayoutParams frameLayoutParams3 = new android.widget.FrameLayout.LayoutParams(-1, -1, 17);
        aiTrackContainer.setLayoutParams(frameLayoutParams3);
        homeTrackView = new HomeTrackView(getContext());
        android.widget.FrameLayout.LayoutParams frameLayoutParams4 = new android.widget.FrameLayout.LayoutParams(-1, -1);
        homeTrackView.setLayoutParams(frameLayoutParams4);
        addView(textureView);
        addView(aiTrackContainer);
        if (SPStoreManager.getInstance().getBoolean("x8s21_show_fpv_home_point", true))
            addView(homeTrackView);
        addView(cameraGridView);
        updateCameraVisibility(DroneState.getInstance().getGlineLineOption());
    }

    public void updateCameraVisibility(int i) {
        // A forced grid overrides the state index. Index 0 hides the grid, 3 and 2 show
        // grid types 1 and 2, and any other index leaves the grid as it is.
        if (AppConfig.isGridForced()) {
            this.cameraGridView.setVisibility(View.VISIBLE);
            this.cameraGridView.setType(1);
        } else if (i == 0) {
            this.cameraGridView.setVisibility(View.GONE);
        } else if (i == 3) {
            this.cameraGridView.setVisibility(View.VISIBLE);
            this.cameraGridView.setType(1);
        } else if (i == 2) {
            this.cameraGridView.setVisibility(View.VISIBLE);
            this.cameraGridView.setType(2);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach means home-marker toggles arrive only while the view is in a
        // window, on the main thread as the subscriber asks.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops playback even if the surface callback has not fired, and unregistering
        // keeps the bus from holding this view.
        stopPlayers();
        EventBus.getDefault().unregister(this);
    }

    public void setupPlayer(Context context, String rtspUrl, PlayCallback constants) {
    }

    public void release() {
    }

    public void setX8VideoFrameBufferListener(OnX8VideoFrameBufferListener onX8VideoFrameBufferListener) {
        this.frameBufferListener = onX8VideoFrameBufferListener;
    }

    public void setmIFrameDataListener(FrameDataListener iFrameDataListener) {
        this.frameDataListener = iFrameDataListener;
    }

    @Override
    public void onFrameBuffer(byte[] bytes) {
    }

    @Override
    public void onNativePushTracking(AckVcSetRectF ackVcSetRectF) {
        // Tracking rectangles are forwarded only when a listener is set; otherwise they are
        // dropped.
        if (this.frameBufferListener != null) {
            this.frameBufferListener.onNativePushTracking(ackVcSetRectF);
        }
    }

    @Override
    public void onH264Frame(ByteBuffer byteBuffer) {

    }

    @Override
    public void onH264RawData(byte[] bytes, int i) {

    }

    public FrameDataListener getmIFrameDataListener() {
        return this.frameDataListener;
    }

    public void setX8TrackOverlaVisiable(int i) {
        this.aiTrackContainer.getViewTrackOverlay().setVisibility(i);
    }

    public void setHomeTrackEnabled(boolean isHomePoint) {

    }

    public void stopTrackThread() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
