package com.dorvatra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorvatra.backend.BackendServer;
import com.dorvatra.utils.PreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Test helper: one backend replacement for the whole test JVM, the app pointed at it, and a
 * wait that idles the main looper until the app's answers have arrived.
 */
public final class TestBackend {

	public static final String PREFS = "dorvatra_prefs";
	public static final String PREF_TOKEN = "gjoetgjtgiojt^g455465htyhoty566767";
	public static final String PREF_IS_CONNECTED = "pref_tgteoek,klflkgmflk/+/M";

	private static BackendServer server;
	private static int accounts;

	private TestBackend() {
	}

	/** Starts the backend once and points the app's BASE_URL and image host at it. */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = new BackendServer(0);
				server.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("dorvatra.base_url", server.getUrl());
			URL url = toUrl(server.getUrl());
			// Plain-http requests to any host go through this proxy to the server, which answers
			// by path alone.
			System.setProperty("http.proxyHost", url.getHost());
			System.setProperty("http.proxyPort", String.valueOf(url.getPort()));
		}
		return server.getUrl();
	}

	/** Idles the main looper (and the clock, by small steps) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 15 seconds of real time, whatever the looper's clock says.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for the app");
			}
			// Each round moves the looper clock 10 ms and sleeps 10 ms of real time, so the server
			// and the app's background threads can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is kept, and polling goes on until the condition holds or the
				// deadline passes.
				Thread.currentThread().interrupt();
			}
		}
		// Runs what the last change posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts a form to the backend, outside the app, and gives back the JSON answer. */
	public static JSONObject post(String action, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments alternate key and value, and an odd count throws. Only the values are
		// URL-encoded.
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) toUrl(start() + action).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An HTTP status of 400 or above makes getInputStream throw an IOException.
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Signs up a new candidate on the backend and gives back its email; password "secret12". */
	public static String newAccount() throws Exception {
		// The counter plus nanoTime keeps every email new across tests in the JVM.
		String email = "candidate" + (++accounts) + "." + System.nanoTime() + "@mail.example";
		post("candidates/ws_signup", "mail", email, "password", "secret12", "firstname", "Amina",
				"lastname", "Benali", "country", "2", "city", "5");
		return email;
	}

	/** Stores a fresh account's token as the app does after login. */
	public static String logIn(Context context) throws Exception {
		String email = newAccount();
		String token = post("candidates/ws_connect", "login", email, "password", "secret12")
				.getJSONObject("data").getString("token");
		// The same preference keys the app reads, so it starts out logged in.
		PreferencesUtils.writeString(context, PREFS, PREF_TOKEN, token);
		PreferencesUtils.writeBoolean(context, PREFS, PREF_IS_CONNECTED, true);
		return token;
	}

	private static URL toUrl(String url) {
		try {
			return new URL(url);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
