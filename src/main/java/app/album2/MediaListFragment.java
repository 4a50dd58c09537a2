/*
 * Shows a four-column grid of media items with a bottom bar for delete and, in camera mode only,
 * download. All data work goes to a MediaPresenter. onAttach keeps a weak context and, when the
 * host is X8MediaActivity, the player listener. onCreate registers the delete receiver and fixes
 * cameraMode from the subclass. onCreateView binds the views, builds the adapter and layout,
 * creates the presenter and then wires the button clicks. The adapter and the delete receiver
 * share that one presenter, and selection events come back through MediaSelectListener.
 */
package app.album2;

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

import app.util.DensityUtils;
import app.util.FontUtils;

import base.BaseFragment;
import decoration.SpacingItemDecoration;

import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.album.x8s.X8MediaActivity;
import com.briritor.app.x8s21.ui.presenter.X8CameraFragmentPrensenter;
import com.briritor.app.x8s21.ui.presenter.X8LocalFragmentPresenter;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.widget.X8ToastUtil;

import app.adapter.MediaAdapter;
import app.callback3.MediaSelectListener;
import app.callback3.PlayerEventListener;

import java.lang.ref.WeakReference;

/**
 * Subclasses pick the mode through isCameraMode and the layout through getLayoutId, and that
 * layout must contain every id that bindViews looks up.
 */
public abstract class MediaListFragment extends BaseFragment implements MediaSelectListener {
    /**
     * Set in onAttach; because the reference is weak, get() can return null once the context has
     * been collected.
     */
    protected WeakReference<Context> contextRef;// Activity引用
    protected RecyclerView recyclerView;
    protected MediaAdapter<MediaModel> adapter;
    protected RelativeLayout bottomBar;// 底部删除及下载栏
    private ProgressBar loadingView;
    protected ImageButton deleteButton;
    protected ImageButton downloadButton;
    private DeleteItemReceiver deleteReceiver;

    /**
     * Read once from isCameraMode() in onCreate, before any view exists. It selects the presenter
     * class, the delete action and whether the download controls are shown and enabled.
     */
    private boolean cameraMode;
    private RelativeLayout noDataTip;
    private RelativeLayout downloadLayout;
    private RelativeLayout bottomBarLayout;
    protected TextView deleteLabel;

    // View:
    protected TextView downloadLabel;
    /**
     * Set in onAttach only when the host is X8MediaActivity and cleared in onDestroy; it is handed
     * to the presenter and told the mode in onCreateView.
     */
    protected PlayerEventListener listener;

    // Presenter:
    protected MediaPresenter presenter;

    /**
     * Needs the presenter, so it only works after onCreateView has run initPresenter.
     */
    public void onCancelRequest() {
        this.presenter.cancelRequest();
    }

    /**
     * Must run after the adapter and recyclerView exist, which is why initRecycler calls it last.
     * Giving the adapter and the delete receiver the same presenter lets item actions and
     * broadcast deletes act on one selection state.
     */
    private void initPresenter() {
        if (this.cameraMode) {
            this.presenter = new X8CameraFragmentPrensenter<>(this.recyclerView, this.adapter, this.listener, this.contextRef.get());
        } else {
            this.presenter = new X8LocalFragmentPresenter<>(this.recyclerView, this.adapter, this.listener, this.contextRef.get());
        }
        this.adapter.setPresenter(this.presenter);
        // The receiver is created in onCreate, which runs before onCreateView, so normally it is
        // already present here.
        if (this.deleteReceiver != null) {
            this.deleteReceiver.setListener(this.presenter);
        }
    }

    private void bindClickListeners() {
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens only after confirmation: the right button deletes, and the left
                // button just closes the dialog.
                new DoubleButtonDialog(MediaListFragment.this.contextRef.get(), MediaListFragment.this.getString(R.string.x8_album_warn_tip), MediaListFragment.this.getString(R.string.album_dialog_delete_title), MediaListFragment.this.getString(R.string.media_delete), new DoubleButtonDialog.ButtonListener() {
                    @Override
                    public void onRightClick() {
                        // In camera mode files are deleted on the remote device; otherwise local
                        // files are deleted.
                        if (MediaListFragment.this.cameraMode) {
                            MediaListFragment.this.presenter.deleteCameraFiles();
                        } else {
                            MediaListFragment.this.presenter.deleteLocalFiles();
                        }
                    }

                    @Override
                    public void onLeftClick() {
                    }
                }).show();
            }
        });
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives before the presenter exists is ignored. With no selection a
                // short toast is shown instead (0 is Toast.LENGTH_SHORT).
                if (MediaListFragment.this.presenter != null) {
                    if (MediaListFragment.this.presenter.getSelectedCount() > 0) {
                        MediaListFragment.this.presenter.downloadSelected();
                    } else {
                        Toast.makeText(MediaListFragment.this.contextRef.get(), R.string.no_select_file, 0).show();
                    }
                }
            }
        });
    }

    /**
     * Clears the adapter's items first and then the presenter's state. Nothing happens if
     * onCreateView has not yet built the adapter.
     */
    public void resetAdapter() {
        if (this.adapter != null) {
            this.adapter.clearData();
            if (this.presenter != null) {
                this.presenter.reset();
            }
        }
    }

    /**
     * With a count of 0 in camera mode, all four controls are disabled. In local mode only the
     * delete controls change, because bindViews hides the download layout. Any non-zero count,
     * negative ones included, enables the controls.
     */
    public void updateButtonsState(int selectSum) {
        if (selectSum == 0) {
            if (this.cameraMode) {
                setViewEnabled(this.deleteButton, false);
                setViewEnabled(this.deleteLabel, false);
                setViewEnabled(this.downloadButton, false);
                setViewEnabled(this.downloadLabel, false);
                return;
            }
            setViewEnabled(this.deleteButton, false);
            setViewEnabled(this.deleteLabel, false);
        } else if (this.cameraMode) {
            setViewEnabled(this.deleteButton, true);
            setViewEnabled(this.deleteLabel, true);
            setViewEnabled(this.downloadButton, true);
            setViewEnabled(this.downloadLabel, true);
        } else {
            setViewEnabled(this.deleteButton, true);
            setViewEnabled(this.deleteLabel, true);
        }
    }

    /**
     * Disabled views are dimmed to 30% opacity and enabled views are restored to full opacity, so
     * state is visible as well as enforced.
     */
    protected void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Reads presenter.selectedList, so the presenter must exist. Showing the bar with nothing
     * selected disables both buttons but leaves their labels as they are; hiding uses GONE, so the
     * bar takes no space.
     */
    public void setBottomBarVisible(boolean visible) {
        if (visible) {
            if (this.presenter.selectedList.size() <= 0) {
                setViewEnabled(this.downloadButton, false);
                setViewEnabled(this.deleteButton, false);
            }
            this.bottomBar.setVisibility(View.VISIBLE);
            return;
        }
        this.bottomBar.setVisibility(View.GONE);
    }

    /**
     * Looks up both the context and the string through contextRef, so the context must still be
     * reachable.
     */
    public void showLoadFailure() {
        X8ToastUtil.showToast(this.contextRef.get(), this.contextRef.get().getString(R.string.x8_camera_loaddata_failure), 0);
    }

    public void showNoFileWarning() {
        X8ToastUtil.showToast(this.contextRef.get(), this.contextRef.get().getString(R.string.x8_album_no_file), 0);
    }

    /**
     * The loading view exists only after bindViews, so calls made before onCreateView are ignored.
     */
    public void setLoading(boolean loading) {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onMediaSelected(MediaModel item) {
        this.presenter.selectItem(item);
    }

    /**
     * true shows the no-data tip, but only while the loading spinner is not visible. false hides
     * both the spinner and the tip.
     */
    @Override
    public void onSelectAllChanged(boolean selectAll) {
        if (this.noDataTip != null) {
            if (selectAll) {
                if (this.loadingView.getVisibility() != View.VISIBLE) {
                    this.noDataTip.setVisibility(View.VISIBLE);
                }
                return;
            }
            this.loadingView.setVisibility(View.GONE);
            this.noDataTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the context before onCreate and onCreateView, which both dereference contextRef.
        this.contextRef = new WeakReference<>(context);
        if (context instanceof X8MediaActivity) {
            this.listener = (PlayerEventListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deleteReceiver = new DeleteItemReceiver();
        IntentFilter filter = new IntentFilter("deleteItemAction");
        // Registered on the application context's LocalBroadcastManager; onDestroy unregisters
        // through the same application context.
        LocalBroadcastManager.getInstance(this.contextRef.get().getApplicationContext()).registerReceiver(this.deleteReceiver, filter);
        this.cameraMode = isCameraMode();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against
        // container.
        View v = inflater.inflate(getLayoutId(), null);
        // Order matters: views are bound before initRecycler uses recyclerView and the buttons,
        // and initRecycler creates the presenter that the click handlers later call.
        bindViews(v);
        initRecycler();
        bindClickListeners();
        // Tells the host activity whether this list is in camera mode.
        this.listener.onFullscreenChanged(this.cameraMode);
        return v;
    }

    public void pauseLoading() {
        this.presenter.pauseLoading();
    }

    /**
     * Clears the listener, releases the presenter, unregisters the receiver only while the context
     * is reachable, and then releases the adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.listener = null;
        if (this.presenter != null) {
            this.presenter.release();
        }
        if (!(this.contextRef.get() == null || this.deleteReceiver == null)) {
            LocalBroadcastManager.getInstance(this.contextRef.get().getApplicationContext()).unregisterReceiver(this.deleteReceiver);
        }
        if (this.adapter != null) {
            this.adapter.release();
        }
    }

    /**
     * The first flag drives bar visibility. The second flag also copies that value into the
     * presenter's edit mode, so (true, false) shows the bar without entering edit mode.
     */
    public void setLoadState(boolean loading, boolean loadFileFallThrough) {
        setBottomBarVisible(loading);
        if (loadFileFallThrough) {
            this.presenter.setEditMode(loading);
        }
    }

    /**
     * Both buttons start disabled because nothing is selected yet. Turning off change animations
     * and setting their duration to 0 makes item refreshes such as selection toggles redraw in
     * place instead of cross-fading. Overscroll mode 2 is View.OVER_SCROLL_NEVER, and the
     * decoration adds 2.5 dp spacing between cells.
     */
    protected void initRecycler() {
        setViewEnabled(this.deleteButton, false);
        setViewEnabled(this.downloadButton, false);
        this.adapter = new MediaAdapter<>(this.contextRef.get(), this.cameraMode, this);
        // The grid layout manager is installed only while the context is reachable.
        if (this.contextRef.get() != null) {
            this.recyclerView.setLayoutManager(new SafeGridLayoutManager(this.contextRef.get(), 4));
        }
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setOverScrollMode(2);
        SpacingItemDecoration dividerItemDecoration = new SpacingItemDecoration(this.contextRef.get(), DensityUtils.dp2px(2.5f, this.contextRef.get()), android.R.color.transparent);
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        this.recyclerView.getItemAnimator().setChangeDuration(0L);
        initPresenter();
    }

    /**
     * Returns false until the presenter exists.
     */
    public boolean isEditMode() {
        if (this.presenter == null) {
            return false;
        }
        return this.presenter.isEditMode();
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    protected void onViewCreated(View view) {
    }

    @Override
    protected void onDataEmpty() {
    }

    /**
     * Read once in onCreate and cached in cameraMode.
     */
    abstract boolean isCameraMode();

    abstract int getLayoutId();

    /**
     * Both bottomBar and bottomBarLayout refer to the same rl_bottom_bar view, which starts hidden
     * (8 is View.GONE). The download layout is visible only in camera mode, and the font is
     * applied to the delete button and both labels.
     */
    void bindViews(View view) {
        this.loadingView = (ProgressBar) view.findViewById(R.id.loading);
        this.noDataTip = (RelativeLayout) view.findViewById(R.id.x9_media_no_data_tip);
        this.deleteButton = (ImageButton) view.findViewById(R.id.ibtn_delete);
        this.downloadButton = (ImageButton) view.findViewById(R.id.ibtn_download);
        this.deleteLabel = (TextView) view.findViewById(R.id.tv_bottom_delete);
        this.downloadLabel = (TextView) view.findViewById(R.id.tv_bottom_download);
        this.bottomBar = (RelativeLayout) view.findViewById(R.id.rl_bottom_bar);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        this.downloadLayout = (RelativeLayout) view.findViewById(R.id.rl_download);
        this.bottomBarLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom_bar);
        if (this.cameraMode) {
            this.downloadLayout.setVisibility(View.VISIBLE);
        } else {
            this.downloadLayout.setVisibility(View.GONE);
        }
        this.bottomBarLayout.setVisibility(8);
        FontUtils.applyFont(this.contextRef.get().getAssets(), this.deleteButton, this.deleteLabel, this.downloadLabel);
    }

    /**
     * Treats a visible spinner as loading; before views are bound it reports false.
     */
    public boolean isLoading() {
        if (this.loadingView == null) {
            return false;
        }
        if (this.loadingView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Swallows IndexOutOfBoundsException from a layout pass, such as RecyclerView's inconsistency
     * errors when adapter data changes without matching notifications. The pass is then skipped
     * and a stack trace is printed.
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

}
