/*
 * Launches the app as a phone's launcher would and gives it three seconds of looper time. It then
 * polls for two more seconds with a condition that never holds, so that replies the server sends
 * on other threads are handled on the main looper. Finally it prints the server address, the
 * innermost showing activity and the visible texts, and writes the screen to a PNG.
 */
package cn.evmerix.nanny;

import android.app.Activity;

import cn.evmerix.nanny.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app: `mvn test -Dtest=StartApp` (not a test: the test run leaves this class out).
 * Prints the activity that shows and the texts on its screen, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity main = Host.launch();
		Host.advance(3000);
		// lets the server's replies arrive for two seconds
		Host.waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Never true, so waitFor always runs its full two seconds; its false result is
				// ignored.
				return false;
			}
		}, 2000);
		Activity showing = Host.showing(main);
		System.out.println("API server: " + Host.server.getBaseUrl());
		System.out.println("Showing: " + showing.getClass().getName() + " in " + main.getClass().getName());
		System.out.println(Host.texts(main.getWindow().getDecorView()));
		File png = new File("target/start.png");
		Host.screenshot(main, png);
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
