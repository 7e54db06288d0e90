// Stand-in for the engine's native side, which this project does not hold: fills the stand-in
// services from stubs/services.txt, boots UE3JavaApp under Robolectric (create, start, resume), then
// plays the engine's part, reading one call a line from standard input: <class> <method> [args...].
// The class is a simple name in com.fenvera.ue3game; a static method is called on the class, an
// instance method on the open activity of that type or the object UE3JavaApp set up for it.
// Arguments follow the parameter types (arrays comma-separated, byte[] as UTF-8 text, a lone - for
// an empty string or array); a Context or Activity parameter gets the running UE3JavaApp. After
// each call it lets the main looper and background work settle, opens the activities the app
// started for this package's classes (create, start, resume) and prints the others' Intents, then
// prints the returned value; the callbacks print as they arrive.
package com.fenvera.ue3game.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.util.IabHelper;
import com.facebook.Request;
import com.fenvera.ue3game.UE3JavaApp;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EngineLauncher
{
	/** The data the start command gives the stand-in services. */
	private static final Path SERVICES = Paths.get("stubs", "services.txt");

	/** The activities of this package open on top of the app, by class. */
	private static final Map<Class<?>, ActivityController<? extends Activity>> OPEN = new HashMap<Class<?>, ActivityController<? extends Activity>>();

	public static void main(String[] args)
	{
		System.exit(new JUnitCore().run(EngineLauncher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		if (Files.exists(SERVICES))
		{
			fillServices();
		}
		ActivityController<UE3JavaApp> controller = Robolectric.buildActivity(UE3JavaApp.class).setup();
		UE3JavaApp app = controller.get();
		System.out.println("UE3JavaApp started; engine calls, one a line: <class> <method> [args...]");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			if (line.trim().isEmpty())
			{
				continue;
			}
			try
			{
				Object result = call(app, line.trim().split("\\s+"));
				settle();
				openStartedActivities(app);
				System.out.println("=> " + result);
			}
			catch (InvocationTargetException e)
			{
				settle();
				openStartedActivities(app);
				System.out.println("error: " + e.getCause());
			}
			catch (Exception e)
			{
				System.out.println("error: " + e);
			}
		}
		controller.pause().stop().destroy();
	}

	/** Calls one engine call on the running app. */
	public static Object call(UE3JavaApp app, String[] words) throws Exception
	{
		Class<?> type = Class.forName("com.fenvera.ue3game." + words[0]);
		for (Method method : type.getMethods())
		{
			Class<?>[] parameters = method.getParameterTypes();
			int given = 0;
			for (Class<?> parameter : parameters)
			{
				given += parameter.isAssignableFrom(UE3JavaApp.class) ? 0 : 1;
			}
			if (!method.getName().equals(words[1]) || given != words.length - 2)
			{
				continue;
			}
			Object[] args = new Object[parameters.length];
			for (int i = 0, word = 2; i < parameters.length; i++)
			{
				args[i] = parameters[i].isAssignableFrom(UE3JavaApp.class) ? app : convert(parameters[i], words[word++]);
			}
			Object target = Modifier.isStatic(method.getModifiers()) ? null : OPEN.containsKey(type) ? OPEN.get(type).get() : type.isInstance(app) ? app : setUpObject(type);
			return method.invoke(target, args);
		}
		throw new NoSuchMethodException(words[0] + "." + (words.length > 1 ? words[1] : "") + " with " + (words.length - 2) + " arguments");
	}

	/**
	 * Fills the stand-in services from SERVICES, one entry a line, fields separated by |: player,
	 * achievement, google-product, amazon-item or facebook, then that entry's fields. Lines
	 * starting with # are comments.
	 */
	private static void fillServices() throws Exception
	{
		for (String line : Files.readAllLines(SERVICES, StandardCharsets.UTF_8))
		{
			String entry = line.trim();
			if (entry.isEmpty() || entry.startsWith("#"))
			{
				continue;
			}
			String[] f = entry.split("\\s*\\|\\s*");
			switch (f[0])
			{
			case "player":
				GoogleApiClient.setSignedInPlayer(f[1], f[2]);
				break;
			case "achievement":
				Games.Achievements.put(f[1], f[2], f[3], Achievement.class.getField("STATE_" + f[4].toUpperCase(Locale.ROOT)).getInt(null));
				break;
			case "google-product":
				IabHelper.addProduct(f[1], f[2], f[3], f[4]);
				break;
			case "amazon-item":
				PurchasingManager.addItem(f[1], f[2], f[3], f[4]);
				break;
			case "facebook":
				Request.putGraphObject(f[1], new JSONObject(line.substring(line.indexOf('{'))));
				break;
			default:
				throw new IllegalArgumentException(SERVICES + ": unknown entry " + line);
			}
		}
	}

	/**
	 * Opens, as Android would, each activity the app started for one of this package's classes,
	 * prints the Intent of every other one, and closes the open activities that have finished.
	 */
	private static void openStartedActivities(UE3JavaApp app) throws Exception
	{
		for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity())
		{
			String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
			if (!name.startsWith(UE3JavaApp.class.getPackage().getName() + "."))
			{
				System.out.println("activity " + started);
				continue;
			}
			Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
			OPEN.put(type, Robolectric.buildActivity(type, started).setup());
			System.out.println("opened " + type.getSimpleName());
			settle();
		}
		for (Iterator<ActivityController<? extends Activity>> open = OPEN.values().iterator(); open.hasNext();)
		{
			ActivityController<? extends Activity> activity = open.next();
			if (activity.get().isFinishing())
			{
				activity.pause().stop().destroy();
				open.remove();
				System.out.println("closed " + activity.get().getClass().getSimpleName());
			}
		}
	}

	private static Object setUpObject(Class<?> type) throws IllegalAccessException
	{
		for (Field field : type.getFields())
		{
			if (Modifier.isStatic(field.getModifiers()) && type.isInstance(field.get(null)))
			{
				return field.get(null);
			}
		}
		throw new IllegalStateException("UE3JavaApp set up no " + type.getSimpleName());
	}

	private static Object convert(Class<?> type, String word)
	{
		boolean empty = word.equals("-");
		if (type == String.class)
		{
			return empty ? "" : word;
		}
		if (type == int.class)
		{
			return Integer.parseInt(word);
		}
		if (type == long.class)
		{
			return Long.parseLong(word);
		}
		if (type == float.class)
		{
			return Float.parseFloat(word);
		}
		if (type == boolean.class)
		{
			return Boolean.parseBoolean(word);
		}
		if (type == byte[].class)
		{
			return empty ? new byte[0] : word.getBytes(StandardCharsets.UTF_8);
		}
		if (type.isArray())
		{
			String[] parts = empty ? new String[0] : word.split(",", -1);
			Object array = Array.newInstance(type.getComponentType(), parts.length);
			for (int i = 0; i < parts.length; i++)
			{
				Array.set(array, i, convert(type.getComponentType(), parts[i]));
			}
			return array;
		}
		throw new IllegalArgumentException("no conversion to " + type.getName());
	}

	/**
	 * Runs the main looper, and the services the app started, until no callback has arrived for a
	 * while and no other thread of the app is running.
	 */
	public static void settle() throws Exception
	{
		long deadline = System.currentTimeMillis() + 20000;
		int count = -1;
		for (int quiet = 0; quiet < 6 && System.currentTimeMillis() < deadline; Thread.sleep(50))
		{
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); started != null; started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
			{
				Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(service, started).create().startCommand(0, 1).destroy();
			}
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || ShadowUE3JavaApp.CALLBACKS.size() != count;
			for (Thread thread : Thread.getAllStackTraces().keySet())
			{
				busy |= thread != Thread.currentThread() && !thread.isDaemon() && thread.getState() == Thread.State.RUNNABLE;
			}
			count = ShadowUE3JavaApp.CALLBACKS.size();
			quiet = busy ? 0 : quiet + 1;
		}
	}
}
