package com.garmerex.lib;

/**
 * Application interface that stores the common settings for this app
 */
public interface ApplicationInterface {
	/**
	 * Also names the SharedPreferences file where test results are stored.
	 */
	public static final String ApplicationToken = "visiontest";
	public static final String statsUrl = "http://stats.example/visiontest/api/api.php";
}
