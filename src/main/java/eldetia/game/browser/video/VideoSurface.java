/*
 * Serves as a video render target backed by a TextureView placed in an AbsoluteLayout. The
 * constructor sizes a frame bitmap to the display and queues InitViewTask on the UI thread. When
 * the texture becomes available, a Surface is wrapped around it, ready turns true and each
 * registered listener is told. Each later texture update sets ready again. captureFrame copies the
 * current image into the reused bitmap and clears ready, so ready means a frame newer than the
 * last capture.
 */
package eldetia.game.browser.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public final class VideoSurface implements TextureView.SurfaceTextureListener, VideoRenderTarget {
	Context context;
	TextureView textureView;
	Bitmap frame;
	int width;
	int height;
	/**
	 * Set when the surface appears or a frame updates and cleared by captureFrame; isReady reports
	 * it.
	 */
	private boolean ready;
	/**
	 * Called in insertion order from onSurfaceTextureAvailable; a listener added after that point
	 * is not called for the surface that already exists.
	 */
	private ArrayList<RenderTargetListener> listeners = new ArrayList<RenderTargetListener>();
	AbsoluteLayout layout = null;
	Surface surface;
	public VideoSurface(Context context, AbsoluteLayout layout) {
		this.context = context;
		this.layout = layout;
		ready = false;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		this.width = metrics.widthPixels;
		this.height = metrics.heightPixels;
		// A full-screen ARGB_8888 buffer uses 4 bytes per pixel, so a 1080x1920 display takes
		// 1080*1920*4 = 8,294,400 bytes.
		this.frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		((Activity) this.context).runOnUiThread(new InitViewTask(this, this));
	}

	@Override
	public final void dispose() {
		Log.i("LayaVideo", "[Debug][Video] dispose");
		((Activity) this.context).runOnUiThread(new DisposeTask(this));
	}

	@Override
	public final void setLoopCount(int count) {
	}

	@Override
	public final void addRenderTargetListener(RenderTargetListener l) {
		listeners.add(l);
	}

	@Override
	public final void setMuted(int muted) {
	}

	@Override
	public final boolean isReady() {
		return this.ready;
	}

	@Override
	public final Bitmap captureFrame() {
		// Clearing ready first keeps isReady false until onSurfaceTextureUpdated reports a newer
		// frame; getBitmap fills the existing bitmap, so callers get the same object each time.
		this.ready = false;
		textureView.getBitmap(this.frame);
		return frame;
	}

	@Override
	public final void setWidth(int w) {
		// Only a real change reallocates, and the new bitmap keeps the current height, so calling
		// setWidth and then setHeight allocates twice.
		if (this.width != w) {
			frame = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
			width = w;
		}
	}

	@Override
	public final Surface getSurface() {
		return surface;
	}

	@Override
	public final void setHeight(int h) {
		if (this.height != h) {
			frame = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
			height = h;
		}
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// getSurface returns null until this runs and again after dispose.
		this.surface = new Surface(surface);
		this.ready = true;
		for (int i = 0; i < this.listeners.size(); i++) {
			listeners.get(i).onRenderTargetCreated();
		}
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
		// Returning true lets the platform release the SurfaceTexture once the view is gone.
		return true;
	}

	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
		// Fires for each frame drawn into the texture and marks a frame as available for
		// captureFrame.
		this.ready = true;
	}
}
