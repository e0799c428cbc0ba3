/*
 * Builds a server request as a JSON object of named parameters, one of them "api", filled through
 * chained put calls that each return the same query. It also carries an optional QueryDelegate and
 * a canceled flag. Calling cancel sets the flag and drops the delegate. getPayloadString turns all
 * parameters, "api" included, into JSON text.
 */
package com.jalvedex.social;

import com.jalvedex.si.IoUtils;
import com.jalvedex.si.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The query object that can be submitted to Papaya server.
 *
 * @see PPYSocial#query(PPYSocialQuery)
 *
 */
public class PPYSocialQuery {

	/**
	 * The parameters, "api" among them.
	 */
	private JSONObject jsonParams;
	private QueryDelegate queryDelegate;
	private boolean canceled = false;

	// --------------------------------------------------
	// Delegate
	public static interface QueryDelegate {

		public void onQueryResponse(PPYSocialQuery query, JSONObject response);

		public void onQueryFailed(PPYSocialQuery query, String error);

	}

	/**
	 * Starts with no parameters, no api and no delegate.
	 */
	public PPYSocialQuery() {
		this.jsonParams = new JSONObject();
	}

	public PPYSocialQuery(String api, QueryDelegate queryDelegate) {
		this.jsonParams = new JSONObject();
		this.queryDelegate = queryDelegate;
		// Goes through put(String, String), so a null api adds no "api" key.
		this.put("api", api);
	}

	public PPYSocialQuery(String api) {
		this(api, null);
	}

	public String getAPI() {
		// A missing "api" key yields optString's default.
		return jsonParams == null ? null : jsonParams.optString("api");
	}

	public String getPayloadString() {
		return jsonParams.toString();
	}

	public QueryDelegate getQueryDelegate() {
		return queryDelegate;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public PPYSocialQuery put(String name, int value) {
		try {
			jsonParams.put(name, value);
		} catch (JSONException e) {
			Logger.w("failed to put int value %d for key %s: %s", value, name, e);
		}
		return this;
	}

	/**
	 * A null value is skipped, so a key set earlier keeps its old value.
	 */
	public PPYSocialQuery put(String name, String value) {
		if (value != null) {
			try {
				jsonParams.put(name, value);
			} catch (JSONException e) {
				Logger.w("failed to put string value %s for key %s: %s", value, name, e);
			}
		}
		return this;
	}

	public PPYSocialQuery put(String name, byte[] value) {
		if (value != null) {
			try {
				// Bytes are stored as a base64 text string, not as a JSON array.
				jsonParams.put(name, IoUtils.base64.encode(value));
			} catch (JSONException e) {
				Logger.w("failed to put bytes value %s for key %s: %s", value, name, e);
			}
		}
		return this;
	}

	public void cancel() {
		this.canceled = true;
		this.queryDelegate = null;
	}

	/**
	 * Does not check canceled, so a delegate set after cancel is kept.
	 */
	public PPYSocialQuery setQueryDelegate(QueryDelegate queryDelegate) {
		this.queryDelegate = queryDelegate;
		return this;
	}

}
