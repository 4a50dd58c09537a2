/*
 * Shows a stream URL with a title and copy, back and start buttons. setUrl locks editing only when
 * the title is exactly "YouTube", so fetched URLs are read-only and custom ones are editable. Back
 * and start both hide the panel and report to the listener from setListener: back calls onConfirm,
 * and start calls onTextChanged with the trimmed text. The back and start handlers use the
 * listener without a null check, so setListener must run before either is clicked.
 */
package app.camera.ui2;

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

import com.briritor.app.x8s.R;

import app.base2.ChildrenToggleView;
import app.base2.TextInputListener;
import app.util.ToastUtil;

public class LiveUrlPanel extends ChildrenToggleView {

	private ImageView copyButton;
	private EditText urlEdit;
	private ImageView backButton;
	private boolean isYoutube;
	private TextView startButton;

	private String url = null;
	private TextInputListener listener;

	private Activity activity;

	@Override
	public void initViews() {
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The copied text is the current, trimmed field content, not the URL passed to
				// setUrl, and it replaces the stored url. Empty text shows the format-error toast
				// instead.
				url = urlEdit.getText().toString().trim();
				if (url != null && !url.equals("")) {
					ClipboardManager clipboardManager =
							(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					// Stored as a raw URI clip labelled "Label".
					clipboardManager.setPrimaryClip(ClipData.newRawUri("Label", Uri.parse(url)));
					ToastUtil.showToast(activity, activity.getString(R.string.x8_controller_live_push_url_success), 0);
				} else {
					ToastUtil.showToast(activity, activity.getString(R.string.x8_controller_live_url_format_error), 0);
				}
			}
		});

		urlEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				focusEditText(activity, urlEdit);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contentView.setVisibility(View.GONE);
				listener.onConfirm();
			}
		});

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contentView.setVisibility(View.GONE);
				listener.onTextChanged(urlEdit.getText().toString().trim());
			}
		});
	}

	@Override
	public void onReset() {
		// Runs the base reset first, then makes the panel container visible again after back or
		// start hid it.
		super.onReset();
		contentView.setVisibility(View.VISIBLE);
	}

	public void setUrlEditable(boolean enabled) {
		urlEdit.setEnabled(enabled);
		urlEdit.setCursorVisible(enabled);
	}

	private TextView titleText;

	public void setUrl(String title, String url) {
		this.url = url;
		// Case-sensitive exact match; a null title would throw here.
		isYoutube = title.equals("YouTube");
		setUrlEditable(!isYoutube);
		urlEdit.setText(url);
		titleText.setText(title);
	}

	public LiveUrlPanel(View view, Activity context) {
		super(view);
		activity = context;
	}

	public void focusEditText(Activity context, EditText editText) {
		// Focusability is set explicitly before requesting focus. The always-visible soft input
		// mode is set on the activity window, so it applies to that whole window until changed.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void bindView(View rootView) {
		// All lookups use rootView. contentView is the container that back and start hide and
		// onReset shows.
		contentView = rootView.findViewById(R.id.x8_rl_main_live_push_url_layout);
		urlEdit = rootView.findViewById(R.id.live_push_url_tv);
		copyButton = rootView.findViewById(R.id.live_push_url_copy_img);
		backButton = rootView.findViewById(R.id.btn_return);
		titleText = rootView.findViewById(R.id.tv_title);
		startButton = rootView.findViewById(R.id.live_push_url_start_tv);
	}
	public void setListener(TextInputListener listener) {
		this.listener = listener;
	}
}
