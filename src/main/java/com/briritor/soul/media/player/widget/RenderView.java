/*
 * Declares what a video rendering view must support: an integer aspect ratio setting, video size,
 * sample aspect ratio and rotation, and callbacks for the creation, change and destruction of its
 * drawing surface. Each RenderSurface links back to its RenderView and can be bound to a
 * PlayerCore. getView returns the Android view to place in a layout.
 */
package com.briritor.soul.media.player.widget;

import android.support.annotation.NonNull;
import android.view.View;

import com.briritor.soul.media.player.PlayerCore;

public interface RenderView {
	public void setAspectRatio(int aspectRatio);

	void setVideoSize(int videoWidth, int videoHeight);

	public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

	boolean shouldWaitForResize();

	void setVideoRotation(int degree);

	void addCallback(@NonNull RenderViewCallback callback);

	void removeCallback(@NonNull RenderViewCallback callback);

	public interface RenderViewCallback {
		void onSurfaceCreated(@NonNull RenderSurface surface, int width, int height);

		void onSurfaceChanged(@NonNull RenderSurface surface, int format, int width, int height);

		void onSurfaceDestroyed(@NonNull RenderSurface surface);
	}

	public interface RenderSurface {
		@NonNull
		public RenderView getRenderView();

		void setMediaPlayer(PlayerCore mediaPlayer);
	}

	/**
	 * Return the actual view hooked in the container
	 */
	public View getView();
}
