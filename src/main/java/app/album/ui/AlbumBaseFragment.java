/*
 * Base fragment for a four-column media grid that shows either media on the camera or local media,
 * as chosen by the subclass through isCameraMode. onAttach keeps a weak reference to the context
 * and uses the host as the player listener when it is an X8MediaActivity. onCreate registers a
 * local broadcast receiver for "deleteItemAction" and caches the mode. onCreateView binds the
 * views, builds the adapter and grid, and then creates the presenter for the mode, which it wires
 * to the adapter and the receiver. Button clicks and the public list calls go to that presenter,
 * and onDestroy releases the presenter, the receiver and the adapter.
 */
package app.album.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.callback3.MediaSelectListener;
import app.callback3.PlayerEventListener;
import app.gallery.MediaGridAdapter;
import app.util.DensityUtils;
import app.util.FontUtils;
import app.widget.GridSpaceItemDecoration;

import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.album.x8s.X8MediaActivity;
import com.briritor.app.x8s.ui.presenter.X8CameraFragmentPrensenter;
import com.briritor.app.x8s.ui.presenter.X8LocalFragmentPresenter;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.widget.X8ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 相册基类
 */
public abstract class AlbumBaseFragment extends BaseFragment implements MediaSelectListener {

    protected RecyclerView recyclerView;

    private ProgressBar loadingView;

    private RelativeLayout noDataTip;

    protected RelativeLayout bottomBar;

    protected ImageButton deleteButton;

    protected ImageButton downloadButton;

    protected TextView deleteLabel;

    protected TextView downloadLabel;

    protected WeakReference<Context> contextRef;

    protected MediaGridAdapter<MediaModel> mediaAdapter;

    protected PlayerEventListener callback;

    protected AlbumPresenter presenter;

    private RelativeLayout downloadLayout;

    private RelativeLayout bottomBarLayout;

    private DeleteItemReceiver deleteReceiver;

    /**
     * Cached once in onCreate. It picks the presenter class, the delete path, whether the download
     * controls are visible, and which buttons updateBottomButtons toggles.
     */
    private boolean cameraMode; //是否是相机模式

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept weak so the fragment does not hold the context. onDestroy and initRecycler check it
        // for null, but the other reads dereference it directly.
        contextRef = new WeakReference<>(context);

        // With any other host, callback stays null. onCreateView then skips onFullscreenChanged,
        // and the presenter receives null.
        if (context instanceof X8MediaActivity) {
            callback = (PlayerEventListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deleteReceiver = new DeleteItemReceiver();
        IntentFilter filter = new IntentFilter("deleteItemAction");//接收删除的广播
        // Registered on the application context's LocalBroadcastManager, which is the same
        // instance onDestroy unregisters from. The receiver gets its listener only later, in
        // initPresenter.
        LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext()).registerReceiver(deleteReceiver, filter);
        // Must be set before onCreateView, because bindViews and initRecycler both read it.
        cameraMode = isCameraMode();
    }

    abstract boolean isCameraMode();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(getLayoutId(), null);
        // Order matters: bindViews fills the fields that initRecycler uses, and initRecycler
        // creates the presenter that the click listeners call.
        bindViews(layout);
        initRecycler();
        bindClickListeners();
        if (null != callback) {
            // The camera-mode flag is passed to the host as the fullscreen state.
            callback.onFullscreenChanged(cameraMode);
        }
        return layout;
    }

    private void bindClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion happens only on confirm; cancelling the dialog does nothing.
                new ConfirmDialog(context, getString(R.string.x8_album_warn_tip), getString(R.string.album_dialog_delete_title), getString(R.string.media_delete), new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        if (cameraMode) {
                            presenter.deleteCameraMedia();
                        } else {
                            presenter.deleteLocalMedia();
                        }
                    }
                }).show();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and no download starts. With no
                // presenter, the click is ignored.
                if (null != presenter) {
                    if (presenter.getSelectedCount() > 0) {
                        presenter.downloadSelected();

                    } else {
                        Toast.makeText(contextRef.get(), R.string.no_select_file, Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases in turn the host listener, the presenter, the broadcast registration and the
        // adapter. The receiver is unregistered only while the context is still reachable.
        callback = null;
        if (null != presenter) {
            presenter.release();
        }

        if (null != contextRef.get() && null != deleteReceiver) {
            LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext()).unregisterReceiver(deleteReceiver);//注销BroadcastReceiver
        }

        if (null != mediaAdapter) {
            mediaAdapter.release();
        }
    }

    public boolean hasSelection() {
        // Returns false until onCreateView has created the presenter.
        if (null == presenter) {
            return false;
        }
        return presenter.hasSelection();
    }

    public boolean isLoading() {
        return null != loadingView && loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Disabled views are dimmed to 30% opacity and are fully opaque when enabled.
     */
    protected void setViewEnabled(View v, boolean enable) {
        v.setEnabled(enable);
        v.setAlpha(enable ? 1 : 0.3f);
    }

    /**
     * Showing the bar with an empty selection disables both buttons. It never re-enables them;
     * updateBottomButtons does that. This reads presenter.selectedList directly, so the presenter
     * must already exist.
     */
    public void setBottomBarVisible(boolean show) {
        if (show) {
            if (presenter.selectedList.size() <= 0) {
                setViewEnabled(downloadButton, false);
                setViewEnabled(deleteButton, false);
            }

            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    public void setLoading(boolean loading) {
        if (null == loadingView) {
            return;
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectAllChanged(boolean isAll) {
        // Returns early before bindViews has run. When true, the no-data tip is shown unless the
        // spinner is visible. When false, both the spinner and the tip are hidden.
        if (null == noDataTip) {
            return;
        }
        if (isAll) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                noDataTip.setVisibility(View.VISIBLE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            noDataTip.setVisibility(View.GONE);
        }

    }

    /**
     * 当该页面中的底部菜单栏显示或隐藏时回调
     */
    public void onSelectionChanged(boolean isVisible, boolean isFromChanged) {
        // The presenter is told about the mode change only when isFromChanged is true; otherwise
        // only the bar is shown or hidden.
        setBottomBarVisible(isVisible);
        if (isFromChanged) {
            presenter.onSelectModeChanged(isVisible);
        }
    }

    /**
     * Both buttons start disabled. The adapter receives this fragment as its MediaSelectListener.
     * Turning off change animations and setting the change duration to 0 makes item updates redraw
     * without animation. This method ends with initPresenter, which needs the adapter and the
     * RecyclerView it has just set up.
     */
    protected void initRecycler() {
        setViewEnabled(deleteButton, false);
        setViewEnabled(downloadButton, false);

        mediaAdapter = new MediaGridAdapter<>(contextRef.get(), cameraMode, this);
        if (null != contextRef.get()) {
            // The layout manager is attached only if the context is still alive.
            recyclerView.setLayoutManager(new SafeGridLayoutManager(contextRef.get(), 4));

        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        int gap = DensityUtils.dp2px(2.5f, contextRef.get());
        GridSpaceItemDecoration decoration = new GridSpaceItemDecoration(contextRef.get(), gap, android.R.color.transparent);
        recyclerView.addItemDecoration(decoration);
        recyclerView.getItemAnimator().setChangeDuration(0);

        initPresenter();
    }

    /**
     * Catches an IndexOutOfBoundsException thrown during a layout pass and prints its stack trace
     * instead of letting it escape.
     */
    class SafeGridLayoutManager extends GridLayoutManager {

        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    private void initPresenter() {
        // Both presenters share the same RecyclerView, adapter, host listener and context.
        if (cameraMode) {
            presenter = new X8CameraFragmentPrensenter<>(recyclerView, mediaAdapter, callback, contextRef.get());
        } else {
            presenter = new X8LocalFragmentPresenter<>(recyclerView, mediaAdapter, callback, contextRef.get());
        }
        // The presenter becomes the adapter's bind listener and the receiver's listener, so delete
        // broadcasts reach the presenter.
        mediaAdapter.setBindListener(presenter);
        if (null != deleteReceiver) {
            deleteReceiver.setListener(presenter);
        }

    }

    public void showLoadFailure() {
        X8ToastUtil.showToast(context, context.getString(R.string.x8_camera_loaddata_failure), Toast.LENGTH_SHORT);
    }

    public void clearMedia() {
        // Nothing happens if the adapter has not been created. Otherwise the adapter reloads
        // first, and then the presenter is notified.
        if (null != mediaAdapter) {
            mediaAdapter.reload();

            if (null != presenter) {
                presenter.onReload();
            }
        }

    }

    public void showNoFile() {
        X8ToastUtil.showToast(context, context.getString(R.string.x8_album_no_file), Toast.LENGTH_SHORT);
    }

    /**
     * 计算选中的文件显示相应的UI
     */
    public void updateBottomButtons(int matchMedia) {

        if (0 == matchMedia) {//一个都没有选中
            if (cameraMode) {//相机模式
                //全部不可用
                setViewEnabled(deleteButton, false);
                setViewEnabled(deleteLabel, false);
                setViewEnabled(downloadButton, false);
                setViewEnabled(downloadLabel, false);
            } else {//本地模式
                setViewEnabled(deleteButton, false);
                setViewEnabled(deleteLabel, false);
            }
        } else {
            if (cameraMode) {//相机模式
                setViewEnabled(deleteButton, true);
                setViewEnabled(deleteLabel, true);
                setViewEnabled(downloadButton, true);
                setViewEnabled(downloadLabel, true);

            } else {//本地模式
                setViewEnabled(deleteButton, true);
                setViewEnabled(deleteLabel, true);

            }

        }
    }

    @Override
    protected void onViewCreatedHook(View contentView) {

    }

    @Override
    protected void onViewReadyHook() {

    }

    @Override
    protected void onResumeHook() {

    }


    public void loadMore() {
        // This call and refreshList need the presenter, so they work only after onCreateView.
        presenter.loadMore();
    }

    public void refreshList() {
        presenter.refresh();
    }


    @Override
    public void onMediaSelected(MediaModel mediaModel) {
        // Selections made in the adapter are forwarded unchanged to the presenter.
        presenter.onMediaSelected(mediaModel);
    }

    @Override
    public int getSpanMode() {
        return 0;
    }

    /**
     * bottomBar and bottomBarLayout look up the same id, so they are the same view, and it starts
     * hidden. The layout from getLayoutId must contain every id used here.
     */
    void bindViews(View layout) {
        loadingView = (ProgressBar) layout.findViewById(R.id.loading);
        noDataTip = (RelativeLayout) layout.findViewById(R.id.x9_media_no_data_tip);
        deleteButton = (ImageButton) layout.findViewById(R.id.ibtn_delete);
        downloadButton = (ImageButton) layout.findViewById(R.id.ibtn_download);
        deleteLabel = (TextView) layout.findViewById(R.id.tv_bottom_delete);
        downloadLabel = (TextView) layout.findViewById(R.id.tv_bottom_download);
        bottomBar = (RelativeLayout) layout.findViewById(R.id.rl_bottom_bar);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycleview);
        downloadLayout = (RelativeLayout) layout.findViewById(R.id.rl_download);
        bottomBarLayout = (RelativeLayout) layout.findViewById(R.id.rl_bottom_bar);

        if (!cameraMode) {
            downloadLayout.setVisibility(View.GONE);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
        }
        bottomBarLayout.setVisibility(View.GONE);
        FontUtils.applyFont(contextRef.get().getAssets(), deleteButton, deleteLabel, downloadLabel);

    }

    abstract int getLayoutId();
}
