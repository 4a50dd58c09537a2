/*
 * Shows a stream push URL under a title and lets the user copy or edit it, go back, or start
 * streaming. setUrlInfo fills the field and makes it read-only when the title is YouTube. The back
 * and start buttons hide overlayView and report to the TextCallback given to setUrlListener: back
 * calls onClick, and start calls onText with the trimmed URL. onDestroy makes the overlay visible
 * again.
 */
package app.control.panels;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.flow.GroupedControlView;
import app.flow.TextCallback;
import app.util.ToastUtil;

import com.briritor.app.x8s21.R;

public class LivePushUrlPanel extends GroupedControlView {

    // UI Components
    private EditText urlEditText;
    private ImageView copyButton;
    private ImageView backButton;
    private TextView titleView;
    private TextView startButton;

    // Business Logic Components
    private Activity activity;

    // Callbacks
    private TextCallback urlListener;

    // Data
    private String pushUrl = null;
    /**
     * True only when the title is exactly "YouTube", and it then locks the URL field.
     */
    private boolean isYoutube;

    public LivePushUrlPanel(View parentView, Activity activity) {
        super(parentView);
        this.activity = activity;
    }

    @Override
    public void initViews() {
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the field's current trimmed text, so edits made after setUrlInfo are what
                // get copied; an empty field shows the format-error toast instead.
                pushUrl = urlEditText.getText().toString().trim();
                if (pushUrl != null && !pushUrl.equals("")) {
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The text goes to the clipboard as a raw URI clip under the label "Label".
                    cmb.setPrimaryClip(ClipData.newRawUri("Label", Uri.parse(pushUrl)));
                    ToastUtil.showToast(activity, activity.getString(R.string.x8_controller_live_push_url_success), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.x8_controller_live_url_format_error), Toast.LENGTH_SHORT);
                }
            }
        });
        urlEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusInput(activity, urlEditText);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayView.setVisibility(View.GONE);
                // urlListener is called without a null check, so it must be set before either
                // button is pressed.
                urlListener.onClick();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayView.setVisibility(View.GONE);
                urlListener.onText(urlEditText.getText().toString().trim());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the base onDestroy first, then shows overlayView.
        overlayView.setVisibility(View.VISIBLE);
    }

    public void setUrlEditable(boolean editable) {
        urlEditText.setEnabled(editable);
        urlEditText.setCursorVisible(editable);
    }

    public void setUrlInfo(String title, String streamUrl) {
        pushUrl = streamUrl;
        // title must not be null, as equals is called on it.
        isYoutube = title.equals("YouTube");
        setUrlEditable(!isYoutube);
        urlEditText.setText(streamUrl);
        titleView.setText(title);
    }

    /**
     * @param edittext 输入框
     * @Description:获取焦点 并显示软键盘
     */
    public void focusInput(Activity activity, EditText edittext) {
        edittext.setFocusable(true);
        edittext.setFocusableInTouchMode(true);
        //请求获得焦点
        edittext.requestFocus();
        //调用系统输入法
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void bindView(View parentView) {
        // Initialize UI components
        overlayView = parentView.findViewById(R.id.x8_rl_main_live_push_url_layout);
        urlEditText = (EditText) parentView.findViewById(R.id.live_push_url_tv);
        copyButton = (ImageView) parentView.findViewById(R.id.live_push_url_copy_img);
        backButton = (ImageView) parentView.findViewById(R.id.btn_return);
        titleView = (TextView) parentView.findViewById(R.id.tv_title);
        startButton = (TextView) parentView.findViewById(R.id.live_push_url_start_tv);
    }

    public void setUrlListener(TextCallback streamListener) {
        this.urlListener = streamListener;
    }
}
