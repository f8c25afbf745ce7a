/*
 * Checks WallpaperMove on Robolectric. Each test starts from a fresh engine whose surface lends
 * plain bitmaps, then advances the main looper's clock to fire timed redraws and reads back what
 * was posted. The fake surface adds every bitmap it lends to shown and every returned canvas to
 * posted, so index n in both lists is the nth draw.
 */
package com.tz.durgamatalivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

// Plays Android's wallpaper host: finds the service through the manifest, asks it for an engine and
// drives the engine through a surface of its own, as the window manager does on a device.
@RunWith(RobolectricTestRunner.class)
public class WallpaperMoveTest {

	static final int W = 120, H = 200;

	final List<Bitmap> shown = new ArrayList<>();
	final List<Canvas> posted = new ArrayList<>();
	final PausedExecutorService background = new PausedExecutorService();
	WallpaperMove service;
	WallpaperMove.WallpaperEngine engine;
	SurfaceHolder holder;
	SharedPreferences preferences;

	@Before
	public void startWallpaper() {
		// AsyncTasks now queue on this executor and wait until runAll, so tests that never call it
		// draw without that background work.
		ShadowPausedAsyncTask.overrideExecutor(background);
		service = Robolectric.buildService(WallpaperMove.class).create().get();
		engine = (WallpaperMove.WallpaperEngine) service.onCreateEngine();
		holder = engine.getSurfaceHolder();
		// isValid returning true lets the engine draw, and each lockCanvas hands out a fresh W by
		// H bitmap.
		ReflectionHelpers.setField(holder, "mSurface", new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public Canvas lockCanvas(Rect dirty) {
				Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
				shown.add(bitmap);
				return new Canvas(bitmap);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				posted.add(canvas);
			}
		});
		// Set directly because the engine is never attached to a window here.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		// onCreate comes before onSurfaceCreated, the order the host uses.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		// The same default preferences from which WallpaperMove reads "listPref".
		preferences = PreferenceManager.getDefaultSharedPreferences(service);
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Proves exactly one draw lands at ms and none before it. For 2000, nothing is posted after
	 * 1999 ms and one draw is posted at the 2000th.
	 */
	void assertNextDrawAfter(long ms) {
		int draws = posted.size();
		idle(ms - 1);
		assertEquals(draws, posted.size());
		idle(1);
		assertEquals(draws + 1, posted.size());
	}

	int centre(int draw) {
		return shown.get(draw).getPixel(W / 2, H / 2);
	}

	/**
	 * Looks up drawable bgN by name and takes its centre pixel, the colour a frame should show.
	 */
	int colourOf(int n) {
		Bitmap bg = BitmapFactory.decodeResource(service.getResources(),
				service.getResources().getIdentifier("bg" + n, "drawable", service.getPackageName()));
		return bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
	}

	/**
	 * Resolves the service through its manifest entry, taking the first match with meta-data, from
	 * which WallpaperInfo reads the settings activity.
	 */
	WallpaperInfo wallpaperInfo() throws Exception {
		return new WallpaperInfo(service, service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
	}

	@Test
	public void hostFindsWallpaperAndItsSettingsThroughTheManifest() throws Exception {
		WallpaperInfo info = wallpaperInfo();
		assertEquals(WallpaperMove.class.getName(), info.getServiceName());
		assertEquals(WallpaperSettings.class.getName(), info.getSettingsActivity());
	}

	@Test
	public void loadingScreenThenFramesInOrderScaledToTheSurface() {
		engine.onSurfaceChanged(holder, 0, W, H);
		background.runAll();
		engine.onVisibilityChanged(true);
		// The calls above post the first two draws, so the loop starts at 2 and each 2000 ms idle
		// adds one, reaching 31.
		for (int draw = 2; draw < 31; draw++) {
			idle(2000);
		}

		assertEquals(31, posted.size());
		// before the frames are loaded, bg1 is drawn at its own size, centred
		assertEquals(BitmapFactory.decodeResource(service.getResources(), R.drawable.bg1).getPixel(0, 0),
				shown.get(0).getPixel(W / 2 - 30, H / 2 - 50));
		for (int draw = 0; draw < 15; draw++) {
			ShadowCanvas canvas = shadowOf(posted.get(draw));
			// the canvas is filled (the shadow keeps the paint, which is green by the time it is read)
			assertEquals(Paint.Style.FILL, canvas.getDrawnPaint().getStyle());
			assertEquals(colourOf(1), centre(draw));
			// Only draws 0 to 2 carry text.
			assertEquals(draw < 3 ? 1 : 0, canvas.getTextHistoryCount());
		}
		ShadowCanvas.TextHistoryEvent text = shadowOf(posted.get(2)).getDrawnTextEvent(0);
		assertEquals("loading..", text.text);
		assertEquals(Color.GREEN, text.paint.getColor());
		assertEquals(W / 2, (int) text.x);
		assertEquals(H / 2, (int) text.y);
		// Frames cycle by draw % 15 + 1: draw 15 shows bg1, draw 29 shows bg15 and draw 30 shows
		// bg1 again.
		for (int draw = 15; draw < 31; draw++) {
			assertEquals(colourOf(draw % 15 + 1), centre(draw));
			// Matching near the top edge as well shows the frame fills the surface height rather
			// than sitting centred at its own size.
			assertEquals(colourOf(draw % 15 + 1), shown.get(draw).getPixel(W / 2, 25));
		}
	}

	@Test
	public void intervalFollowsListPrefAndFallsBackTo2000() {
		engine.onVisibilityChanged(true);
		assertNextDrawAfter(2000);

		preferences.edit().putString("listPref", "500").commit();
		// A new interval applies only after the draw already scheduled, so this one still comes at
		// 2000 and the next at 500.
		assertNextDrawAfter(2000);
		assertNextDrawAfter(500);

		// A value that is not a number gives one more 500 ms draw, then falls back to 2000.
		preferences.edit().putString("listPref", "fast").commit();
		assertNextDrawAfter(500);
		assertNextDrawAfter(2000);
	}

	@Test
	public void settingsScreenChoiceSetsTheInterval() throws Exception {
		PreferenceActivity settings = Robolectric
				.buildActivity(Class.forName(wallpaperInfo().getSettingsActivity())
						.asSubclass(PreferenceActivity.class)).setup().get();
		ListPreference interval = (ListPreference) settings.findPreference("listPref");
		assertEquals("2000", interval.getValue());

		// setValue writes to the shared preferences that the engine reads.
		interval.setValue("500");
		engine.onVisibilityChanged(true);
		assertNextDrawAfter(500);
	}

	@Test
	public void hidingOrLosingTheSurfaceStopsTheLoopAndShowingRestartsIt() {
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		idle(10000);
		// Only the draw made on showing; hiding cancelled the timer.
		assertEquals(1, posted.size());

		engine.onVisibilityChanged(true);
		// Showing draws at once, without waiting for the interval.
		assertEquals(2, posted.size());
		assertNextDrawAfter(2000);

		engine.onSurfaceDestroyed(holder);
		idle(10000);
		// The third draw came from assertNextDrawAfter; none follow once the surface is gone.
		assertEquals(3, posted.size());

		engine.onVisibilityChanged(true);
		engine.onDestroy();
		idle(10000);
		// Showing posts the fourth draw, and onDestroy stops any after it.
		assertEquals(4, posted.size());
	}

	@Test
	public void swipeDrawsAtOnce() {
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -270, 0);
		// An offset change redraws immediately.
		assertEquals(1, posted.size());
	}
}
