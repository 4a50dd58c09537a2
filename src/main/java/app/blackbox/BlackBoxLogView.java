/*
 * Drives the flight log list screen. It inflates its layout into the parent, wires the back,
 * delete and upload buttons, and registers itself with the BlackBoxManager singleton as item and
 * progress listener. It then starts a loader thread. Loader results return through messageHandler,
 * which toggles buttons and stores counts in playbackRecord. Upload callbacks refresh single rows
 * and recompute the upload state that sets the toggle button's label and what its click does.
 * Leaving goes through callback.onExit, with a confirm dialog first while uploads run.
 */
package app.blackbox;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gallery.BlackBoxAdapter;
import app.model4.BlackBoxFileItem;
import app.util.HostResolver;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s21.widget.ConfirmDialog;
import com.briritor.host.HostConstants;
import com.briritor.widget.X8ToastUtil;

import app.upload.BlackBoxItem;
import app.upload.ItemOperationListener;
import app.upload.UploadProgressListener;

public class BlackBoxLogView  implements ItemOperationListener , UploadProgressListener {
    private View rootView;
    private BlackBoxAdapter adapter;
    /**
     * Holds the uploaded and total counts from the loader and the upload state: 0 means start-all,
     * 1 means stop, 2 means all uploaded, as set in onUploadStateChanged.
     */
    private PlaybackRecord playbackRecord = new PlaybackRecord();
    private BlackBoxCallback callback;
    private ImageView backButton, deleteButton;
    private TextView noFilesText;
    private Button uploadToggleButton;
    private RelativeLayout loadingLayout;

    public BlackBoxLogView(View parentView, BlackBoxCallback callback){
        LayoutInflater layoutInflater = LayoutInflater.from(parentView.getContext());
        this.callback = callback;
        // With attachToRoot true, inflate returns the parent itself, so rootView is parentView and
        // every later lookup searches the whole parent.
        rootView = layoutInflater.inflate(R.layout.x8_black_box_log_layout, (ViewGroup) parentView, true);
        // The adapter must exist before bindViews attaches it to the list. loadLogs runs last
        // because its messages touch views that bindViews looks up.
        adapter = new BlackBoxAdapter(parentView.getContext());
        bindViews(rootView);
        bindListeners();
        loadLogs();
    }

    private void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While an upload runs, back only asks for confirmation. Otherwise both listeners
                // are unset on the singleton so it stops calling this view after exit.
                if(BlackBoxManager.getInstance().isUploading()){
                    showUploadExitDialog();
                }else {
                    BlackBoxManager.getInstance().setItemOperationListener(null);
                    BlackBoxManager.getInstance().setUploadProgressListener(null);
                    callback.onExit();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting is ignored while any upload is in progress.
                if(!BlackBoxManager.getInstance().isUploading()){
                    showDeleteDialog();
                }
            }
        });
        uploadToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection, a toast is shown and the upload state is left
                // untouched.
                if(!HostResolver.isNetworkConnected()){
                    X8ToastUtil.showToast(rootView.getContext(), getResString(R.string.x8_fds_connect_internet), 0);
                    return;
                }
                int uploadState = playbackRecord.getUploadState();
                // In state 0 a non-null, non-empty user id is required before refreshPositions is
                // called. State 1 stops all uploads, and state 2 does nothing.
                if (uploadState == 0) {
                    if (HostConstants.getUserDetail().getFimiId() == null || HostConstants.getUserDetail().getFimiId().equals("")) {
                        X8ToastUtil.showToast(rootView.getContext(), getResString(R.string.x8_fds_login_tip), 0);
                    } else {
                        adapter.refreshPositions();
                    }

                } else if (uploadState == 1) {
                    BlackBoxManager.getInstance().stopAllUploads();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Registering here means upload callbacks can arrive as soon as construction ends, even
        // before the first load finishes.
        BlackBoxManager.getInstance().setItemOperationListener(this);
        BlackBoxManager.getInstance().setUploadProgressListener(this);

    }


    private void bindViews(View parentView){
        backButton = parentView.findViewById(R.id.img_return);
        deleteButton = parentView.findViewById(R.id.img_delete);
        uploadToggleButton = parentView.findViewById(R.id.btn_upload_toggle);
        noFilesText =  parentView.findViewById(R.id.tv_no_files);
        loadingLayout = parentView.findViewById(R.id.x8_progress_loading);

        // Both buttons stay disabled until message 0 reports that logs were loaded.
        deleteButton.setEnabled(false);
        uploadToggleButton.setEnabled(false);

        RecyclerView recyclerView = parentView.findViewById(R.id.ryv_black_box);
        recyclerView.setLayoutManager(new LinearLayoutManager(parentView.getContext()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view. The
     * loader thread posts and sends here, so all view work runs on that thread.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The loading overlay is hidden on every message, whatever its code.
            loadingLayout.setVisibility(View.GONE);
            // 0: logs loaded, 1: no logs found, 2: logs deleted
            switch (msg.what)
            {
                case 0:
                    deleteButton.setEnabled(true);
                    uploadToggleButton.setEnabled(true);
                    // The loader's posted runnable has already added the sections, so one full
                    // refresh shows them. The counts from arg1 and arg2 seed playbackRecord.
                    adapter.notifyDataSetChanged();
                    playbackRecord.setUploadedCount(msg.arg1);
                    playbackRecord.setTotalCount(msg.arg2);
                    break;
                case 1:
                    noFilesText.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(false);
                    uploadToggleButton.setEnabled(false);
                    break;
                case 2:
                    noFilesText.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(false);
                    uploadToggleButton.setEnabled(false);
                    // Sent before the reload's own result, so the list is emptied and then
                    // followed by message 0 or 1 from the reload.
                    adapter.clearSections();
                    break;
                default:
                    break;
            }


        }
    };

    @Override
    public void onItemUploadDone(BlackBoxItem item) {
        // Only a finished upload raises the uploaded count. Done, paused and cancelled items are
        // all released and have their single row refreshed by its stored position.
        playbackRecord.increaseUploaded();
        BlackBoxManager.getInstance().releaseItem(item);
        BlackBoxFileItem fileItem = (BlackBoxFileItem) item;
        adapter.notifyItemChanged(fileItem.getItemPostion());
    }

    @Override
    public void onItemUploadPaused(BlackBoxItem item) {
        BlackBoxManager.getInstance().releaseItem(item);
        BlackBoxFileItem fileItem = (BlackBoxFileItem) item;
        adapter.notifyItemChanged(fileItem.getItemPostion());
    }

    @Override
    public void onItemUploadCancelled(BlackBoxItem item) {
        BlackBoxManager.getInstance().releaseItem(item);
        BlackBoxFileItem fileItem = (BlackBoxFileItem) item;
        adapter.notifyItemChanged(fileItem.getItemPostion());
    }

    @Override
    public void onUploadStateChanged(int count) {
        // count is compared with the number not yet uploaded. With 10 total and 4 uploaded, 6
        // remain: count 6 gives state 1 and the stop label, and count 3 gives state 0 and
        // start-all. count 0 gives state 2 only when nothing remains.
        if (playbackRecord.getTotalCount() - playbackRecord.getUploadedCount() == count) {
            if (count == 0) {
                playbackRecord.setUploadState(2);
                uploadToggleButton.setText(getResString(R.string.x8_modify_black_box_upload_all));
            } else {
                playbackRecord.setUploadState(1);
                uploadToggleButton.setText(getResString(R.string.x8_modify_black_box_upload_stop));
            }
        } else {
            playbackRecord.setUploadState(0);
            uploadToggleButton.setText(getResString(R.string.x8_modify_black_box_upload_start_all));
        }
        // Delete is enabled only when count is 0.
        if (count != 0) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
        }

    }

    @Override
    public void onItemProgress(BlackBoxItem item, int progress) {
        BlackBoxFileItem fileItem = (BlackBoxFileItem) item;
        adapter.notifyItemChanged(fileItem.getItemPostion());
    }

    /**
     * loadOnly false makes the loader clear the logs, send message 2 and then reload.
     */
    public void deleteLogs() {
        (new BlackBoxLogLoader(adapter, messageHandler, false)).start();
    }

    public void loadLogs() {
        (new BlackBoxLogLoader(adapter, messageHandler, true)).start();
    }

    public String getResString(int id) {
        return rootView.getContext().getString(id);
    }

    public void showDeleteDialog() {
        String msgTitle = this.getResString(R.string.x8_modify_black_box_delete_title);
        String msgContent = this.getResString(R.string.x8_modify_black_box_delete_content);
        String tipLeft = this.getResString(R.string.x8_setting_fc_loastaction_tips_content_cancel);
        String tipRight = this.getResString(R.string.x8_setting_fc_loastaction_tips_content_confirm);
        ConfirmDialog dialog = new ConfirmDialog(rootView.getContext(), msgTitle, msgContent, tipLeft, tipRight, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                    BlackBoxLogView.this.deleteLogs();
            }
        });
        dialog.show();
    }

    public void showUploadExitDialog() {
        String msgTitle = this.getResString(R.string.x8_modify_black_box_upload_exit_title);
        String msgContent = this.getResString(R.string.x8_modify_black_box_upload_exit_content);
        String tipLeft = this.getResString(R.string.x8_setting_fc_loastaction_tips_content_cancel);
        String tipRight = this.getResString(R.string.x8_setting_fc_loastaction_tips_content_confirm);
        ConfirmDialog dialog = new ConfirmDialog(rootView.getContext(), msgTitle, msgContent, tipLeft, tipRight, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                BlackBoxManager.getInstance().stopAllUploads();
                callback.onExit();
            }
        });
        dialog.show();
    }

    /**
     * Returns false and shows the exit dialog while uploading. Exiting then happens only through
     * that dialog's confirm.
     */
    public boolean canExit(){
        if (BlackBoxManager.getInstance().isUploading()) {
            showUploadExitDialog();
            return false;
        }
        return true;
    }

}
