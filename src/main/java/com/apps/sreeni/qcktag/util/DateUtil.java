package com.apps.sreeni.qcktag.util;

import java.util.Date;

/**
 * Time stamps for the settings.
 */
public class DateUtil {
    /**
     * Now, in UTC, in the same ISO 8601 form as the stored tag dates.
     */
    public static String getUTCdatetimeAsString() {
        return GeneralUtil.getDateInISOFormat(new Date());
    }
}
