/*
 * Shows the live streaming choice screen with a YouTube button, a custom button and a return
 * button, and opens a LivePushUrlPanel over it. The custom button opens that panel with an empty
 * URL. fetchYoutubeUrl shows a loading dialog and asks accountManager.startStreaming for a URL on
 * a background thread. When a non-empty URL comes back, it opens the panel with the title
 * "YouTube". While the URL panel is shown, the top and content layouts are hidden; its callbacks
 * restore them, and starting with an rtmp URL disables both buttons and hands the URL to
 * streamListener.
 */
package app.control.panels;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.LoadingDialog;
import app.flow.GroupedControlView;
import app.flow.TextActionCallback;
import app.flow.TextCallback;
import app.livestream.YouTubeAccountManager;
import app.util.ToastUtil;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.percent.PercentRelativeLayout;

public class LiveStreamPanel extends GroupedControlView {

    // UI Components - ViewStub
    private ViewStub urlViewStub;
    private View urlView;

    // UI Components - Views
    private PercentLinearLayout contentLayout;
    private PercentRelativeLayout topLayout;
    private LivePushUrlPanel urlPanel;
    private TextView youtubeButton;
    private TextView customButton;
    private ImageView returnButton;
    private LoadingDialog progressDialog;

    // Business Logic Components
    private Activity activity;
    private YouTubeAccountManager accountManager;

    // Callbacks
    private TextActionCallback streamListener;

    // Data
    private String youtubeUrl = null;

    public LiveStreamPanel(Activity activity, View parentView, YouTubeAccountManager accountManager) {
        super(parentView);
        this.accountManager = accountManager;
        this.activity = activity;

    }

    public void fetchYoutubeUrl() {
        // AsyncTask must be started on the main thread, and showProgress touches a dialog, so call
        // this from the main thread.
        showProgress();
        new FetchYoutubeUrlTask().execute();
    }

    /**
     * An inner class, so it can reach accountManager, the dialog and showStreamUrl of the
     * enclosing panel.
     */
    private class FetchYoutubeUrlTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Without an account manager the result is null, which onPostExecute treats as a
            // failure.
            if (accountManager != null) {
                return accountManager.startStreaming();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the dialog and views can be changed here;
            // a null or empty result shows the request-error toast.
            dismissProgress();
            if (result != null && !result.equals("")) {
                showStreamUrl("YouTube", result);
            } else {
                ToastUtil.showToast(rootView.getContext(), rootView.getContext().getString(R.string.x8_controller_request_youtube_error), Toast.LENGTH_SHORT);
            }
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void setButtonsEnabled(boolean enabled) {
        youtubeButton.setEnabled(enabled);
        // Disabled buttons are drawn at half opacity.
        youtubeButton.setAlpha(enabled ? 1.0f : 0.5f);
        customButton.setEnabled(enabled);
        customButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void showProgress() {
        // The dialog is created once and reused on later calls.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(rootView.getContext(), R.style.CustomDialog);
        }
        progressDialog.show();
    }

    @Override
    public void initViews() {
        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts account selection; the URL itself is requested by fetchYoutubeUrl.
                accountManager.pickAccount();
            }
        });
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL panel with the custom title and an empty URL; since that title is
                // not "YouTube", the field stays editable.
                showStreamUrl(getStringById(R.string.x8_controller_custom_live_broadcast), "");
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayView.setVisibility(View.GONE);
                // streamListener is called without a null check, so setStreamListener must run
                // before this button is pressed.
                streamListener.onAction();
            }
        });
    }

    private void showStreamUrl(String title, String streamUrl) {
        // urlViewStub serves as a once-only flag: a ViewStub can be inflated only once, so the
        // stub, its view and the URL panel are built on the first call and reused after that.
        if (urlViewStub == null) {
            urlViewStub = (ViewStub) overlayView.findViewById(R.id.x8_live_push_url_view);
            urlView = urlViewStub.inflate();
            urlPanel = new LivePushUrlPanel(urlView, activity);
        }

        // onDestroy on the URL panel shows its overlay, and the new listener replaces the one from
        // any earlier call.
        urlPanel.onDestroy();
        urlPanel.setUrlInfo(title, streamUrl);
        urlPanel.setUrlListener(new TextCallback() {
            @Override
            public void onText(String urlText) {
                setUrlPanelVisible(true);
                if (urlText != null && !urlText.equals("") && urlText.startsWith("rtmp")) {
                            setButtonsEnabled(false);
                    streamListener.onText(urlText);
                } else {
                    ToastUtil.showToast(rootView.getContext(), rootView.getContext().getString(R.string.x8_controller_live_url_format_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onClick() {
                setUrlPanelVisible(true);
            }
        });
        // Hides the choice layouts so that only the URL panel shows.
        setUrlPanelVisible(false);
    }

    private void setUrlPanelVisible(boolean visible) {
        topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setStreamListener(TextActionCallback streamListener) {
        this.streamListener = streamListener;
    }

    @Override
    public void bindView(View parentView) {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        // With attachToRoot true, overlayView is parentView itself, so the lookups below search
        // the whole parent.
        overlayView = inflater.inflate(R.layout.x8s21_main_general_item_live_layout, (ViewGroup) parentView, true);

        // Initialize UI components
        topLayout = (PercentRelativeLayout) overlayView.findViewById(R.id.layout_top);
        contentLayout = (PercentLinearLayout) overlayView.findViewById(R.id.x8_live_item_layout);
        youtubeButton = (TextView) overlayView.findViewById(R.id.live_by_youtube);
        customButton = (TextView) overlayView.findViewById(R.id.live_by_custom);
        returnButton = (ImageView) overlayView.findViewById(R.id.btn_return);
    }
}
