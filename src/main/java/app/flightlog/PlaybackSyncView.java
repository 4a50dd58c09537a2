/*
 * Shows the flight-log list screen and drives syncing and deleting of logs, reacting to a
 * presenter through the PlaybackSyncListener callbacks. Work funnels through one Handler created
 * in the constructor. List loads and deletes run as FlightLogLoader objects that are given that
 * handler. Message codes 0 to 2 apply an outcome to the labels and adapter, code 4 reloads the
 * list, and code 3 is a network check. Each handled message re-posts code 3 two seconds later, so
 * once any message arrives the check repeats until reset clears the queue. bindView must run
 * before the other view methods, because it creates the container, adapter and widget fields they
 * use.
 */
package app.flightlog;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.ImuResultDialog;
import app.dialog.PlaybackSyncDialog;
import app.dialog.ProgressDialog;

import app.util.HostResolver;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.WrapContentLinearLayoutManager;
import com.briritor.app.x8s21.widget.X8AiAutoPhotoLoadingView;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.network.DownFwService;
import com.briritor.widget.CustomLoadManage;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.service.DownFlightPlaybackService;

import app.flow.ClosableCallback;
import app.flow.CloseableCallback;
import app.flow.GroupedControlView;

import app.playback.view.PlaybackSyncListener;

import app.adapter.FlightLogAdapter;

import app.playback.controller.PlaybackPresenter;

import app.blackbox.PlaybackRecord;
import app.blackbox.BlackBoxManager;
import org.greenrobot.eventbus.EventBus;
import app.event.EventMessage;

/**
 * Serves as the presenter's listener for progress, no-data and completion events, and reports
 * closing of the screen to the CloseableCallback given through setCallback.
 */
public class PlaybackSyncView extends GroupedControlView implements PlaybackSyncListener, ClosableCallback {

    private View container;
    private X8AiAutoPhotoLoadingView aiLoadingView;

    private ImageView backButton;
    private ImageView deleteButton;
    private ImageView synButton;
    private TextView noFilesText;

    private TextView numberText;
    private TextView totalTimeText;
    private TextView distanceText;
    private PercentRelativeLayout infoLayout;
    private PercentRelativeLayout listContent;
    private Button playbackButton;

    /**
     * This instance is passed to the presenter in the constructor, and message code 0 later writes
     * its total time and distance.
     */
    private PlaybackRecord playbackRecord = new PlaybackRecord();
    private ProgressDialog syncProgressDialog;
    private ImuResultDialog syncResultDialog;
    private FlightLogAdapter adapter;
    /**
     * Shared by the delete dialog and the upload-exit dialog, so it holds whichever was created
     * last; the delete confirm reads the checkbox through this field.
     */
    private DoubleButtonDialog deleteDialog;
    private PlaybackSyncDialog syncConfirmDialog;
    private PlaybackPresenter presenter;
    private CloseableCallback playbackCallback;
    /**
     * Index picked in the sync confirm dialog; onSyncComplete maps 0 to 3 to the wording of the
     * success message.
     */
    private int syncType;
    /**
     * False from a confirmed sync until a handler case 0 to 2 runs or the failure check fires;
     * while false, the code 3 check may report a failure.
     */
    private boolean syncSettled;

    /**
     * Codes 3 and 4 are placed after 0 to 2, which the handler already uses for list results.
     */
    private final int failureMessage = 3;
    private final int completeMessage = 4;
    /**
     * Receives list-loader results, the recurring failure check and the delayed completion work,
     * so clearing it in reset stops all of them at once.
     */
    private Handler handler;

    @SuppressLint("HandlerLeak")
    public PlaybackSyncView(View rootView, CustomLoadManage customLoadManage) {
        super(rootView);

        // The presenter gets this view as its listener, so its sync events come back through
        // showSyncConfirm, updateSyncProgress, showNoData and onSyncComplete.
        presenter = new PlaybackPresenter(rootView.getContext(), this);
        presenter.setPlaybackRecord(playbackRecord);
        // The no-argument Handler binds to the Looper of the constructing thread, so these
        // messages and the delayed runnables run on that thread.
        handler = new Handler() {
            @SuppressLint("SetTextI18n")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The global loading indicator is dismissed first for every code, whether or not a
                // case below matches.
                CustomLoadManage.dismiss();
                switch (msg.what) {
                    // Code 0 means logs exist: arg1 becomes the total time and arg2 the total
                    // distance. The count label shows the size of the root section's file list, so
                    // 5 files show "5".
                    case 0:
                        syncSettled = true;
                        noFilesText.setVisibility(View.GONE);
                        deleteButton.setEnabled(true);

                        playbackRecord.setTotalTime(msg.arg1);
                        playbackRecord.setTotalDistance(msg.arg2);

                        numberText.setText("" + adapter.getRootSection().getLogFiles().size());
                        totalTimeText.setText(adapter.getSelectedDate());
                        distanceText.setText(adapter.getSelectedName());
                        adapter.notifyDataSetChanged();
                        break;
                    // Code 1 is the empty state: it shows the no-files text, disables delete,
                    // clears the adapter and writes zeros into the three labels.
                    case 1:
                        syncSettled = true;
                        noFilesText.setVisibility(View.VISIBLE);
                        deleteButton.setEnabled(false);
                        adapter.clear();
                        numberText.setText("0");
                        totalTimeText.setText("0 s");
                        distanceText.setText("0 m");
                        break;
                    // Code 2 ends the loading animation that the delete confirm starts.
                    case 2:
                        syncSettled = true;
                        aiLoadingView.stopAnimation();
                        aiLoadingView.setVisibility(View.GONE);
                        break;

                    case failureMessage:
                        showSyncFailure();
                        break;
                    // msg.obj must be a Boolean; the success dialog sends true, so the reload
                    // clears the cache, and the failure dialog sends false.
                    case completeMessage:
                        refreshList((Boolean) msg.obj);
                        break;
                }
                // Every handled message schedules another sync state check two seconds later
                handler.sendEmptyMessageDelayed(failureMessage, 2000);
            }

        };
        // A list load starts as soon as the view is built.
        refreshList(false);
    }

    /**
     * Called from bindView after the adapter exists; it stores the widget references that the
     * public initViews and the handler use.
     */
    private void initViews(View view) {
        backButton = view.findViewById(R.id.x8_img_playback_return);
        deleteButton = view.findViewById(R.id.img_delete);
        noFilesText = view.findViewById(R.id.tv_no_files);
        // Delete stays disabled until message code 0 reports that logs exist.
        deleteButton.setEnabled(false);
        RecyclerView recyclerView = view.findViewById(R.id.x8_ryv_flight_log);
        // The next line casts the item animator to SimpleItemAnimator and turns off change
        // animations, so notifyDataSetChanged in code 0 redraws rows without a cross-fade.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(view.getContext(), WrapContentLinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        playbackButton = view.findViewById(R.id.x8_btn_playback);
        listContent = view.findViewById(R.id.x8_rl_flight_log_list_content);
        infoLayout = view.findViewById(R.id.x8_prl_flight_log_list_info);

        numberText = view.findViewById(R.id.x8_tv_playback_number_value);
        totalTimeText = view.findViewById(R.id.x8_tv_playback_total_time_value);
        distanceText = view.findViewById(R.id.x8_tv_playback_distance_value);


        aiLoadingView = view.findViewById(R.id.x8_view_ai_auto_photo_loading);
        // The loading view is shown only from the delete confirm, so it carries the delete hint.
        aiLoadingView.setX8TvLoadingHint(getStringById(R.string.x8_playback_delete_loading_hint));
        synButton = view.findViewById(R.id.x8_img_playback_syn);
    }

    /**
     * Wires the click handlers; relies on the fields set by initViews(View), so it has to run
     * after bindView.
     */
    @Override
    public void initViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back works in two steps: from the open list it returns to the info panel, and
                // only from the info panel does it leave the screen.
                if (listContent.getVisibility() == View.VISIBLE) {
                    listContent.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    infoLayout.animate().translationYBy(0f).setDuration(500).setInterpolator(new BounceInterpolator());
                    backButton.setImageResource(R.drawable.x8_playback_return);
                } else {
                    // While a black-box upload runs, leaving goes through the exit dialog instead.
                    if (BlackBoxManager.getInstance().isUploading()) {
                        showExitDialog();
                    } else {
                        // Leaving detaches the adapter, hides the screen and drops the
                        // result-dialog reference so that a later visit can show a new one.
                        // playbackCallback must have been set.
                        adapter.detachEventBus();
                        container.setVisibility(View.GONE);
                        syncResultDialog=null;
                        playbackCallback.onSecondary();
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is ignored while an upload is in progress.
                if (BlackBoxManager.getInstance().isUploading()) {
                    return;
                }
                showDeleteDialog();
            }
        });

        playbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listContent.setVisibility(View.VISIBLE);
                listContent.animate().translationYBy(0f).setDuration(500).setInterpolator(new BounceInterpolator());
                infoLayout.setVisibility(View.GONE);
                backButton.setImageResource(R.drawable.x8_playback_close);
            }
        });

        synButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                syncConfirmDialog = new PlaybackSyncDialog(container.getContext(), new PlaybackSyncDialog.SyncListener() {
                    @Override
                    public void onConfirm() {
                        // When offline a failure dialog is shown only if none is already up; its
                        // confirm clears the field so that a later tap can show it again.
                        if (!HostResolver.isNetworkConnected()) {
                            if (syncResultDialog == null) {
                                syncResultDialog = new ImuResultDialog(container.getContext(), getStringById(R.string.x8_playback_syn_failure), getStringById(R.string.x8_playback_syn_failure_hint), R.drawable.x8_calibration_fail_icon, new ImuResultDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        syncResultDialog = null;
                                    }
                                });
                                syncResultDialog.show();
                            }
                            return;
                        }
                        // Before any load the root section can be null, and the presenter then
                        // gets null local files.
                        if (adapter.getRootSection() != null) {
                            presenter.setLocalFiles(adapter.getRootSection().getLogFiles());
                        } else {
                            presenter.setLocalFiles(null);
                        }
                        // syncType is stored before the sync starts so that onSyncComplete can
                        // word its message.
                        syncType = syncConfirmDialog.getSelectedIndex();
                        presenter.syncFiles(syncConfirmDialog.getSelectedIndex());
                        // Clearing syncSettled lets the recurring code 3 check report a lost
                        // connection for this sync.
                        syncSettled = false;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                syncConfirmDialog.show();
                syncConfirmDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    private void showDeleteDialog() {
        String title = getStringById(R.string.x8_playback_delete_title);
        String content = getStringById(R.string.x8_playback_delete_messge);
        String hint = getStringById(R.string.x8_playback_delete_hint);
        String left = getStringById(R.string.x8_setting_fc_loastaction_tips_content_cancel);
        String right = getStringById(R.string.x8_playback_delete);

        deleteDialog = new DoubleButtonDialog(container.getContext(), title, content, left, right, hint, new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // The loading view stays up until handler code 2 hides it.
                aiLoadingView.setVisibility(View.VISIBLE);
                aiLoadingView.togglePlayPause();
                // The state of the dialog's checkbox is passed to the loader as its isWrite flag.
                startSync(deleteDialog.checkBox.isChecked());
            }
        });

        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Reuses the deleteDialog field; confirming stops the upload and then closes the screen in the
     * same way as the back button.
     */
    private void showExitDialog() {
        String title = getStringById(R.string.x8_modify_black_box_upload_exit_title);
        String content = getStringById(R.string.x8_modify_black_box_upload_exit_content);
        String left = getStringById(R.string.x8_setting_fc_loastaction_tips_content_cancel);
        String right = getStringById(R.string.x8_setting_fc_loastaction_tips_content_confirm);

        deleteDialog = new DoubleButtonDialog(container.getContext(), title, content, left, right, new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                BlackBoxManager.getInstance().stopUpload();
                container.setVisibility(View.GONE);
                syncResultDialog=null;
                playbackCallback.onSecondary();
            }
        });

        deleteDialog.show();
    }

    @Override
    public void showSyncConfirm() {
        // A new progress dialog is created on each call; cancelling it stops both the download
        // state and the upload.
        syncProgressDialog = new ProgressDialog(container.getContext(), getStringById(R.string.x8_playback_syn_are_title), new ProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
                DownFlightPlaybackService.setDownState(DownFwService.DownState.StopDown);
                BlackBoxManager.getInstance().stopUpload();
                if (syncResultDialog == null) {
                    syncResultDialog = new ImuResultDialog(container.getContext(), getStringById(R.string.x8_playback_syn_cancle), getStringById(R.string.x8_playback_syn_end_cancle), R.drawable.x8_calibration_fail_icon, new ImuResultDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            syncResultDialog = null;
                            // After the cancel notice is acknowledged, the list reloads without
                            // clearing the cache.
                            refreshList(false);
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
    public void updateSyncProgress(int progress) {
        // Progress that arrives before showSyncConfirm has created the dialog is dropped.
        if (syncProgressDialog != null) {
            syncProgressDialog.setProgress(progress);
        }
    }

    @Override
    public void showNoData() {
        X8ToastUtil.showToast(container.getContext(), getStringById(R.string.x8_playback_syn_no_data_hint), 1);
        // After the toast the adapter stops listening for events.
        adapter.unregisterFromEventBus();
    }

    /**
     * Runs on every failure-check tick. It acts only when the network is down, a sync is unsettled
     * and the screen is visible. It then stops both transfers and sets syncSettled so that later
     * ticks do nothing.
     */
    private void showSyncFailure() {
        if (!HostResolver.isNetworkConnected()) {
            if (!syncSettled && container.getVisibility() == View.VISIBLE) {
                syncSettled = true;
                DownFlightPlaybackService.setDownState(DownFwService.DownState.StopDown);
                BlackBoxManager.getInstance().stopUpload();
                if (syncResultDialog == null) {
                    // The progress dialog stays behind this failure dialog until its confirm,
                    // which also reloads the list without clearing the cache.
                    syncResultDialog = new ImuResultDialog(container.getContext(), getStringById(R.string.x8_playback_syn_failure), getStringById(R.string.x8_playback_syn_failure_hint), R.drawable.x8_calibration_fail_icon, new ImuResultDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            syncResultDialog = null;
                            refreshList(false);
                            if (syncProgressDialog != null) {
                                syncProgressDialog.dismiss();
                            }
                        }
                    });
                    syncResultDialog.show();
                }
            }
        }
    }

    @Override
    public void onSyncComplete(final boolean isSuccess) {
        // The result is shown 6000 ms later through the handler, so it runs on the handler's
        // thread and reset can cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the screen is gone or hidden by then, no dialog is shown and the list is not
                // reloaded.
                if (container == null || container.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (syncProgressDialog != null) {
                    syncProgressDialog.dismiss();
                }
                // Any earlier result dialog is closed and cleared, so the checks below always
                // build a fresh one.
                if (syncResultDialog != null) {
                    syncResultDialog.dismiss();
                    syncResultDialog = null;
                }
                if (isSuccess) {
                    String hint = "";
                    // Types 0 to 2 fill the shared template with their type name, and 3 uses the
                    // all-types text; any other index leaves the hint empty.
                    switch (syncType) {
                        case 0:
                            hint = String.format(getStringById(R.string.x8_playback_syn_complete_hint), getStringById(R.string.x8_playback_syn_type_one));
                            break;
                        case 1:
                            hint = String.format(getStringById(R.string.x8_playback_syn_complete_hint), getStringById(R.string.x8_playback_syn_type_two));
                            break;
                        case 2:
                            hint = String.format(getStringById(R.string.x8_playback_syn_complete_hint), getStringById(R.string.x8_playback_syn_type_three));
                            break;
                        case 3:
                            hint = getStringById(R.string.x8_playback_syn_complete_hint_all);
                            break;
                    }
                    if (syncResultDialog == null) {
                        syncResultDialog = new ImuResultDialog(container.getContext(), getStringById(R.string.x8_playback_syn_complete), hint, R.drawable.x8_calibration_success_icon, new ImuResultDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                syncResultDialog = null;
                                // Confirming queues code 4 with true after 500 ms, so the handler
                                // calls refreshList(true).
                                Message message = new Message();
                                message.what = completeMessage;
                                message.obj = true;
                                handler.sendMessageDelayed(message, 500);
                            }
                        });
                    }
                } else {
                    if (syncResultDialog == null) {
                        syncResultDialog = new ImuResultDialog(container.getContext(), getStringById(R.string.x8_playback_syn_failure), getStringById(R.string.x8_playback_syn_failure_hint_one), R.drawable.x8_calibration_fail_icon, new ImuResultDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                syncResultDialog = null;
                                // Confirming queues code 4 with false after 500 ms, so the list
                                // reloads without clearing the cache.
                                Message message = new Message();
                                message.what = completeMessage;
                                message.obj = false;
                                handler.sendMessageDelayed(message, 500);
                            }
                        });
                    }
                }
                // syncResultDialog is non-null here because both branches assign it when it is
                // null.
                if (!syncResultDialog.isShowing()) {
                    syncResultDialog.show();
                }
            }
        }, 6000);
    }

    @Override
    public void onInit() {
        // Posts the rename event with false to EventBus before reloading the list.
        EventBus.getDefault().post(new EventMessage<>("x8_flightlog_rename_file_event_key", false));
        refreshList(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The container is made visible again after the parent's teardown.
        container.setVisibility(View.VISIBLE);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message and runnable: the recurring
     * code 3 check, queued code 4 reloads and a pending onSyncComplete result.
     */
    public void reset() {
        presenter.release();
        handler.removeCallbacksAndMessages(null);
        adapter.unregisterFromEventBus();
    }

    @Override
    public void bindView(View layout) {
        // Inflates into the given layout and attaches to it. inflate then returns that layout, so
        // container is that layout and not the inflated child.
        container = LayoutInflater.from(layout.getContext()).inflate(R.layout.x8s21_flight_log_list_layout, (ViewGroup) layout, true);
        // The adapter is created before initViews(container) because that method attaches it to
        // the RecyclerView.
        adapter = new FlightLogAdapter(layout.getContext(), this);
        initViews(container);
    }

    @Override
    public boolean isEnabledState() {
        // While uploading, the exit dialog opens and false is returned; otherwise true.
        if (BlackBoxManager.getInstance().isUploading()) {
            showExitDialog();
            return false;
        }
        return true;
    }


    private void startSync(boolean isWrite) {
        // Passes false, the isWrite flag and false; the loader gets the same handler whose cases
        // update the screen.
        FlightLogLoader flightLogLoader = new FlightLogLoader(adapter, handler, false, isWrite, false);
        flightLogLoader.start();
    }

    private void refreshList(boolean isClearCache) {
        // Passes true, false and the isClearCache flag, unlike startSync.
        FlightLogLoader flightLogLoader = new FlightLogLoader(adapter, handler, true, false, isClearCache);
        flightLogLoader.start();
    }

    @Override
    public String getStringById(int resId) {
        // Needs container, so it works only after bindView.
        return container.getContext().getString(resId);
    }

    /**
     * The back and exit paths call onSecondary on this callback, so it must be set before the user
     * can leave the screen.
     */
    public void setCallback(CloseableCallback callback) {
        this.playbackCallback=callback;
    }
}
