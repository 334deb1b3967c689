/*
 * Forms the base of the SDK's server requests. A subclass calls post from doInBackground, which
 * sends the named values as one JSON object and copies each key of the JSON answer into the task's
 * data map. When the server cannot be reached or its answer cannot be read, post writes a FAILURE
 * status with a NetworkErrors code instead. On the main thread, onPreExecute may show a wait
 * dialog and notifies the listener. onPostExecute then stores the result, dismisses the dialog and
 * notifies the listener again, so onTaskFinished sees both getResult and getData filled.
 */
package com.peltemex.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.peltemex.sdk.R;
import com.peltemex.sdk.net.NetworkErrors;
import com.peltemex.sdk.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A request to the P4RC server. Its listener hears before it starts and after it finished, on the
 * main thread; getData() then holds the server's answer: "status" ("SUCCESS" or not) and, on a
 * failure, "message" and an Integer "code".
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public interface AsyncTaskListener {
		void onBeforeTaskStarted(CustomAsyncTask<?, ?, ?> task);

		void onTaskFinished(CustomAsyncTask<?, ?, ?> task);
	}

	private final Context context;
	/**
	 * Filled on the background thread by post and read on the main thread after onPostExecute, an
	 * order that AsyncTask provides.
	 */
	private final HashMap<String, Object> data = new HashMap<String, Object>();
	private AsyncTaskListener listener;
	private boolean showProgress;
	private CustomProgressDialog progressDialog;
	private Result result;

	public CustomAsyncTask(Context context) {
		this.context = context;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setAsyncTaskListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	public HashMap<String, Object> getData() {
		return data;
	}

	public Result getResult() {
		return result;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			progressDialog = CustomProgressDialog.show(context, null, null, true, false);
		}
		if (listener != null) {
			listener.onBeforeTaskStarted(this);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		this.result = result;
		// progressDialog stays null unless showProgress was true when onPreExecute ran.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (listener != null) {
			listener.onTaskFinished(this);
		}
	}

	/**
	 * Posts names[i] = values[i] as JSON to the server's action and keeps its answer in getData().
	 * Returns whether the server answered; if not, the data holds a local code of NetworkErrors.
	 */
	protected Boolean post(String action, String[] names, Object[] values) {
		HttpURLConnection connection = null;
		try {
			JSONObject request = new JSONObject();
			// Names and values pair by index. For example, LoginTask sends {"password": params[0],
			// "email": params[1]}.
			for (int i = 0; i < names.length; i++) {
				request.put(names[i], values[i]);
			}
			// The action is appended to the base URL as it stands, for example base + "login".
			connection = (HttpURLConnection) new URL(context.getString(R.string.production_base_url) + action).openConnection();
			// Enabling output makes HttpURLConnection send the request as a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();

			// getInputStream throws an IOException for an HTTP error status, so such replies take
			// the unreachable branch rather than being parsed.
			JSONObject answer = new JSONObject(read(connection.getInputStream()));
			// Keys are merged into the existing map, so any key already there stays unless the
			// answer overwrites it.
			for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
				String key = keys.next();
				data.put(key, answer.get(key));
			}
			return true;
		} catch (IOException e) {
			fail(NetworkErrors.IO_EXCEPTION, "P4RC service is not reachable. Please, try again later");
		} catch (JSONException e) {
			fail(NetworkErrors.ENCODING_EXCEPTION, "P4RC service sent an answer that could not be read.");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached only after one of the catch blocks has filled data with a failure.
		return false;
	}

	private void fail(int code, String message) {
		data.put("status", "FAILURE");
		data.put("code", code);
		data.put("message", message);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1, then decodes the whole body as UTF-8
		// at once, so a multi-byte character split across chunks still decodes correctly.
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
