/*
 * Detaches a VideoSurface's TextureView from its layout and drops its view, frame and surface
 * references; VideoSurface.dispose queues it on the UI thread.
 */
package eldetia.game.browser.video;

final class DisposeTask implements Runnable {
	private VideoSurface owner;

	DisposeTask(VideoSurface videoSurface) {
		this.owner = videoSurface;
	}

	@Override
	public final void run() {
		this.owner.layout.removeView(this.owner.textureView);
		this.owner.textureView = null;
		this.owner.frame = null;
		this.owner.surface = null;
	}
}
