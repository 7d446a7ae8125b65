// Stand-in for the wallpaper system, which Robolectric lacks: a shadow giving an Engine a screen
// Bitmap as its surface, and the start, which finds, binds and shows the wallpaper as the system does.
package iLog.RMZ;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.robolectric.Shadows.shadowOf;

@Implements(WallpaperService.Engine.class)
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost
{
	static Bitmap screen;
	static int frames;

	@Implementation
	protected SurfaceHolder getSurfaceHolder()
	{
		// Unlike the platform, which returns the engine's own holder, each call gives a new proxy:
		// lockCanvas draws into the screen bitmap, or gives null once screen is null,
		// unlockCanvasAndPost only counts a frame, and other calls do nothing.
		return (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) ->
		{
			if (method.getName().equals("unlockCanvasAndPost"))
				frames++;
			return method.getName().equals("lockCanvas") && screen != null ? new Canvas(screen) : null;
		});
	}

	static WallpaperService.Engine start() throws Exception
	{
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		if (!Manifest.permission.BIND_WALLPAPER.equals(info.serviceInfo.permission))
			throw new SecurityException(info.serviceInfo.name);
		new WallpaperInfo(RuntimeEnvironment.getApplication(), info);
		WallpaperService service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(WallpaperService.class)).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		frames = 0;
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 320, 480);
		return engine;
	}

	static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void run() throws Exception
	{
		WallpaperService.Engine engine = start();
		engine.onVisibilityChanged(true);
		idle(5000);
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(frames + " frames drawn; last frame saved as target/wallpaper.png");
	}
}
