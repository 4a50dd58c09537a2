/*
 * Base fragment for a four-column media grid with multi-select and a delete bar. onAttach keeps a
 * weak reference to the host context, which onCreate uses to register a DeleteItemReceiver for the
 * "deleteItemAction" local broadcast. onCreateView then inflates the subclass layout, finds the
 * views, builds the adapter and a LocalMediaSelectController, and wires the delete button. The
 * controller is shared by the adapter (as its body binder) and the receiver (as its listener), so
 * taps and broadcast deletes reach the same selection state. onDestroy releases the controller and
 * adapter and unregisters the receiver.
 */
package app.album;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.util.FontUtils;
import app.util.DensityUtils;

import com.example.album.R;
import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.ui.MediaActivity;

import java.lang.ref.WeakReference;

import app.adapter.MediaGridAdapter;

import app.callback3.MediaSelectListener;
import app.callback3.PlayerEventListener;

import app.decoration.GridSpaceDecoration;

import app.mediaview.LocalMediaSelectController;
import app.mediaview.MediaSelectController;

public abstract class AlbumMediaFragment extends Fragment implements MediaSelectListener {

    protected MediaGridAdapter adapter;
    protected PlayerEventListener listener;
    /**
     * Set in onAttach; onCreate, bindViews and initRecyclerView dereference get() directly, so
     * they depend on the context still being reachable.
     */
    protected  WeakReference<Context> contextRef;
    private DeleteItemReceiver deleteReceiver;
    protected MediaSelectController selectController;
    private ImageButton deleteButton;
    private RelativeLayout bottomLayout;
    private RelativeLayout noDataTip ;
    protected RecyclerView recyclerView;

    /**
     * Needs adapter, recyclerView and listener to exist already. The receiver exists when onCreate
     * ran first, which the null check covers otherwise.
     */
    private void initController() {
        selectController = new LocalMediaSelectController<>(recyclerView, adapter, listener, contextRef.get());
        adapter.setBodyBinder((LocalMediaSelectController) selectController);
        if (deleteReceiver != null) {
            deleteReceiver.setListener(selectController);
        }
    }


    @Override
    public void onSelectAllChanged(boolean isAllSelect) {
        // The flag switches the tip view between VISIBLE and GONE; nothing else changes here.
        if (isAllSelect) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param isEdit 底部编辑栏是否显示
     */
    public void updateBottomState(boolean isEdit, boolean clear) {
        // The bar's visibility always follows isEdit, but the controller's edit state is pushed
        // only when clear is true.
        setBottomBarVisible(isEdit);
        if (clear) {
            selectController.updateEditState(isEdit);
        }
    }

    protected void initRecyclerView() {
        adapter = new MediaGridAdapter(contextRef.get(), false, this);
        // With no live context the grid gets no layout manager; when set, it has 4 columns, and
        // items are spaced 2.5dp converted to pixels.
        if (contextRef.get() != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(contextRef.get(), 4));
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        GridSpaceDecoration itemDecoration = new GridSpaceDecoration(contextRef.get(),
                DensityUtils.dpToPx(2.5f, contextRef.get()), android.R.color.transparent);
        recyclerView.addItemDecoration(itemDecoration);
        // A zero change duration makes item change animations finish at once.
        recyclerView.getItemAnimator().setChangeDuration(0);
        // Runs last because the controller takes the adapter and recyclerView built just above.
        initController();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.contextRef = new WeakReference<>(context);
        if (context instanceof MediaActivity) {
            // The host is cast to PlayerEventListener only when it is a MediaActivity; otherwise
            // listener stays null and is passed to the controller that way.
            this.listener = (PlayerEventListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deleteReceiver =new DeleteItemReceiver();
        IntentFilter inf=new IntentFilter("deleteItemAction");
        // Registered on the application context, and unregistered in onDestroy only while the weak
        // reference still resolves.
        LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext()).registerReceiver(deleteReceiver,inf);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The order matters: bindViews sets recyclerView and deleteButton, which initRecyclerView
        // and bindListeners then use.
        View v = inflater.inflate(getLayoutId(), null);
        bindViews(v);
        initRecyclerView();
        bindListeners();
        return v;
    }

    /**
     * Each subclass supplies the layout, which must contain the four view ids that bindViews looks
     * up.
     */
    abstract int getLayoutId();

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
        if (selectController != null) {
            selectController.release();
        }
        if(contextRef.get()!=null&&deleteReceiver!=null){
            LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext()).unregisterReceiver(deleteReceiver);
        }

        if (adapter != null) {
            adapter.release();
        }
    }

    void bindViews(View root) {
        noDataTip= root.findViewById(R.id.media_no_data_tip);
        deleteButton = root.findViewById(R.id.bottom_delete_ibtn);
        bottomLayout = root.findViewById(R.id.media_select_bottom_rl);
        recyclerView = root.findViewById(R.id.recycleview);
        // The font needs the context's assets, so this fails if the weak reference has already
        // cleared.
        FontUtils.applyFont(contextRef.get().getAssets(),deleteButton);
    }

    public void releaseResources(){
        // Does nothing before onCreateView has built the adapter; otherwise the adapter reloads
        // and then the controller refreshes.
        if(adapter!=null){
            adapter.reload();
            if(selectController!=null){
                selectController.refresh();
            }
        }
    }

    public void setBottomBarVisible(boolean visible) {
        if (visible) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectController != null) {
                    // With nothing selected, a short toast is shown instead of deleting.
                    if (selectController.getSelectedCount() > 0) {
                        selectController.deleteSelected();
                    } else {
                        Toast.makeText(contextRef.get(), R.string.no_select_file, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    public void selectAll() {
        // Valid only after onCreateView, since selectController is created there.
        selectController.selectAll();
    }

    public void cancelSelection() {
        selectController.cancelSelection();
    }


}
