/*
 * Runnable that creates the VideoSurface's TextureView from the owner's context, attaches the
 * given SurfaceTextureListener and adds the view to the owner's AbsoluteLayout at (0, 0), sized to
 * the owner's width and height.
 */
package eldetia.game.browser.video;

import android.view.TextureView;
import android.widget.AbsoluteLayout;

final class InitViewTask implements Runnable {
	private VideoSurface owner;
	private TextureView.SurfaceTextureListener listener;

	InitViewTask(VideoSurface videoSurface, TextureView.SurfaceTextureListener listener) {
		this.owner = videoSurface;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Must run on the UI thread; DisposeTask removes the view again.
		this.owner.textureView = new TextureView(this.owner.context);
		// The listener is attached before addView, so it is already in place when the surface
		// texture becomes available after attachment.
		this.owner.textureView.setSurfaceTextureListener(this.listener);
		this.owner.layout.addView(this.owner.textureView,
				new AbsoluteLayout.LayoutParams(this.owner.width, this.owner.height, 0, 0));
	}
}
