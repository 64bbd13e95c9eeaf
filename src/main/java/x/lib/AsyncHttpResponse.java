package x.lib;

/**
 * Callbacks of an AsyncHttpClient request, all run on the main thread: onSend, then onSuccess
 * (text for get, bytes for download) or onFailure, then onFinish. Override the ones needed.
 */
public class AsyncHttpResponse {

	private ConnectionInfo connectionInfo;

	public void onSend() {}

	public void onSuccess(Object response) {}

	public void onSuccess(byte[] response) {}

	public void onFailure(int responseCode, String responseMessage) {}

	public void onFinish() {}

	/**
	 * The URL asked for and the answer it got; set before onSuccess or onFailure runs.
	 */
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	void setConnectionInfo(ConnectionInfo info) {
		connectionInfo = info;
	}

	public static class ConnectionInfo {
		private final String url;
		private final int responseCode;
		private final String responseMessage;

		ConnectionInfo(String url, int responseCode, String responseMessage) {
			this.url = url;
			this.responseCode = responseCode;
			this.responseMessage = responseMessage;
		}

		@Override
		public String toString() {
			return "GET " + url + " -> " + responseCode + " " + responseMessage;
		}
	}
}
