/*
 * Manages the live-broadcast menu, which has two URL sources. The YouTube button asks urlProvider
 * to pick an account. startYoutubeFetch calls startStreaming on a background AsyncTask behind a
 * loading dialog and then opens the URL panel read-only. The custom button opens the panel empty
 * and editable. The panel is inflated once from a ViewStub and reused. While it is open, the top
 * bar and source buttons are hidden; any exit from the panel shows them again. A URL starting with
 * "rtmp" is passed to liveListener, and the source buttons are then disabled.
 */
package app.camera.ui2;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.percent.PercentRelativeLayout;

import app.base2.ChildrenToggleView;
import app.base2.TextInputListener;
import app.base2.TitleListener;
import app.livestream.YouTubeAccountManager;
import app.util.ToastUtil;
import app.camera.ui2.LoadingDialog;

public class LiveStreamController extends ChildrenToggleView {
	private TitleListener liveListener;
	private TextView youtubeButton;
	private TextView customButton;
	private ImageView returnButton;
	private PercentRelativeLayout urlLayout;
	private PercentLinearLayout liveButtonsLayout;

	private LiveUrlPanel urlPanel;
	private ViewStub urlStub;
	private View urlView;
	private String currentUrl = null;

	private YouTubeAccountManager urlProvider;
	private LoadingDialog loadingDialog;
	private Activity activity;

	public LiveStreamController(Activity context, View contentView, YouTubeAccountManager urlProvider) {
		super(contentView);
		this.urlProvider = urlProvider;
		this.activity = context;
	}

	private void showUrlPanel(String title, String url) {
		// A ViewStub can be inflated only once, so the null urlStub guards the one-time lookup,
		// inflate and panel creation.
		if (urlStub == null) {
			urlStub = contentView.findViewById(R.id.x8_live_push_url_view);
			urlView = urlStub.inflate();
			urlPanel = new LiveUrlPanel(urlView, activity);
		}
		urlPanel.onReset();
		urlPanel.setUrl(title, url);
		// A fresh listener is set on every open; it is the only link back from the panel.
		urlPanel.setListener(new TextInputListener() {
			@Override
			public void onTextChanged(String content) {
				switchLayout(true);
				if (content != null && !content.equals("") && content.startsWith("rtmp")) {
					setButtonsEnabled(false);
					liveListener.onTitleChanged(content);
				} else {
					ToastUtil.showToast(rootView.getContext(), rootView.getContext().getString(R.string.x8_controller_live_url_format_error), 0);
				}
			}

			@Override
			public void onConfirm() {
				switchLayout(true);
			}
		});
		switchLayout(false);
	}

	private void switchLayout(boolean show) {
		urlLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		liveButtonsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initViews() {
		youtubeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				urlProvider.pickAccount();
			}
		});

		customButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showUrlPanel(getResString(R.string.x8_controller_custom_live_broadcast), "");
			}
		});

		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contentView.setVisibility(View.GONE);
				liveListener.onClick();
			}
		});
	}

	private class UrlFetchTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... none) {
			if (urlProvider != null) {
				return urlProvider.startStreaming();
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String url) {
			dismissLoading();
			if (url != null && !url.equals("")) {
				showUrlPanel("YouTube", url);
			} else {
				ToastUtil.showToast(rootView.getContext(), rootView.getContext().getString(R.string.x8_controller_request_youtube_error), 0);
			}
		}

	}

	public void startYoutubeFetch() {
		showLoading();
		new UrlFetchTask().execute();
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void setButtonsEnabled(boolean enabled) {
		youtubeButton.setEnabled(enabled);
		// Disabled buttons are drawn at half opacity.
		youtubeButton.setAlpha(enabled ? 1f : 0.5f);

		customButton.setEnabled(enabled);
		customButton.setAlpha(enabled ? 1f : 0.5f);
	}

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(rootView.getContext(), R.style.CustomDialog);
		}
		loadingDialog.show();
	}

	@Override
	public void bindView(View rootView) {
		// With attachToRoot true, inflate returns rootView, so contentView is the root and the
		// return button hides all of it.
		contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8_main_general_item_live_layout, (ViewGroup) rootView, true);
		urlLayout = contentView.findViewById(R.id.layout_top);
		liveButtonsLayout = contentView.findViewById(R.id.x8_live_item_layout);

		youtubeButton = contentView.findViewById(R.id.live_by_youtube);
		customButton = contentView.findViewById(R.id.live_by_custom);
		returnButton = contentView.findViewById(R.id.btn_return);
	}

	public void setLiveListener(TitleListener listener) {
		this.liveListener = listener;
	}
}
