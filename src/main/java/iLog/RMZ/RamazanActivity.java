/*
 * An Android live wallpaper that redraws about every 50 ms. Each frame picks one of three bitmap
 * pairs by the hour of day and draws the front image over the back one with a changing alpha, so
 * it fades in and out. Visibility changes start and stop the redraw loop through a Handler, and
 * each draw() call schedules the next one. Fade and scroll state live in engine fields and carry
 * over between frames.
 */
package iLog.RMZ;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Calendar;

public class RamazanActivity extends WallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new MyWallpaperEngine();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	class MyWallpaperEngine extends Engine
	{
		Bitmap[] arBmp;
		int startx = 0;
		int scrollX = 0;
		int alpha = 0;
		int fadeReverse = 0;
		int scrollReverse = 0;
		int scrollBase = 0;
		int frameDelay = 50;
		int screenWidth = 0;
		Calendar cal = null;
		int hour = 0;

		public MyWallpaperEngine()
		{
			BitmapFactory.Options myOptions = new BitmapFactory.Options();
			myOptions.inDither = true;
			myOptions.inScaled = true;
			myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			myOptions.inDither = false;
			myOptions.inPurgeable = true;

			m1i = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.m1, myOptions);
			m2i = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.m2, myOptions);
			n1i = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.n1, myOptions);
			n2i = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.n2, myOptions);
			e1i = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.e1, myOptions);
			e2i = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.e2, myOptions);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			// Drops any pending frame so the loop does not try to draw on a surface that no longer
			// exists.
			handler.removeCallbacks(drawRunner);
		}

		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable()
		{
			@Override
			public void run()
			{
				draw();
			}
		};

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			super.onVisibilityChanged(visible);
			if (visible)
			{
				// Starts the loop. After this, draw() keeps itself going by re-posting.
				handler.post(drawRunner);
			}
			else
			{
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			// Stored as the bound for the scroll bounce in draw().
			this.screenWidth = width;
			super.onSurfaceChanged(holder, format, width, height);
		}

		Bitmap m1i;
		Bitmap m2i;
		Bitmap n1i;
		Bitmap n2i;
		Bitmap e1i;
		Bitmap e2i;

		void draw()
		{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Paint paintBG = new Paint(Paint.ANTI_ALIAS_FLAG);
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = holder.lockCanvas();
			// The default pair, left in place for hours 4 through 11.
			Bitmap backBitmap = m1i;
			Bitmap frontBitmap = m2i;

			cal = Calendar.getInstance();
			hour = cal.get(Calendar.HOUR_OF_DAY);

			// pick the image pair by time of day
			if (hour >= 12 && hour < 16)
			{
				backBitmap = n1i;
				frontBitmap = n2i;
			}

			// HOUR_OF_DAY runs 0–23, so this covers 16–23 and 0–3. For example, hour 2 takes the e
			// pair.
			if (hour >= 16 && hour <= 24 || hour >= 0 && hour < 4)
			{
				backBitmap = e1i;
				frontBitmap = e2i;
			}

			// scroll base is always 0 (no scroll).
			scrollBase = 0;
			// startx works as a first-frame flag, so scrollX is set only once.
			if (this.startx == 0)
				scrollX = -scrollBase;
			this.startx = 1;
			// lockCanvas can return null when the surface is not ready. The frame is then skipped,
			// but the next one is still scheduled below.
			if (canvas != null)
			{
				canvas.drawColor(Color.BLACK);
				int clampedAlpha = this.alpha;
				// Raw alpha climbs to 330, so the drawn alpha holds at 220 while raw alpha is
				// between 220 and 330. That is about 21 frames, roughly a one-second pause at full
				// fade.
				if (this.alpha > 220)
					clampedAlpha = 220;
				paint.setAlpha(clampedAlpha);
				paintBG.setDither(true);
				canvas.drawBitmap(backBitmap, 0, 0, paintBG);
				canvas.drawBitmap(frontBitmap, 0, 0, paint);
				holder.unlockCanvasAndPost(canvas);
			}
			// Removing first keeps only one pending callback, even if draw() was also posted by a
			// visibility change.
			handler.removeCallbacks(drawRunner);
			handler.postDelayed(drawRunner, this.frameDelay);

			// Alpha steps by 10 from 0 up to 330, then back down to 0. At 330 the check sees a
			// value above 320 and reverses. At 0 it turns upward again.
			if (this.alpha <= 0)
				fadeReverse = 0;
			if (this.alpha > 320)
				fadeReverse = 1;

			if (fadeReverse == 0)
				this.alpha = this.alpha + 10;
			else
				this.alpha = this.alpha - 10;
			// scrollX bounces in steps of 5 between about -(screenWidth/2) and 0.
			if (scrollX < -(screenWidth / 2))
				scrollReverse = 0;
			if (scrollX > -(scrollBase))
				scrollReverse = 1;
			if (scrollReverse == 0)
				scrollX += 5;
			else
				scrollX -= 5;
		}
	};

}
