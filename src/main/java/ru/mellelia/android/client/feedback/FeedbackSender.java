/*
 * Builds one feedback message as a map of keys to values that always holds "signal" and "arch". It
 * then sends the map as a JSON string inside a broadcast Intent. A caller constructs it with a
 * Signal and optional extra pairs, may add more with addParams, and calls send with a status. The
 * map is the only state and is never cleared, so each send writes the current contents and a later
 * send replaces the earlier "status".
 */
package ru.mellelia.android.client.feedback;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import ru.mellelia.android.client.ClientApp;
import ru.mellelia.android.client.beans.Signal;
import ru.mellelia.android.client.handler.FeedbackHandler;
import ru.mellelia.android.client.managers.BroadcastManager;
import ru.mellelia.android.client.utils.DriverLogger;

public class FeedbackSender {

	@Inject BroadcastManager broadcastManager;
	@Inject DriverLogger logger;

	public final static String STATUS_OK = "ok";
	public final static String STATUS_FATAL = "fatal";

	private final static String TAG = FeedbackSender.class.getSimpleName();
	/**
	 * A HashMap keeps no insertion order, so the key order in the JSON output is arbitrary.
	 */
	private Map<String, Object> params = new HashMap<>();

	/**
	 * The varargs pairs are added after the fixed keys, so a pair named "signal" or "arch"
	 * replaces the fixed value.
	 */
	public FeedbackSender(Signal sig, String... params) {
		ClientApp.getInstance().getAppComponent().inject(this);
		this.params.put("signal", sig.getStrVal());
		this.params.put("arch", "android");
		this.addParams(params);
	}

	/**
	 * The caller's map is copied first and the fixed keys are written after it, so here "signal"
	 * and "arch" always win over the same keys in params.
	 */
	public FeedbackSender(Signal sig, Map<String, Object> params) {
		ClientApp.getInstance().getAppComponent().inject(this);
		this.params.putAll(params);
		this.params.put("signal", sig.getStrVal());
		this.params.put("arch", "android");
	}

	/**
	 * Takes its collaborators as arguments instead of asking the app component to inject them.
	 */
	public FeedbackSender(Signal sig, BroadcastManager broadcastManager, DriverLogger logger, String... params) {
		this.broadcastManager = broadcastManager;
		this.logger = logger;
		this.params.put("signal", sig.getStrVal());
		this.params.put("arch", "android");
		this.addParams(params);
	}

	public FeedbackSender(Signal sig, Map<String, Object> params, BroadcastManager broadcastManager, DriverLogger logger) {
		this.broadcastManager = broadcastManager;
		this.logger = logger;
		this.params.putAll(params);
		this.params.put("signal", sig.getStrVal());
		this.params.put("arch", "android");
	}

	/**
	 * Reads the array as key, value pairs, so its length must be even. For example
	 * ("a","1","b","2") stores a=1 and b=2, and a repeated key keeps the later value.
	 */
	public void addParams(String... params) {
		if (params != null) {
			for (int i = 0; i < params.length; i += 2) {
				this.params.put(params[i], params[i + 1]);
			}
		}
	}

	/**
	 * Returns whatever broadcastManager.sendBroadcast reports for this Intent.
	 */
	public boolean send(String status) {
		params.put("status", status);
		Intent feedbackIntent = new Intent(FeedbackHandler.ACTION_FEEDBACK);
		feedbackIntent.putExtra(FeedbackHandler.KEY_FEEDBACK_OBJ, getFeedbackObj());
		return broadcastManager.sendBroadcast(feedbackIntent);
	}

	private String getFeedbackObj() {
		JSONObject feedbackObj = new JSONObject();
		for (String paramKey : params.keySet()) {
			try {
				// An entry that JSONObject rejects is logged and left out, and the remaining
				// entries are still serialised.
				feedbackObj.put(paramKey, params.get(paramKey));
			} catch (JSONException ex) {
				logger.error(TAG, ex.toString());
			}
		}
		return feedbackObj.toString();
	}

}
