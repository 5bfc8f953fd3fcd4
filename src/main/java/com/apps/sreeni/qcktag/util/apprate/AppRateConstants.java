package com.apps.sreeni.qcktag.util.apprate;

public class AppRateConstants {
	/**
	 * Preference key
	 * install date
	 */
	static final String PREF_KEY_INSTALL_DATE = "rate_install_date";

	/**
	 * Preference key
	 * launch times
	 */
	static final String PREF_KEY_LAUNCH_TIMES = "rate_launch_times";
	
	/**
	 * Preference key
	 * Agree to show dialog
	 * Possible values are [true, false]
	 */
	static final String PREF_KEY_IS_AGREE_SHOW_DIALOG = "rate_is_agree_show_dialog";

	/**
	 * The rating prompt shows once the app has been launched this many times
	 */
	public static final int LAUNCH_TIMES_THRESHOLD = 10;

	/**
	 * and this many days have passed since install
	 */
	public static final int INSTALL_DAYS_THRESHOLD = 7;
}
