/*
 * Runs and displays a firmware download carried out by DownFwService, for the firmware list passed
 * in the intent extra "listDownloadFwSelectInfo". initViews reads that list and shows the names
 * waiting to download. bindListeners starts the service when the shared state is UnStart, and the
 * single action button later stops the download, retries it or closes the screen, depending on
 * that state. Progress comes back through onDownStateChanged, which writes DownFwService's static
 * state and then calls refreshViewState to fit the views to it. bindListeners sends
 * selectedFwInfos to the service, so it relies on initViews having set that field first.
 */
package com.briritor.libdownfw.update;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.FontUtils;
import app.util.HostResolver;
import app.util.StatusBarUtil;
import app.util.ToastUtil;

import com.briritor.host.Entity.DownloadFwSelectInfo;
import com.briritor.host.HostConstants;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.libdownfw.R;
import com.briritor.network.DownFwService;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.RoundProgressBar;

import listener.DownStateListener;
import presenter.DownloadPresenter;
import download.FwDownloadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FindeNewFwDownActivity extends BaseActivity implements DownStateListener {

    TextView settingTitleView;
    TextView downingTextView;
    TextView progressTipView;
    ImageView backButton;
    RoundProgressBar downProgressBar;
    ImageView downResultImage;
    Button downAgainButton;
    DownloadPresenter presenter;
    /**
     * This holds the intent of the last service start so that stopDownloadService can stop it; it
     * stays null until a start happens.
     */
    Intent serviceIntent;
    /**
     * Set true when the button restarts a download and cleared by the next Downing callback.
     */
    boolean downStarted;

    private LinearLayout resultLayout;
    TextView downFailTextView;
    TextView downSuccessTextView;

    /**
     * 存储需要下载的固件列表信息
     */
    List<UpfirewareDto> needDownFws = null;

    /**
     * 存储选中的固件列表信息
     */
    private List<DownloadFwSelectInfo> selectedFwInfos;

    /**
     * 防止重复点击
     */
    long lastClickTime = System.currentTimeMillis();
    /**
     * 首次点击不做防止重复点击检测
     */
    private boolean firstClick = true;
    /**
     * 当前正在下载的固件名称
     */
    private String currentFwName = "";


    TextView downingListTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_new_fw;
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setStatusBarLightMode(this);
    }

    /**
     * 刷新正在下载的固件信息
     */
    private void updateDownloadingText() {
        //正在下载的固件名称数据
        if (selectedFwInfos != null) {
            // The list is recomputed from the selection on every call; with no selection, any
            // earlier needDownFws (null at first) is kept.
            needDownFws = HostConstants.getNeedDownFw(false, selectedFwInfos);
        }
        if (needDownFws != null && needDownFws.size() > 0) {
            // Only the first pending firmware is named as the one downloading; the full list goes
            // to downingListTextView below.
            UpfirewareDto upfirewareDto = needDownFws.get(0);
            String resultText = String.format(context.getString(R.string.host_downing_firmware), upfirewareDto.getSysName());
            downingTextView.setText(resultText);
        }
        downingListTextView.setText(getNeedDownFwNames());
    }

    private void stopDownloadService() {
        if (serviceIntent != null)
            stopService(serviceIntent);
    }

    /**
     * 更新界面刷新
     */
    private void refreshViewState() {
        // The result area is hidden first and shown again only by the Finish and DownFail
        // branches.
        resultLayout.setVisibility(View.GONE);
        if (DownFwService.getState().equals(DownFwService.DownState.Finish)) {
            downProgressBar.setVisibility(View.INVISIBLE);
            downResultImage.setImageResource(R.drawable.host_down_update_sucess);
            downResultImage.setVisibility(View.VISIBLE);
            downAgainButton.setText(R.string.host_down_fwname_finish);
            downAgainButton.setVisibility(View.VISIBLE);
            // A finished run can still hold failures, so both the failed and the succeeded name
            // lists are shown.
            String downedFailedFwNames = getFailedFwNames();
            if (!TextUtils.isEmpty(downedFailedFwNames)) {
                downFailTextView.setText(downedFailedFwNames + getString(R.string.host_down_fwname_failed));
                downFailTextView.setVisibility(View.VISIBLE);
            }

            String downedSuccessFwNames = getSuccessFwNames();
            if (!TextUtils.isEmpty(downedSuccessFwNames)) {
                downSuccessTextView.setText(downedSuccessFwNames + getString(R.string.host_down_fwname_success));
                downSuccessTextView.setVisibility(View.VISIBLE);
            }
            downingTextView.setVisibility(View.INVISIBLE);
            downingListTextView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        } else if (DownFwService.getState().equals(DownFwService.DownState.DownFail)) {
            String hasDowned = String.format(getResources().getString(R.string.host_downed_firmware));
            downingTextView.setText(hasDowned);
            // The progress ring is reset here, so a retry starts again from 0.
            downProgressBar.setProgress(0);
            downProgressBar.setVisibility(View.INVISIBLE);
            downResultImage.setImageResource(R.drawable.host_down_update_fail);
            downResultImage.setVisibility(View.VISIBLE);
            downAgainButton.setVisibility(View.VISIBLE);
            downAgainButton.setText(R.string.host_try_down_fwname_again);
            String downedFailedFwNames = getFailedFwNames();
            if (!TextUtils.isEmpty(downedFailedFwNames)) {
                downFailTextView.setText(downedFailedFwNames + getString(R.string.host_down_fwname_failed));
                downFailTextView.setVisibility(View.VISIBLE);
            }
            String downedSuccessFwNames = getSuccessFwNames();
            if (!TextUtils.isEmpty(downedSuccessFwNames)) {
                downSuccessTextView.setText(downedSuccessFwNames + getString(R.string.host_down_fwname_success));
                downSuccessTextView.setVisibility(View.VISIBLE);
            }
            downingTextView.setVisibility(View.INVISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
            downingListTextView.setVisibility(View.GONE);

        } else if (DownFwService.getState().equals(DownFwService.DownState.UnStart)) {
            downProgressBar.setVisibility(View.VISIBLE);
            downAgainButton.setVisibility(View.GONE);
        } else if (DownFwService.getState().equals(DownFwService.DownState.Downing)) {
            downResultImage.setImageResource(R.drawable.icon_firmware_down);
            downProgressBar.setVisibility(View.VISIBLE);
            downResultImage.setVisibility(View.VISIBLE);
            downingTextView.setVisibility(View.VISIBLE);
            downingListTextView.setVisibility(View.VISIBLE);
            progressTipView.setVisibility(View.GONE);
        } else if (DownFwService.getState().equals(DownFwService.DownState.StopDown)) {
            downingTextView.setVisibility(View.VISIBLE);
            downProgressBar.setVisibility(View.VISIBLE);
            downAgainButton.setText(R.string.host_try_down_fwname_again);
            downAgainButton.setVisibility(View.VISIBLE);
        } else {
            downingTextView.setVisibility(View.INVISIBLE);
            downProgressBar.setVisibility(View.VISIBLE);
            downAgainButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownStateChanged(DownFwService.DownState state, int progress, String downName) {
        currentFwName = downName;
        if (state == DownFwService.DownState.Downing) {
            // The incoming state is copied into DownFwService's shared state, which
            // refreshViewState reads at the end of this method.
            DownFwService.setState(DownFwService.DownState.Downing);
            if (downStarted) {
                downStarted = false;
            }
            downProgressBar.setProgress(progress);
            // A report of 100 is taken as the end of the whole download. The service is stopped
            // and the state becomes Finish, so the final refresh shows the result screen.
            if (progress == 100) {
                stopDownloadService();
                DownFwService.setState(DownFwService.DownState.Finish);
            } else {
                //正在下載的固件名称
                String resultText = String.format(context.getString(R.string.host_downing_firmware), currentFwName);
                resultText += " " + progress + "%";
                downingTextView.setText(resultText);
                downingTextView.setVisibility(View.VISIBLE);
                // When isForceUpdate is true for the downloaded list, the button is hidden so the
                // download cannot be stopped; otherwise the button becomes a stop button.
                if (HostConstants.isForceUpdate(FwDownloadManager.getDownloadedFws())) {
                    downAgainButton.setVisibility(View.INVISIBLE);
                } else {
                    downAgainButton.setText(R.string.host_try_down_fwname_stop);
                    downAgainButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (state == DownFwService.DownState.DownFail) {
            DownFwService.setState(DownFwService.DownState.DownFail);
            stopDownloadService();
        } else if (state == DownFwService.DownState.StopDown) {
            DownFwService.setState(DownFwService.DownState.StopDown);
            String text = String.format(context.getString(R.string.host_downing_firmware), currentFwName);
            text += progress + "%";
            downingTextView.setText(text);
        }
        // Every callback ends here, whatever the state, so the views always follow the shared
        // state.
        refreshViewState();
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 首次点击不做防止重复点击检测
         */
        downAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's meaning depends on the shared state. Finish closes the screen.
                // Downing marks StopDown and closes. Any other state retries, once the network
                // check and the repeat-click guard pass.
                if (DownFwService.getState().equals(DownFwService.DownState.Finish)) {
                    finish();
                } else if (DownFwService.getState().equals(DownFwService.DownState.Downing)) {
                    DownFwService.setState(DownFwService.DownState.StopDown);
                    finish();
                } else {
                    // isNetworkAvailable can block this UI thread for up to 500 ms.
                    if (!isNetworkAvailable()) {
                        ToastUtil.showToast(FindeNewFwDownActivity.this, getString(R.string.host_down_net_exception), Toast.LENGTH_SHORT);
                    } else {
                        // The first click always passes because firstClick is true. Later ones are
                        // ignored if they come within 1000 ms of the last accepted click. For
                        // example, a click 600 ms after an accepted one returns here, and one 1200
                        // ms after it goes on.
                        if (System.currentTimeMillis() - lastClickTime < 1000 && !firstClick) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        firstClick = false;

                        downStarted = true;
                        downingTextView.setVisibility(View.VISIBLE);
                        // The service's shared counter is reset before each start, here and in the
                        // automatic start below.
                        DownFwService.checkingTaskCount = 0;
                        serviceIntent = new Intent(FindeNewFwDownActivity.this, DownFwService.class);
                        // The extra key matches the one read in initViews, so the service receives
                        // the same selection this screen was given.
                        serviceIntent.putExtra("listDownloadFwSelectInfo", (Serializable) selectedFwInfos);
                        startService(serviceIntent);

                        updateDownloadingText();
                        downingListTextView.setVisibility(View.VISIBLE);
                        progressTipView.setVisibility(View.GONE);
                        downProgressBar.setVisibility(View.VISIBLE);
                        // refreshViewState only ever sets these result texts visible, so a retry
                        // has to clear and hide the ones left from the previous run.
                        downFailTextView.setText("");
                        downFailTextView.setVisibility(View.GONE);
                        downSuccessTextView.setVisibility(View.GONE);

                    }
                }
            }
        });

        // The automatic start happens only in UnStart, so reopening the screen during or after a
        // download does not start another service.
        if (DownFwService.getState().equals(DownFwService.DownState.UnStart)) {
            DownFwService.checkingTaskCount = 0;
            serviceIntent = new Intent(FindeNewFwDownActivity.this, DownFwService.class);
            serviceIntent.putExtra("listDownloadFwSelectInfo", (Serializable) selectedFwInfos);
            startService(serviceIntent);
        }
    }

    @Override
    public void initViews() {
        presenter = new DownloadPresenter(FindeNewFwDownActivity.this);
        settingTitleView = (TextView) findViewById(R.id.tv_setting_title);
        progressTipView = (TextView) findViewById(R.id.tv_progress);
        downingTextView = (TextView) findViewById(R.id.tv_downing);
        backButton = (ImageView) findViewById(R.id.ibtn_back);
        downProgressBar = (RoundProgressBar) findViewById(R.id.rpb_down_progress);
        downResultImage = (ImageView) findViewById(R.id.host_down_result);
        downAgainButton = (Button) findViewById(R.id.btn_down_again);
        resultLayout = (LinearLayout) findViewById(R.id.rt_layout);
        downFailTextView = (TextView) findViewById(R.id.tv_down_fail);
        downSuccessTextView = (TextView) findViewById(R.id.tv_down_success);
        downingListTextView = (TextView) findViewById(R.id.tv_downing_list);
        FontUtils.applyFonts(this.getAssets(), settingTitleView, downingTextView, progressTipView, progressTipView, downAgainButton);
        // This is null when the extra is missing; updateDownloadingText then leaves needDownFws
        // null and shows an empty name list.
        selectedFwInfos = (ArrayList) this.getIntent().getSerializableExtra("listDownloadFwSelectInfo");
        // Resets the repeat-click clock to when the views were set up; the firstClick flag still
        // lets the first click through.
        lastClickTime = System.currentTimeMillis();
        // The pending names are filled in before refreshViewState decides which views are visible.
        updateDownloadingText();
        refreshViewState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter created in initViews is released when the activity is destroyed.
        presenter.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key only closes the screen, as the back button does, and leaves
            // the shared download state as it is.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Joins the pending names with "、"; for example, [A, B] gives "A、B", and an empty or null list
     * gives "".
     */
    public String getNeedDownFwNames() {
        StringBuffer names = new StringBuffer();
        if (needDownFws == null || needDownFws.size() <= 0) {
            return names.toString();
        }
        for (UpfirewareDto fw : needDownFws) {
            names.append(fw.getSysName() + "、");
        }
        // 删除最后一个"、"
        names.deleteCharAt(names.length() - 1);
        return names.toString();
    }

    /**
     * Collects the names whose downResult is "1", for example "A、C"; getSuccessFwNames does the
     * same for "0", so an entry with any other value appears in neither list.
     */
    public String getFailedFwNames() {
        StringBuilder names = new StringBuilder();
        List<UpfirewareDto> downloadedFws = FwDownloadManager.getDownloadedFws();
        if (downloadedFws != null && downloadedFws.size() > 0) {
            int downloadedFwCount = downloadedFws.size();
            for (UpfirewareDto fw : FwDownloadManager.getDownloadedFws()) {
                if ("1".equals(fw.getDownResult())) {
                    names.append(fw.getSysName());
                    names.append("、");
                }
            }
        }
        // The trailing "、" is a single char, so deleteCharAt removes the last separator; an empty
        // builder is left as is.
        if (names.length() > 0) {
            // 删除最后一个"、"
            names.deleteCharAt(names.length() - 1);
        }
        return names.toString();
    }

    public String getSuccessFwNames() {
        StringBuilder names = new StringBuilder();
        List<UpfirewareDto> downloadedFws = FwDownloadManager.getDownloadedFws();
        if (downloadedFws != null && downloadedFws.size() > 0) {
            int downloadedFwCount = downloadedFws.size();
            for (UpfirewareDto fw : FwDownloadManager.getDownloadedFws()) {
                if ("0".equals(fw.getDownResult())) {
                    names.append(fw.getSysName());
                    names.append("、");
                }
            }
        }
        if (names.length() > 0) {
            // 删除最后一个"、"
            names.deleteCharAt(names.length() - 1);
        }
        return names.toString();
    }

    /**
     * Resolves a public host name on a separate HostResolver thread and waits at most 500 ms for
     * it. The method reports a network only when an address was resolved within that time.
     */
    public boolean isNetworkAvailable() {
        HostResolver hostResolver = new HostResolver("www.baidu.com");
        hostResolver.start();
        try {
            hostResolver.join(500);
        } catch (Exception e) {

        }
        // An exception from join is ignored and falls through to this check, which then decides
        // the result.
        return hostResolver.getResolvedHostAddress() != null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
