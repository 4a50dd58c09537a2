/*
 * onStartCommand ignores new starts while the worker thread is alive. Otherwise it builds the file
 * list through HostConstants.getNeedDownFw, clears FwDownloadManager's downloaded list, resets the
 * counter and sets the state to Downing. It then runs downloadAll on its own thread, which stops
 * the service when done. State, counter and listeners are static and so outlive any one service
 * instance. A run ends early when setState(StopDown) is called or onDestroy clears the worker.
 */
package com.briritor.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briritor.host.Entity.DownloadFwSelectInfo;
import com.briritor.host.HostConstants;
import com.briritor.network.entity.UpfirewareDto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import download.FwDownloadManager;
import listener.DownStateListener;

/**
 * Started with the modules picked for download ("listDownloadFwSelectInfo"; none given means
 * every module): fetches the server's firmware newer than the modules report, one file after
 * another, and reports Downing with the overall progress, Downing 100 once all are stored (state Finish), DownFail when
 * any failed, StopDown when the state was set to StopDown meanwhile. The state is shared, so a
 * screen opened later shows where the download stands.
 */
public class DownFwService extends Service {

    public enum DownState {
        UnStart, Downing, DownFail, StopDown, Finish
    }

    /**
     * Static and volatile so other screens and threads read it without binding; callers set
     * StopDown here to cancel a run.
     */
    private static volatile DownState state = DownState.UnStart;
    /**
     * Files of the current run whose download has ended, stored or failed.
     */
    public static volatile int checkingTaskCount;
    /**
     * Copy-on-write so listeners can be added or removed while report is iterating on the download
     * thread.
     */
    private static final List<DownStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Thread worker;

    public static DownState getState() {
        return state;
    }

    public static void setState(DownState downState) {
        state = downState;
    }

    public static void addDownStateListener(DownStateListener listener) {
        listeners.add(listener);
    }

    public static void removeDownStateListener(DownStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls made from downloadAll arrive on the download thread, not the main thread.
     */
    private static void report(DownState downState, int progress, String name) {
        for (DownStateListener listener : listeners) {
            listener.onDownStateChanged(downState, progress, name);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start during a running download is dropped, together with its selection extra.
        if (worker != null && worker.isAlive()) {
            return START_NOT_STICKY;
        }
        // A null intent is treated like a missing extra.
        List<DownloadFwSelectInfo> selected = intent == null ? null
                : (List<DownloadFwSelectInfo>) intent.getSerializableExtra("listDownloadFwSelectInfo");
        final List<UpfirewareDto> fws = HostConstants.getNeedDownFw(selected == null, selected);
        FwDownloadManager.clearDownloadedFws();
        checkingTaskCount = 0;
        state = DownState.Downing;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadAll(fws);
                stopSelf();
            }
        }, "fw-download");
        worker.start();
        return START_NOT_STICKY;
    }

    private void downloadAll(final List<UpfirewareDto> fws) {
        final int count = fws.size();
        boolean failed = false;
        for (int i = 0; i < count; i++) {
            final UpfirewareDto fw = fws.get(i);
            // Each file spans 100 units and the overall progress is (i*100 + p) / count. For
            // example, with 3 files and the second at 50%, that is (100+50)/3 = 50.
            final int base = i * 100;
            report(DownState.Downing, base / count, fw.getSysName());
            boolean stored = FwDownloadManager.download(fw, new FwDownloadManager.DownloadListener() {
                @Override
                public void onProgress(UpfirewareDto file, int progress) {
                    int overall = (base + progress) / count;
                    // The value 100 is kept for the final report. For example, the last of 3 files
                    // at 100% gives (200+100)/3 = 100, and that value is not sent here.
                    if (overall < 100) {
                        report(DownState.Downing, overall, file.getSysName());
                    }
                }

                @Override
                public boolean isStopped() {
                    // worker is cleared in onDestroy, so destroying the service also stops the
                    // current file.
                    return state == DownState.StopDown || worker == null;
                }
            });
            // Checked after the file returns. The report repeats the progress at the file's start,
            // and the state and counter are left unchanged.
            if (state == DownState.StopDown || worker == null) {
                report(DownState.StopDown, base / count, fw.getSysName());
                return;
            }
            // A failed file does not end the loop; the remaining files are still fetched.
            failed |= !stored;
            checkingTaskCount++;
        }
        // With an empty list the loop never runs, so nothing is divided by zero and the run ends
        // as Finish with an empty name.
        String last = count > 0 ? fws.get(count - 1).getSysName() : "";
        if (failed) {
            state = DownState.DownFail;
            report(DownState.DownFail, 100, last);
        } else {
            state = DownState.Finish;
            // Success is reported as Downing at 100, not as Finish, so listeners recognise
            // completion by the progress value.
            report(DownState.Downing, 100, last);
        }
    }

    @Override
    public void onDestroy() {
        // Makes isStopped return true, so the download thread stops at its next check.
        worker = null;
        super.onDestroy();
    }
}
