package x.type;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Name/value pairs sent as a URL-encoded query, e.g. {"mode","page"},{"name","Main Menu"} gives
 * "mode=page&name=Main+Menu".
 */
public class HttpParams {

	private final String[][] pairs;

	public HttpParams(String[]... pairs) {
		this.pairs = pairs;
	}

	public String getQueryString() {
		StringBuilder query = new StringBuilder();
		try {
			for (String[] pair : pairs) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(pair[0], "UTF-8")).append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
		return query.toString();
	}
}
