/*
 * Every call logs to Android logcat, and also to an slf4j logger named by the tag when isDebugMode
 * is true. postException sends exception reports to a server. It builds the target from the stored
 * web and config URLs, skips duplicates and sends a form-encoded POST through NTAsyncHttpClient; a
 * failed post is only logged locally.
 */
package ru.mellelia.android.client.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Headers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.mellelia.android.client.BuildConfig;
import ru.mellelia.android.client.managers.NTAsyncHttpClient;
import ru.mellelia.android.client.managers.PrefManager;

public class DriverLogger {
	private NTAsyncHttpClient httpClient;
	private PrefManager prefManager;
	/**
	 * Holds hashes of exceptions this instance has already posted. Entries are never removed, so
	 * each distinct exception is reported at most once per logger.
	 */
	private ArrayList<Integer> postedExceptions = new ArrayList<>();
	private Boolean isDebugMode = false;

	@Inject
	public DriverLogger(NTAsyncHttpClient httpClient, PrefManager prefManager) {
		super();
		this.httpClient = httpClient;
		this.prefManager = prefManager;
		// The version banner goes through slf4j whatever the value of isDebugMode.
		Logger driverLogger = getLogger("DriverLogger");
		driverLogger.info("Version: {}", BuildConfig.VERSION_NAME);
		driverLogger.info("==========================================");
	}

	public void info(String TAG, String msg) {
		Log.i(TAG, msg);
		if (isDebugMode) {
			getLogger(TAG).info(msg);
		}
	}

	public void debug(String TAG, String msg) {
		Log.d(TAG, msg);
		if (isDebugMode) {
			getLogger(TAG).debug(msg);
		}
	}

	public void error(String TAG, String msg) {
		Log.e(TAG, msg);
		if (isDebugMode) {
			getLogger(TAG).error(msg);
		}
	}

	public void error(String TAG, Throwable e) {
		String exception = e.getClass().getSimpleName() + ": " + e.getMessage();
		Log.e(TAG, exception);
		if (isDebugMode) {
			getLogger(TAG).error(exception);
		}
	}

	/**
	 * Отправка сведений об ошибках на сервер
	 * @param exception
	 * @param args
	 */
	public void postException(final Exception exception, final String... args) {
		// A null or empty target URL skips the report silently.
		String postUrl = System.makeAbsoluteURL(prefManager.getString(PrefManager.KEY_WEB_URL), prefManager.getString(PrefManager.KEY_CONFIG_URL));
		if (postUrl == null || "".equals(postUrl)) {
			return;
		}

		StackTraceElement[] stack = exception.getStackTrace();
		if (stack.length == 0) {
			return;
		}

		// The dedup key joins the top frame's class, method and line with exception.toString(), so
		// the same exception thrown from another line is posted again.
		String url = String.format("%s:%s", stack[0].getClassName(), stack[0].getMethodName());
		String line = String.valueOf(stack[0].getLineNumber());
		int hashValue = String.format("%s:%s:%s", url, line, exception).hashCode();
		if (postedExceptions.contains(hashValue)) {
			return;
		}
		postedExceptions.add(hashValue);

		HashMap<String,String> requestParams = new HashMap<>();
		requestParams.put("config_url", prefManager.getConfigUrl());
		requestParams.put("url", url);
		requestParams.put("line", line);
		requestParams.put("stack", Log.getStackTraceString(exception));
		requestParams.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).format(new Date()));
		requestParams.put("exception", exception.toString());
		if (exception.getMessage() != null) {
			requestParams.put("message", exception.getMessage());
		}

		// args are read as key-value pairs and an odd trailing key is dropped: with three args
		// only args[0]=args[1] is added. Pairs are written last, so they can overwrite the
		// standard fields.
		for (int i = 0; i < args.length && i + 1 <= args.length - 1; i += 2) {
			requestParams.put(args[i], args[i + 1]);
		}

		httpClient.post(postUrl, Headers.of("Content-Type", "application/x-www-form-urlencoded"), requestParams, new NTAsyncHttpClient.OnRequestListener() {
			@Override
			public void onSuccess(int statusCode, String statusMessage, Headers headers, String response) {}

			@Override
			public void onFailure(Exception e) {
				error("DriverLogger", e);
			}
		});
	}

	private Logger getLogger(String TAG) {
		return LoggerFactory.getLogger(TAG);
	}
}
