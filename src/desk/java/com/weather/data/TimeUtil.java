/*
 * Parses the hour or minute out of stored "HH:mm" times.
 */
package com.weather.data;

public class TimeUtil {
    /**
     * Field 0 (hour) or 1 (minute) of a time kept as "HH:mm"; 0 when the text has no such number.
     */
    public static int getTimeField(String time, int field) {
        try {
            // "7:30" with field 1 gives 30. "7" has no second part, throws, and so gives 0; a null
            // time gives 0 the same way.
            return Integer.parseInt(time.split(":")[field].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
