package com.melvolin.celebi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvolin.celebi.stub.Store;
import com.melvolin.celebi.stub.StubServer;
import com.melvolin.celebi.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server once and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	/** A 1 x 1 picture to upload. */
	public static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** The app's progress spinners animate for ever; frames stay paused so that idling ends. */
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * A user on the server, signed in on this device as a log-in leaves it: tokens, email and the
	 * login flag in the preferences.
	 */
	public static Store.User signIn(String email, String username, String password) {
		Store.User user = StubServer.store().createUser(email, username, username, password);
		JsonObject tokens = StubServer.store().issueTokens(user);
		SharedPrefUtil.init(RuntimeEnvironment.getApplication());
		SharedPrefUtil.setAuthToken(tokens.get("longToken").getAsString());
		SharedPrefUtil.setAccessToken(tokens.get("token").getAsString());
		SharedPrefUtil.setString("KEY_EMAIL", email);
		SharedPrefUtil.setLogin();
		return user;
	}

	/**
	 * Runs main-looper work (Volley's deliveries among it), letting the clock move 20 ms a step so
	 * that frames and layout passes come, until the condition holds, or fails after 10 s.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so work that finishes on the last step
			// still passes. The 10 s limit is measured in wall time.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// The real sleep gives Volley's network threads wall-clock time to answer, since
				// idleFor moves only the looper's clock.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity that the app started last, created and resumed as the system would, or null. */
	public static Activity nextActivity() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null when nothing was started or the intent names no component.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start and resume.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to start an activity, then opens it. */
	public static Activity awaitActivity() {
		Activity[] next = new Activity[1];
		// The array lets the lambda keep the activity, because each nextActivity call takes the
		// intent off the queue and a second call would not return it again.
		waitFor(() -> (next[0] = nextActivity()) != null);
		return next[0];
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Every text shown under the view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view hides its whole subtree, and empty texts are skipped.
		if (view == null || !view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public static boolean shows(View view, String text) {
		for (String shown : texts(view)) {
			// A substring match, so part of a longer text counts.
			if (shown.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Calls the stand-in server as the user would through their own app, and returns "data". */
	public static JsonElement api(Store.User as, String method, String path, Object body) {
		return send(as, method, path, "application/json", body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Uploads a picture with the form fields (name, value, ...) as the app's upload tasks do. */
	public static JsonElement upload(Store.User as, String path, byte[] picture, String... fields) {
		StringBuilder head = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// Fields come in name, value pairs. An odd count throws
			// ArrayIndexOutOfBoundsException.
			head.append("--ANY_STRING\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
		}
		// The file part comes last. Its boundary must match the one named in the Content-Type
		// below.
		head.append("--ANY_STRING\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n\r\n");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.writeBytes(head.toString().getBytes(StandardCharsets.UTF_8));
		body.writeBytes(picture);
		body.writeBytes("\r\n--ANY_STRING--\r\n".getBytes(StandardCharsets.UTF_8));
		return send(as, "POST", path, "multipart/form-data; boundary=ANY_STRING", body.toByteArray());
	}

	private static JsonElement send(Store.User as, String method, String path, String type, byte[] body) {
		try {
			// The URL carries no port unless the stub.host property includes one.
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("stub.host", "127.0.0.1") + "/api/" + path).openConnection();
			c.setRequestMethod(method);
			// Each request gets a token freshly issued by the store, so it does not depend on the
			// tokens signIn stored on the device.
			c.setRequestProperty("X-Access-Token", StubServer.store().issueTokens(as).get("token").getAsString());
			c.setRequestProperty("email", as.email);
			c.setRequestProperty("Content-Type", type);
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
			}
			// An HTTP error status makes getInputStream throw, which fails the test through the
			// catch below.
			String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// The whole answer is the failure message, so a refusal shows why.
			assertTrue(answer, answer.contains("\"success\":true"));
			return JsonParser.parseString(answer).getAsJsonObject().get("data");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
