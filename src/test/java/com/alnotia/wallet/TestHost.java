package com.alnotia.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part that Robolectric leaves out: it records startService/startActivity and runs
 * neither. TestHost runs the recorded services, builds the next activity from the recorded intent
 * (pausing and stopping the one in front, as a device does) and idles the main looper.
 */
public final class TestHost {

	/** Longest wait for an activity started from another thread (the splash waits 3 s). */
	public static long timeoutMs = 60000;

	private static ActivityController<? extends Activity> current;

	private TestHost() {
	}

	/** Launches the activity an intent names (explicit, or resolved through the manifest's intent filters) and makes it the one in front. */
	public static <T extends Activity> T launch(Intent intent) {
		Class<T> cls = activityClass(intent);
		ActivityController<T> next = Robolectric.buildActivity(cls, intent);
		ActivityController<? extends Activity> previous = current;
		if (previous != null) {
			previous.pause();
		}
		current = next;
		next.setup();
		if (previous != null) {
			previous.stop();
			if (previous.get().isFinishing()) {
				previous.destroy();
			}
		}
		idle();
		return next.get();
	}

	/** Launches the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
	public static <T extends Activity> T launchApp() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		return launch(main);
	}

	/** The activity in front (the last one TestHost launched), or null. */
	public static Activity current() {
		return current == null ? null : current.get();
	}

	/** Follows the app: runs its services and, while it has started an activity, launches that; returns the activity in front. */
	public static Activity follow() {
		runServices();
		Intent next;
		while ((next = shadowApp().getNextStartedActivity()) != null) {
			launch(next);
			runServices();
		}
		return current();
	}

	/** Waits (idling the main looper) until the app starts an activity, e.g. from a worker thread; returns its intent without taking it, or null on timeout. */
	public static Intent awaitStartedActivity() {
		await(() -> shadowApp().peekNextStartedActivity() != null);
		return shadowApp().peekNextStartedActivity();
	}

	/** Idles the main looper until done holds (e.g. after work on a worker thread), or the timeout passes. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			sleep();
		}
	}

	/** Takes the next recorded started-activity intent, or null (for tests that check where the app goes without opening it). */
	public static Intent nextStartedActivity() {
		idle();
		return shadowApp().getNextStartedActivity();
	}

	/** Runs each recorded started service, and those they start, until none is left, idling the main looper after each. Returns how many ran. */
	public static int runServices() {
		idle();
		int count = 0;
		Intent intent;
		while ((intent = shadowApp().getNextStartedService()) != null) {
			runService(intent);
			count++;
			idle();
		}
		return count;
	}

	/** Idles the main looper: runs what is posted to it, e.g. the ResultReceiver answers of API calls. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user leaves the app: pauses and stops the activity in front, which is then forgotten. */
	public static void background() {
		if (current != null) {
			current.pause().stop();
			current = null;
		}
		idle();
	}

	/** Forgets the activity in front (call in @After; Robolectric resets everything else between tests). */
	public static void reset() {
		current = null;
	}

	/**
	 * An IntentService's work runs on the test (main) thread: Robolectric's ResultReceiver delivers
	 * on the sending thread instead of posting to the receiver's main-looper handler, so a worker
	 * thread would reach the screens off the main thread. Other services get onStartCommand.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void runService(Intent intent) {
		Class<? extends Service> cls = serviceClass(intent);
		if (IntentService.class.isAssignableFrom(cls)) {
			Robolectric.buildIntentService((Class) cls, intent).create().handleIntent().destroy();
		} else {
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> Class<T> activityClass(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				throw new IllegalArgumentException("No activity in the manifest for " + intent);
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent.setComponent(component);
		}
		return (Class<T>) load(component.getClassName());
	}

	private static Class<? extends Service> serviceClass(Intent intent) {
		return load(intent.getComponent().getClassName()).asSubclass(Service.class);
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static ShadowApplication shadowApp() {
		return shadowOf(app());
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
