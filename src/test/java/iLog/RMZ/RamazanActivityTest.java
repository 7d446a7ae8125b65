/*
 * Runs the live wallpaper through WallpaperHost, which keeps a 320x480 screen bitmap and a count
 * of posted frames. Each test fakes the local hour through the default time zone, makes the engine
 * visible, steps the main looper in 50 ms ticks and reads the top-left pixel, whose colour shows
 * the back image the hour picks and how far the front has faded over it.
 */
package iLog.RMZ;

import android.graphics.Color;
import android.service.wallpaper.WallpaperService;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RamazanActivityTest
{
	// Sets the device's clock to the middle of the hour, starts the wallpaper and shows its first frame.
	static WallpaperService.Engine show(int hour) throws Exception
	{
		// The offset makes local time hour:30; e.g. at 10:00 UTC, hour 13 gives 46,800,000 +
		// 1,800,000 - 36,000,000 = 12,600,000 ms (+3:30).
		TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3600000L + 1800000 - System.currentTimeMillis() % 86400000), "test"));
		WallpaperService.Engine engine = WallpaperHost.start();
		engine.onVisibilityChanged(true);
		WallpaperHost.idle(0);
		return engine;
	}

	static int pixel()
	{
		return WallpaperHost.screen.getPixel(0, 0);
	}

	@Test
	public void offeredAsLiveWallpaper() throws Exception
	{
		assertEquals(RamazanActivity.MyWallpaperEngine.class, WallpaperHost.start().getClass());
	}

	@Test
	public void showsTheBackImageOfTheHourThenTheFrontOverIt() throws Exception
	{
		show(13);
		assertEquals(Color.rgb(0, 190, 90), pixel());
		// 22 frames take alpha to 10 * 22 = 220, its cap, so each channel is front * 220/255 +
		// back * 35/255 with front (255, 80, 160); green is 24250/255 = 95.
		WallpaperHost.idle(22 * 50);
		assertEquals(220, Color.red(pixel()), 1);
		assertEquals((80 * 220 + 190 * 35) / 255, Color.green(pixel()), 1);
		assertEquals((160 * 220 + 90 * 35) / 255, Color.blue(pixel()), 1);
	}

	@Test
	public void picksThePairByTheHour() throws Exception
	{
		int m = Color.rgb(0, 150, 255), n = Color.rgb(0, 190, 90), e = Color.rgb(0, 0, 90);
		// Each switch hour and its neighbour is listed, so both edges of every range are checked.
		int[][] backs = { { 3, e }, { 4, m }, { 11, m }, { 12, n }, { 15, n }, { 16, e }, { 23, e }, { 0, e } };
		for (int[] back : backs)
		{
			show(back[0]);
			assertEquals("hour " + back[0], back[1], pixel());
		}
	}

	@Test
	public void crossFadesUpTo220ThenBackTo0() throws Exception
	{
		show(8);
		for (int frame = 1; frame < 70; frame++)
		{
			WallpaperHost.idle(50);
			// Hour 8 has back red 0 and front red 255, so red equals alpha: frame 40 gives 260,
			// capped at 220.
			int alpha = 10 * (frame <= 33 ? frame : Math.abs(66 - frame));
			assertEquals("frame " + frame, Math.min(alpha, 220), Color.red(pixel()), 1);
		}
	}

	@Test
	public void drawsOneFrameEvery50msWhenShownTwice() throws Exception
	{
		WallpaperService.Engine engine = WallpaperHost.start();
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(true);
		WallpaperHost.idle(1000);
		// One frame at once plus one per 50 ms gives 1 + 20, so a second show adds no loop.
		assertEquals(21, WallpaperHost.frames);
	}

	@Test
	public void restsWhenHiddenOrItsSurfaceIsDestroyed() throws Exception
	{
		WallpaperService.Engine engine = show(8);
		engine.onVisibilityChanged(false);
		WallpaperHost.idle(1000);
		assertEquals(1, WallpaperHost.frames);
		engine.onVisibilityChanged(true);
		WallpaperHost.idle(50);
		// Showing again draws at once and after 50 ms.
		assertEquals(3, WallpaperHost.frames);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		WallpaperHost.idle(1000);
		assertEquals(3, WallpaperHost.frames);
		// A null screen makes lockCanvas give null, and the count proves nothing is posted.
		WallpaperHost.screen = null;
		engine.onVisibilityChanged(true);
		WallpaperHost.idle(1000);
		assertEquals(3, WallpaperHost.frames);
	}
}
