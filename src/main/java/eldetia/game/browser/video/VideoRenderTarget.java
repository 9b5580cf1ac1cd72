/*
 * Contract between the engine and a video target: size setters, loop count, an int mute setting,
 * readiness, frame capture, creation listeners and disposal.
 */
package eldetia.game.browser.video;

import android.graphics.Bitmap;
import android.view.Surface;

/**
 * The engine's video target: a surface the player draws into, whose frames the engine captures.
 */
public interface VideoRenderTarget {
	void dispose();

	void setLoopCount(int count);

	void addRenderTargetListener(RenderTargetListener l);

	void setMuted(int muted);

	boolean isReady();

	Bitmap captureFrame();

	void setWidth(int w);

	Surface getSurface();

	void setHeight(int h);
}
