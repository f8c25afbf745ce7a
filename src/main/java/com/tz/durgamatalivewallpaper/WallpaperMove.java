/*
 * Runs a live wallpaper that shows fifteen drawable frames in a loop, one per tick, centered on
 * the surface. Each surface size change starts a BackgroundLoadTask that decodes and scales every
 * frame to the surface size on a worker thread. Until that load finishes and at least sixteen
 * draws have passed, drawFrame paints a white loading screen instead. drawFrame reschedules itself
 * through the engine's Handler while the wallpaper is visible, reading the tick length from the
 * "listPref" preference each time. The visibility and surface callbacks start and stop that loop
 * by posting or removing the same drawTask.
 */
package com.tz.durgamatalivewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public class WallpaperMove extends WallpaperService {

	/**
	 * These two fields live on the service, not the engine, so every engine it creates reads and
	 * writes the same values.
	 */
	public int intervalMs;
	public String intervalPref;

	public final class WallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * The Handler is bound to the looper of the thread that builds the engine, so drawTask
		 * runs on that thread.
		 */
		public final Handler handler = new Handler();
		public final Paint paint = new Paint();
		/**
		 * frame1 also supplies the size used to center every frame. Until the background load
		 * replaces it, it holds bg1 at its decoded size.
		 */
		public Bitmap frame1;
		public Bitmap frame2;
		public Bitmap frame3;
		public Bitmap frame4;
		public Bitmap frame5;
		public Bitmap frame6;
		public Bitmap frame7;
		public Bitmap frame8;
		public Bitmap frame9;
		public Bitmap frame10;
		public Bitmap frame11;
		public Bitmap frame12;
		public Bitmap frame13;
		public Bitmap frame14;
		public Bitmap frame15;
		public int width;
		public int height;
		/**
		 * Holds 1 to 15 once drawing starts, and 0 only before the first draw.
		 */
		public int frameIndex = 0;
		public boolean visible;
		public SharedPreferences preferences;
		/**
		 * Gates the loading screen. It grows on every drawFrame call, including the extra calls
		 * from offset and visibility changes.
		 */
		public int cnt = 0;
		/**
		 * Counts BackgroundLoadTask runs started but not finished. Several quick surface changes
		 * keep the loading screen up until the last of them completes.
		 */
		public int pendingLoads = 0;

		public WallpaperEngine() {

			// Decoded unscaled so the loading screen has an image to draw before any surface size
			// is known.
			frame1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg1);

			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);

			// Registers on the file named "preferences". onCreate later points the preferences
			// field at the default file, and that is the file drawFrame reads.
			preferences = getSharedPreferences("preferences", MODE_PRIVATE);
			preferences.registerOnSharedPreferenceChangeListener(this);

			onSharedPreferenceChanged(preferences, null);

		}

		public final Runnable drawTask = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}

		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			preferences = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops the pending draw so it cannot run after the engine is destroyed.
			handler.removeCallbacks(drawTask);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {

			// Scrolling between home screens forces an immediate draw, which also advances
			// frameIndex and cnt. Since drawFrame removes any pending drawTask before reposting,
			// this restarts the interval instead of adding a second loop.
			drawFrame();
		}

		public void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas canvas = null;

			// update interval here
			try {
				// For example, "500" gives a 500 ms tick. A non-numeric value, or a non-String
				// stored under the key, throws and falls back to 2000 ms.
				intervalPref = preferences.getString("listPref", "2000");
				intervalMs = Integer.parseInt(intervalPref);

			} catch (Exception e) {
				intervalMs = 2000;
			}

			System.out.println(intervalMs);

			try {

				// lockCanvas returns null when the surface is not ready. Then nothing is drawn,
				// but the loop is still rescheduled below.
				canvas = holder.lockCanvas();
				if (canvas != null) {

					canvas.save();

					// Every frame is placed using frame1's size. After scaling to a 1080x1920
					// surface, the offsets are 540-540 and 960-960, so the frame sits at 0,0. An
					// unscaled 800x600 frame1 on the same surface lands at 140,660.
					int cx = frame1.getWidth() / 2;
					int cy = frame1.getHeight() / 2;

					int cnvX = width / 2;
					int cnvY = height / 2;

					// Advancing before drawing makes the sequence run 1 to 15 and wrap: 15 becomes
					// 16, which resets to 1.
					frameIndex++;

					if (frameIndex == 16) {
						frameIndex = 1;
					}
					cnt++;
					canvas.restore();

					try {
						
						// The first 15 draws after each surface change, and any more until every
						// BackgroundLoadTask has filled the frames, show the loading screen instead
						// of the animation. onSurfaceChanged resets cnt to 0.
						if(cnt > 15 && pendingLoads == 0){
							
							if (frameIndex == 1) {
								canvas.drawBitmap(frame1, cnvX - cx, cnvY - cy,
										paint);
							}

							if (frameIndex == 2) {
								canvas.drawBitmap(frame2, cnvX - cx, cnvY - cy,
										paint);
							}

							if (frameIndex == 3) {
								canvas.drawBitmap(frame3, cnvX - cx, cnvY - cy,
										paint);
							}

							if (frameIndex == 4) {
								canvas.drawBitmap(frame4, cnvX - cx, cnvY - cy,
										paint);
							}

							if (frameIndex == 5) {
								canvas.drawBitmap(frame5, cnvX - cx, cnvY - cy,
										paint);
							}

							if (frameIndex == 6) {
								canvas.drawBitmap(frame6, cnvX - cx, cnvY - cy,
										paint);
							}

							if (frameIndex == 7) {
								canvas.drawBitmap(frame7, cnvX - cx, cnvY - cy,
										paint);
							}

							if (frameIndex == 8) {
								canvas.drawBitmap(frame8, cnvX - cx, cnvY - cy,
										paint);
							}

							// 9 bg

							if (frameIndex == 9) {
								canvas.drawBitmap(frame9, cnvX - cx, cnvY - cy,
										paint);
							}

							// 10 bg

							if (frameIndex == 10) {
								canvas.drawBitmap(frame10, cnvX - cx,
										cnvY - cy, paint);
							}

							// 11 bg

							if (frameIndex == 11) {
								canvas.drawBitmap(frame11, cnvX - cx,
										cnvY - cy, paint);
							}

							// 12 bg

							if (frameIndex == 12) {
								canvas.drawBitmap(frame12, cnvX - cx,
										cnvY - cy, paint);
							}

							// 13 bg

							if (frameIndex == 13) {
								canvas.drawBitmap(frame13, cnvX - cx,
										cnvY - cy, paint);
							}

							// 14 bg

							if (frameIndex == 14) {
								canvas.drawBitmap(frame14, cnvX - cx,
										cnvY - cy, paint);
							}

							// 15 bg

							if (frameIndex == 15) {
								canvas.drawBitmap(frame15, cnvX - cx,
										cnvY - cy, paint);
							}
						}else{
							// Fills the surface white and draws frame1 on top. For frameIndex 1 to
							// 3 it adds green "loading.." text with its left edge at the center,
							// so at 2000 ms the text shows for 6 s of every 30 s.
							Paint loadingPaint = new Paint();
							loadingPaint.setColor(Color.WHITE);
							loadingPaint.setStyle(Paint.Style.FILL);
							canvas.drawPaint(loadingPaint);
							loadingPaint.setColor(Color.GREEN);
							loadingPaint.setTextSize(40);
							
							canvas.drawBitmap(frame1, cnvX - cx, cnvY - cy,
									paint);
							if(frameIndex ==1||frameIndex ==2||frameIndex ==3){
								canvas.drawText("loading..", cnvX, cnvY, loadingPaint);
							}
							
							
						}
						

					} catch (Exception e) {
						// A failed draw is logged and skipped, and the canvas is still posted in
						// the finally block.
						Log.e("WallpaperMove", "Frame " + frameIndex + " not drawn", e);
					}

				}
			} finally {
				if (canvas != null) {

					// Posting in finally releases the locked surface even if drawing threw.
					holder.unlockCanvasAndPost(canvas);
				}
			}

			// Removing before posting keeps at most one drawTask pending, however many callbacks
			// call drawFrame.
			handler.removeCallbacks(drawTask);
			if (visible) {
				handler.postDelayed(drawTask, intervalMs);
			}

		}

		/**
		 * The body is empty, so a changed interval only takes effect when drawFrame rereads it on
		 * its next call.
		 */
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
		}

	

		// Loads and scales all frames to the surface size in the background

		public final class BackgroundLoadTask extends AsyncTask<String, String, String> {

		 
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		    }

		 
		    @Override
		    protected String doInBackground(String... name) {
		    	
		    	
		    	
		    	// Frames are assigned one by one as they are scaled, and the gate in drawFrame
		    	// keeps them off screen until onPostExecute runs. If any decode or scale throws,
		    	// the remaining frames keep their previous values and the task still completes.
		    	// width and height are read when the task runs.
		    	try {

					Bitmap bg1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg1);
					frame1 = Bitmap.createScaledBitmap(bg1, width, height, true);
					Bitmap bg2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg2);
					frame2 = Bitmap.createScaledBitmap(bg2, width, height, true);
					Bitmap bg3 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg3);
					frame3 = Bitmap.createScaledBitmap(bg3, width, height, true);
					Bitmap bg4 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg4);
					frame4 = Bitmap.createScaledBitmap(bg4, width, height, true);
					Bitmap bg5 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg5);
					frame5 = Bitmap.createScaledBitmap(bg5, width, height, true);
					Bitmap bg6 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg6);
					frame6 = Bitmap.createScaledBitmap(bg6, width, height, true);
					Bitmap bg7 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg7);
					frame7 = Bitmap.createScaledBitmap(bg7, width, height, true);
					Bitmap bg8 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg8);
					frame8 = Bitmap.createScaledBitmap(bg8, width, height, true);
					Bitmap bg9 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg9);
					frame9 = Bitmap.createScaledBitmap(bg9, width, height, true);
					Bitmap bg10 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg10);
					frame10 = Bitmap.createScaledBitmap(bg10, width, height,
							true);
					Bitmap bg11 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg11);
					frame11 = Bitmap.createScaledBitmap(bg11, width, height,
							true);
					Bitmap bg12 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg12);
					frame12 = Bitmap.createScaledBitmap(bg12, width, height,
							true);
					Bitmap bg13 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg13);
					frame13 = Bitmap.createScaledBitmap(bg13, width, height,
							true);
					Bitmap bg14 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg14);
					frame14 = Bitmap.createScaledBitmap(bg14, width, height,
							true);
					Bitmap bg15 = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg15);
					frame15 = Bitmap.createScaledBitmap(bg15, width, height,
							true);

				} catch (Exception e) {
				}
		    	
		        
		        return null;
		    }

		 
		    @Override
		    protected void onProgressUpdate(String... item) {
		  
		        Log.d("ANDRO_ASYNC", item[0]);
		       
		    }

		 
		    @Override
		    protected void onPostExecute(String result) {
		    	// Runs on the main thread, the same thread that increments the counter in
		    	// onSurfaceChanged.
		    	pendingLoads--;
		    }
		}
	
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

			}

		

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			// Becoming visible draws at once, which restarts the self-posting loop. Hiding removes
			// the pending draw, so no ticks run off screen.
			if (visible) {

				drawFrame();
			} else {
				handler.removeCallbacks(drawTask);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible stops drawFrame from reposting if it is called after the surface is
			// gone.
			this.visible = false;
			handler.removeCallbacks(drawTask);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			
			cnt = 0;
			// Frames are decoded and scaled off the main thread. Meanwhile the loading screen is
			// drawn, because cnt was just reset and this load is pending.
			pendingLoads++;
			new BackgroundLoadTask().execute(" ");
			
			// Draws immediately so the loading screen appears at the new size without waiting for
			// the next tick.
			drawFrame();

		}

		
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each call builds a fresh engine with its own frames, handler and load counters.
		return new WallpaperEngine();
	}
}
