/*
 * Current-time and formatting helpers using the JVM's default time zone.
 */
package wsfr.core.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;

/**
 * 获取时间 .
 */
public class TimeUtil {
    public static Timestamp currentTimestamp() {
        return Timestamp.from(Instant.now());
    }

    /**
     * Midnight at the start of the current local date.
     */
    public static Timestamp today() {
        return Timestamp.valueOf(LocalDate.now().atStartOfDay());
    }

    public static String longToString(long timestamp, String format) {
        // Built per call because SimpleDateFormat holds mutable state and is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Timestamp(timestamp));
    }
}
