/*
 * Checks VideoSurface's life cycle in a plain AbsoluteLayout. The surface adds one screen-wide
 * TextureView and is not ready until the texture listener reports a texture, which also tells the
 * render-target listener. A frame capture uses the set width and height, and the surface is then
 * not ready until the next texture update. Dispose removes the view and drops the surface.
 */
package eldetia.game.browser.video;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cross.AppHarness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class VideoSurfaceJobTest extends AppHarness {

	@Test
	public void surfaceIsAddedReportsReadyCapturesFramesAndIsDisposed() {
		startApp();
		// the engine's layout in the game activity
		AbsoluteLayout layout = new AbsoluteLayout(main);
		main.setContentView(layout);
		VideoSurface video = new VideoSurface(main, layout);
		List<String> told = new ArrayList<>();
		video.addRenderTargetListener(() -> told.add("created"));
		assertEquals(1, layout.getChildCount());
		TextureView view = (TextureView) layout.getChildAt(0);
		assertEquals(main.getResources().getDisplayMetrics().widthPixels, view.getLayoutParams().width);
		// Not ready until the texture listener reports a texture.
		assertFalse(video.isReady());
		// the platform makes the texture once the view is drawn
		SurfaceTexture texture = new SurfaceTexture(0);
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 100, 100);
		assertEquals(List.of("created"), told);
		assertTrue(video.isReady());
		assertNotNull(video.getSurface());
		video.setWidth(320);
		video.setHeight(240);
		Bitmap frame = video.captureFrame();
		assertEquals(320, frame.getWidth());
		assertEquals(240, frame.getHeight());
		// A capture uses up the ready state; the next onSurfaceTextureUpdated restores it.
		assertFalse(video.isReady());
		view.getSurfaceTextureListener().onSurfaceTextureUpdated(null);
		assertTrue(video.isReady());
		// After the update, the second capture returns the same Bitmap object, so captures reuse
		// one bitmap.
		assertSame(frame, video.captureFrame());
		video.dispose();
		assertEquals(0, layout.getChildCount());
		assertNull(video.getSurface());
		// the platform releases the texture of a removed view only when told to
		assertTrue(view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture));
	}
}
