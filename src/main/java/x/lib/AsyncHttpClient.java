/*
 * Builds a GET URL from optional query params, then request posts onSend to the main looper,
 * fetches the URL on a new thread, and posts either onSuccess or onFailure followed by onFinish.
 * Both posts go through deliver, which drops a callback once cancel has set the shared flag.
 * Cancel does not stop a fetch that is already running.
 */
package x.lib;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import x.type.HttpParams;

/**
 * Runs one HTTP GET on a background thread and hands its answer to an AsyncHttpResponse on the
 * main thread. After cancel() no further callbacks run.
 */
public class AsyncHttpClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written by cancel and read on the main thread inside deliver; it is volatile so that the
	 * write is seen there.
	 */
	private volatile boolean mCancelled = false;

	/**
	 * Sends the params as the query; the body reaches onSuccess(Object) as text. response may be
	 * null when the answer is not needed.
	 */
	public void get(String url, HttpParams params, AsyncHttpResponse response) {
		String query = params == null ? "" : params.getQueryString();
		if (query.length() > 0) {
			// Joins with & when the URL already has a query, e.g. "a?x=1" plus "y=2" gives
			// "a?x=1&y=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		request(url, false, response);
	}

	/**
	 * The body reaches onSuccess(byte[]) as it came.
	 */
	public void download(String url, AsyncHttpResponse response) {
		request(url, true, response);
	}

	public void cancel() {
		mCancelled = true;
	}

	private void request(final String url, final boolean binary, AsyncHttpResponse callback) {
		// A null callback becomes the base class, whose methods do nothing, so the later calls
		// need no null checks.
		final AsyncHttpResponse response = callback == null ? new AsyncHttpResponse() : callback;
		deliver(new Runnable() {
			@Override
			public void run() {
				response.onSend();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 when the connection throws before a code is read, so onFailure gets -1
				// and the exception text.
				int code = -1;
				String message;
				byte[] body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						code = connection.getResponseCode();
						message = connection.getResponseMessage();
						// Only a 2xx code reads the body; any other code leaves it null, which
						// ends in onFailure with that code and message.
						if (code / 100 == 2) {
							body = readAll(connection.getInputStream());
						}
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					message = e.toString();
				}

				// Set on the worker thread before the result is posted, so getConnectionInfo
				// already holds it when onSuccess or onFailure runs.
				response.setConnectionInfo(new AsyncHttpResponse.ConnectionInfo(url, code, message));
				final int responseCode = code;
				final String responseMessage = message;
				final byte[] responseBody = body;
				deliver(new Runnable() {
					@Override
					public void run() {
						if (responseBody == null) {
							response.onFailure(responseCode, responseMessage);
						} else if (binary) {
							response.onSuccess(responseBody);
						} else {
							// The cast picks onSuccess(Object) over the byte[] overload.
							response.onSuccess((Object) new String(responseBody, Charset.forName("UTF-8")));
						}
						response.onFinish();
					}
				});
			}
		}).start();
	}

	private void deliver(final Runnable callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mCancelled) {
					callback.run();
				}
			}
		});
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
