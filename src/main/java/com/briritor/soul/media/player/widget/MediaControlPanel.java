package com.briritor.soul.media.player.widget;

import android.view.View;

/**
 * An interface which defines the methods used by the TextureMediaPlayer to
 * interact with a media controller.
 */
public interface MediaControlPanel {

	public abstract void hide();

	public abstract boolean isShowing();

	public abstract void show();

	public abstract void setAnchorView(View view);

	public abstract void setEnabled(boolean enable);

	/**
	 * Same as show(), but it also takes a timeout whose unit the implementation defines.
	 */
	public void show(int timeout);

	public void setVisibilityListener(FmMediaController.VisibilityListener listener);
}
