/*
 * Drives the flight log list panel: the list itself, totals of count, time and distance, deleting
 * logs, and syncing playback data. Loading runs on `FlightLogLoader` threads, which report through
 * `uiHandler` with what 0 (files found), 1 (none) and 2 (deletion done). The same handler uses
 * what 3 as a repeating connection check during sync and what 4 to reload after a sync result is
 * confirmed. Syncing is delegated to `PlaybackPresenter`, which calls back into `showSyncConfirm`,
 * `updateSyncProgress`, `showSyncResult` and `showNoDataToast`. `syncResultDialog` is the single
 * result dialog slot: each path creates one only when it is null and sets it back to null on
 * confirm.
 */
package app.flightlog2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base2.ChildrenToggleView;
import app.base2.DialogListener;
import app.base2.RefreshListener;
import app.gallery.FlightLogAdapter;
import app.playback.controller.PlaybackPresenter;
import app.playback.view.ModeListener;
import app.util.HostResolver;
import app.x8.widget.ImuCheckDialog;
import app.x8.widget.PlaybackProgressDialog;
import app.x8.widget.PlaybackSyncDialog;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.WrapContentLinearLayoutManager;
import com.briritor.app.x8s.widget.X8AiAutoPhotoLoadingView;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.network.DownFwService;
import com.briritor.widget.CustomLoadManage;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.service.DownFlightPlaybackService;

import app.event.EventMessage;

import app.bus.EventBus;

import app.blackbox.BlackBoxManager;
import app.blackbox.PlaybackRecord;

public class FlightLogPanel extends ChildrenToggleView implements ModeListener, RefreshListener {


    /**
     * The loader threads write sections, tag and key into this adapter, and the handler reads them
     * back; `startLoad` in the constructor needs it to be set.
     */
    private FlightLogAdapter logAdapter;

    /**
     * Set in `bindView` to the value returned by `inflate`, which with `attachToRoot` true is the
     * passed parent view, not the inflated layout.
     */
    private View rootView4;

    private TextView numberText;

    private TextView timeText;

    private TextView distanceText;

    private ImageView returnButton;

    private ImageView deleteButton;

    private ImageView synButton;

    private TextView emptyText;

    private Button playbackButton;

    /**
     * `listContent` and `infoContent` are shown one at a time; the playback and return buttons
     * swap them.
     */
    private PercentRelativeLayout listContent;

    private PercentRelativeLayout infoContent;

    private ConfirmDialog confirmDialog;

    private PlaybackSyncDialog synConfirmDialog;

    private PlaybackProgressDialog syncProgressDialog;

    private ImuCheckDialog syncResultDialog;

    private X8AiAutoPhotoLoadingView syncLoadingView;

    private final int typeThreeCode = 3;
    private final int typeFourCode = 4;

    private DialogListener panelCallback;
    /**
     * Shared with the presenter through `setRecord`; message 0 writes the playback and file counts
     * into it.
     */
    private PlaybackRecord syncStatus = new PlaybackRecord();
    /**
     * Index picked in the sync dialog; `showSyncResult` uses values 0 to 3 to choose the success
     * text.
     */
    private int syncType;
    /**
     * Set true by loader messages 0, 1 and 2 and by `showSyncFailure`, and set false only when a
     * sync starts. So the connection check can act at most once per sync start.
     */
    private boolean busy;

    private PlaybackPresenter presenter;

    private Handler uiHandler;

    @SuppressLint("HandlerLeak")
    public FlightLogPanel(View view, final CustomLoadManage customLoadManage) {
        super(view);
        presenter = new PlaybackPresenter(view.getContext(),this);
        presenter.setRecord(syncStatus);
        // A no-argument `Handler` binds to the looper of the thread running this constructor, so
        // the panel must be built on a looper thread such as the main thread.
        uiHandler = new Handler() {
            @SuppressLint("SetTextI18n")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message, including the periodic what 3, dismisses the shared loading
                // indicator.
                CustomLoadManage.dismiss();
                switch (msg.what) {
                    case 0:
                        busy = true;
                        emptyText.setVisibility(View.GONE);
                        deleteButton.setEnabled(true);
                        syncStatus.setPlaybackCount(msg.arg1);
                        syncStatus.setFileCount(msg.arg2);
                        // The count shown is the size of the adapter's first section, not
                        // `msg.arg2`.
                        numberText.setText(logAdapter.getFirstSection().getFlightLogs().size() + "");
                        timeText.setText(logAdapter.getKey());
                        distanceText.setText(logAdapter.getTag());
                        logAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        busy = true;
                        emptyText.setVisibility(View.VISIBLE);
                        deleteButton.setEnabled(false);
                        // No files were found, so sections are cleared and the totals are shown as
                        // fixed zero strings.
                        logAdapter.clearSections();
                        numberText.setText("0");
                        timeText.setText("0 s");
                        distanceText.setText("0 m");
                        break;
                    case 2:
                        busy = true;
                        // Deletion finished; the loader goes on to rescan and will send 0 or 1
                        // next.
                        syncLoadingView.stopAnimation();
                        syncLoadingView.setVisibility(View.GONE);
                        break;
                    case 3:
                        showSyncFailure();
                        break;
                    case 4:
                        // `obj` carries the `Boolean` from `showSyncResult`: true reloads with
                        // playback enabled, false without.
                        startLoad((Boolean) msg.obj);
                        break;
                    default:
                        break;
                }

                // Each handled message, what 3 included, queues another what 3 two seconds later.
                // The check therefore repeats until `release` clears the queue, and every further
                // message starts another chain.
                uiHandler.sendEmptyMessageDelayed(3, 2000);

            }
        };

        // The first load is a plain scan with playback disabled.
        startLoad(false);
    }

    private void bindViews(View view) {
        returnButton = (ImageView) view.findViewById(R.id.x8_img_playback_return);
        deleteButton = (ImageView) view.findViewById(R.id.img_delete);
        emptyText = (TextView) view.findViewById(R.id.tv_no_files);

        // Delete stays disabled until a load reports files (message 0) and is disabled again by
        // message 1.
        deleteButton.setEnabled(false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.x8_ryv_flight_log);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(logAdapter);

        playbackButton = (Button) view.findViewById(R.id.x8_btn_playback);
        listContent = (PercentRelativeLayout) view.findViewById(R.id.x8_rl_flight_log_list_content);
        infoContent = (PercentRelativeLayout) view.findViewById(R.id.x8_prl_flight_log_list_info);

        numberText = (TextView) view.findViewById(R.id.x8_tv_playback_number_value);
        timeText = (TextView) view.findViewById(R.id.x8_tv_playback_total_time_value);
        distanceText = (TextView) view.findViewById(R.id.x8_tv_playback_distance_value);

        syncLoadingView = (X8AiAutoPhotoLoadingView) view.findViewById(R.id.x8_view_ai_auto_photo_loading);
        // In this class the loading view is shown only for deletion, hence the delete hint.
        syncLoadingView.setX8TvLoadingHint(getResString(R.string.x8_playback_delete_loading_hint));
        synButton = (ImageView) view.findViewById(R.id.x8_img_playback_syn);
    }

    private void showDeleteDialog(){
        String title = getResString(R.string.x8_playback_delete_title);
        String message = getResString(R.string.x8_playback_delete_messge);
        String hintText = getResString(R.string.x8_playback_delete_hint);
        String cancel = getResString(R.string.x8_setting_fc_loastaction_tips_content_cancel);
        String confirm = getResString(R.string.x8_playback_delete);

        // On confirm, the loading view shows and a deleting loader starts, with the checkbox state
        // as its second flag; message 2 later hides the view.
        confirmDialog = new ConfirmDialog(rootView4.getContext(),title, message, cancel, confirm, hintText, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                syncLoadingView.setVisibility(View.VISIBLE);
                syncLoadingView.playAnimation();
                startRefresh(confirmDialog.checkBox.isChecked());
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(false);
    }

    private void showExitDialog(){
        String title = getResString(R.string.x8_modify_black_box_upload_exit_title);
        String content = getResString(R.string.x8_modify_black_box_upload_exit_content);
        String cancel = getResString(R.string.x8_setting_fc_loastaction_tips_content_cancel);
        String confirm = getResString(R.string.x8_setting_fc_loastaction_tips_content_confirm);
        // Confirming stops the running black box job and closes the panel. `panelCallback` must
        // have been set through `setCallback` before this runs.
        confirmDialog = new ConfirmDialog(rootView4.getContext(),  title, content,cancel, confirm, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                BlackBoxManager.getInstance().cancel();
                rootView4.setVisibility(View.GONE);
                // Clearing the slot lets the next result dialog be created after the panel
                // reopens.
                syncResultDialog = null;
                panelCallback.onCancel();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    /**
     * Reached through the repeating what 3 message. It does nothing while connected or while
     * `busy`, and acts only when the panel is visible.
     */
    private void showSyncFailure()
    {
        if(HostResolver.isConnected()) return;
        if(busy) return;
        if(rootView4.getVisibility() == View.VISIBLE)
        {
            // Set before stopping, so the next two-second check returns early and no second dialog
            // is built.
            busy = true;
            //停止同步
            DownFlightPlaybackService.setDownState(DownFwService.DownState.StopDown);
            //取消同步
            BlackBoxManager.getInstance().cancel();
            // The null check keeps a single result dialog. Its confirm clears the slot, reloads
            // the list and closes any progress dialog left open.
            if (syncResultDialog == null) {
                syncResultDialog = new ImuCheckDialog(rootView4.getContext(), getResString(R.string.x8_playback_syn_failure), getResString(R.string.x8_playback_syn_failure_hint), R.drawable.x8_calibration_fail_icon, new ImuCheckDialog.ImuConfirmListener() {
                    @Override
                    public void onConfirm() {
                        syncResultDialog = null;
                        startLoad(false);
                        if (syncProgressDialog != null) {
                            syncProgressDialog.dismiss();
                        }
                    }
                });
                syncResultDialog.show();
            }
        }
    }

    @Override
    public void initViews() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the list is showing, return goes back to the info view. Otherwise it closes
                // the panel, asking first if a black box job is running.
                if(listContent.getVisibility() == View.VISIBLE)
                {
                    listContent.setVisibility(View.GONE);
                    infoContent.setVisibility(View.VISIBLE);
                    infoContent.animate()
                            .translationYBy(0f)
                            .setDuration(500)
                            .setInterpolator(new BounceInterpolator());
                    returnButton.setImageResource(R.drawable.x8_playback_return);
                }else {
                    if(BlackBoxManager.getInstance().isRunning()){
                       showExitDialog();
                    }else {
                        // Only the direct close path calls `releaseEvents`; closing through
                        // `showExitDialog` does not.
                        logAdapter.releaseEvents();
                        rootView4.setVisibility(View.GONE);
                        syncResultDialog = null;
                        panelCallback.onCancel();
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is refused silently while a black box job is running.
                if(!BlackBoxManager.getInstance().isRunning()) showDeleteDialog();
            }
        });

        playbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listContent.setVisibility(View.VISIBLE);
                listContent.animate()
                        .translationYBy(0f)
                        .setDuration(500)
                        .setInterpolator(new BounceInterpolator());

                infoContent.setVisibility(View.GONE);
                returnButton.setImageResource(R.drawable.x8_playback_close);
            }
        });

        synButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                synConfirmDialog = new PlaybackSyncDialog(rootView4.getContext(),new PlaybackSyncDialog.PlaybackListener() {

                    @Override
                    public void onConfirm() {
                        // Without a connection, the failure dialog is shown and no sync starts;
                        // its confirm only clears the slot.
                        if(!HostResolver.isConnected())
                        {
                            if(syncResultDialog == null)
                            {
                                syncResultDialog = new ImuCheckDialog(rootView4.getContext(),getResString(R.string.x8_playback_syn_failure), getResString(R.string.x8_playback_syn_failure_hint), R.drawable.x8_calibration_fail_icon, new ImuCheckDialog.ImuConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        syncResultDialog = null;
                                    }
                                });
                                syncResultDialog.show();
                            }
                            return;
                        }
                        // The first section can be null when nothing has been loaded, so the
                        // presenter then gets a null list.
                        if(logAdapter.getFirstSection() != null) {
                            presenter.setFlightLogs(logAdapter.getFirstSection().getFlightLogs());
                        }else {
                            presenter.setFlightLogs(null);
                        }
                        // Stored before starting so the delayed result text matches the chosen
                        // type.
                        syncType =  synConfirmDialog.getSelectedIndex();
                        presenter.startSync(synConfirmDialog.getSelectedIndex());
                        // Clearing `busy` arms the two-second connection check for this sync.
                        busy = false;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                synConfirmDialog.show();
                synConfirmDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    public void release() {
        // A null token removes every pending message and callback. That includes the repeating
        // what 3, a queued what 4, and the six-second result runnable.
        uiHandler.removeCallbacksAndMessages(null);
        presenter.release();
        logAdapter.unregisterEvents();
    }

    @Override
    public void showSyncConfirm() {
        syncProgressDialog = new PlaybackProgressDialog(rootView4.getContext(), getResString(R.string.x8_playback_syn_are_title), new PlaybackProgressDialog.PlaybackConfirmListener() {
            @Override
            public void onConfirm() {
                //停止同步
                DownFlightPlaybackService.setDownState(DownFwService.DownState.StopDown);
                //取消同步
                BlackBoxManager.getInstance().cancel();
                if (syncResultDialog == null) {
                    syncResultDialog = new ImuCheckDialog(rootView4.getContext(), getResString(R.string.x8_playback_syn_cancle), getResString(R.string.x8_playback_syn_end_cancle), R.drawable.x8_calibration_fail_icon, new ImuCheckDialog.ImuConfirmListener() {
                        @Override
                        public void onConfirm() {
                            syncResultDialog = null;
                            startLoad(false);
                        }
                    });
                    syncResultDialog.show();
                }
            }
        });
        syncProgressDialog.show();
        syncProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void updateSyncProgress(int value) {
        // Progress that arrives before `showSyncConfirm` has built the dialog is dropped.
        if(syncProgressDialog != null)
        {
            syncProgressDialog.setProgress(value);
        }
    }

    @Override
    public void showNoDataToast() {
        X8ToastUtil.showToast(rootView4.getContext(),getResString( R.string.x8_playback_syn_no_data_hint), 1);
        // No data means no sync follows, so the adapter's event registration is dropped here.
        logAdapter.unregisterEvents();
    }

     @Override
    public void onReset() {
        super.onReset();
        // Makes the root visible again after the close paths hid it.
        rootView4.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isSwipeEnabled() {
        // Refusing the swipe also opens the exit dialog, so each blocked swipe attempt shows it.
        if(BlackBoxManager.getInstance().isRunning())
        {
            showExitDialog();
            return false;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Posts the rename event with false before rescanning.
        EventBus.getInstance().post(new EventMessage<Boolean>("x8_flightlog_rename_file_event_key", false));
        startLoad(false);
    }

    @Override
    public void bindView(View view) {
        rootView4 = LayoutInflater.from(view.getContext()).inflate(R.layout.x8_flight_log_list_layout, (ViewGroup) view, true);
        logAdapter = new FlightLogAdapter(view.getContext(), this);
        bindViews(rootView4);
    }

    private void startRefresh(boolean checked) {
        // `syncOnly` false makes the loader delete the listed logs, and the checkbox state travels
        // in the ascending slot.
        FlightLogLoader fileLoader = new FlightLogLoader(logAdapter, uiHandler, false, checked, false);
        fileLoader.start();
    }

    private void startLoad(boolean playbackEnabled) {
        // Each call starts a new loader thread with `syncOnly` true, so only a scan runs.
        FlightLogLoader fileLoader = new FlightLogLoader(logAdapter, uiHandler, true, false, playbackEnabled);
        fileLoader.start();
    }


    public void setCallback(DialogListener callback) {
        this.panelCallback = callback;
    }

    @Override
    public void showSyncResult(boolean isSuccess) {
        // The result is handled six seconds later, and only if the panel is still visible. The
        // progress dialog and any open result dialog are closed first, so the success or failure
        // dialog always replaces them.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(rootView4 != null && rootView4.getVisibility() == View.VISIBLE)
                {
                    if(syncProgressDialog != null) syncProgressDialog.dismiss();
                    if(syncResultDialog != null) { syncResultDialog.dismiss(); syncResultDialog = null; }
                    if(isSuccess)
                    {
                        String successStr = "";
                        // Types 0 to 2 fill the completion template with a type name, type 3 uses
                        // its own text, and any other value leaves the message empty.
                        switch (syncType) {
                            case 0:
                                successStr = String.format(getResString(R.string.x8_playback_syn_complete_hint), getResString(R.string.x8_playback_syn_type_one));
                                break;
                            case 1:
                                successStr = String.format(getResString(R.string.x8_playback_syn_complete_hint), getResString(R.string.x8_playback_syn_type_two));
                                break;
                            case 2:
                                successStr = String.format(getResString(R.string.x8_playback_syn_complete_hint), getResString(R.string.x8_playback_syn_type_three));
                                break;
                            case 3:
                                successStr = getResString(R.string.x8_playback_syn_complete_hint_all);
                                break;
                        }
                        if(syncResultDialog == null) {
                            syncResultDialog = new ImuCheckDialog(rootView4.getContext(), getResString(R.string.x8_playback_syn_complete), successStr, R.drawable.x8_calibration_success_icon, new ImuCheckDialog.ImuConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    syncResultDialog = null;
                                    Message mesage = new Message();
                                    mesage.what = 4;
                                    mesage.obj = true;
                                    // After 500 ms, message 4 with true reloads the list with
                                    // playback enabled; the failure branch sends false instead.
                                    uiHandler.sendMessageDelayed(mesage, 500);
                                }
                            });
                        }
                    }else {
                        if(syncResultDialog == null) {
                            syncResultDialog = new ImuCheckDialog(rootView4.getContext(), getResString(R.string.x8_playback_syn_failure), getResString(R.string.x8_playback_syn_failure_hint_one), R.drawable.x8_calibration_fail_icon, new ImuCheckDialog.ImuConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    syncResultDialog = null;
                                    Message mesage = new Message();
                                    mesage.what = 4;
                                    mesage.obj = false;
                                    uiHandler.sendMessageDelayed( mesage, 500);
                                }
                            });
                        }
                    }
                    // Both branches above leave the slot non-null, and `show` runs only when the
                    // dialog is not already showing.
                    if(!syncResultDialog.isShowing()) syncResultDialog.show();
                }
            }
        },6000);
    }

    @Override
    public String getResString(int id) {
        // Reads strings through `rootView4`, so calling this before `bindView` has set it fails.
        return rootView4.getContext().getString(id);
    }

}
