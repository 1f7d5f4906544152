/*
 * Formats weather readings for display. Each method converts from a fixed source unit (mbar,
 * Celsius or km/h) into the requested unit string and appends that unit's label. Each method
 * parses the numeric string itself. An unknown unit or a parse failure falls back to the original
 * text with the source unit appended. formatTemperatureWithUnit picks the unit from the stored
 * temperature_unit index and then delegates to formatTemperature.
 */
package app.ui;

import com.prisario.browser.activity.UnitSettingActivity;

import weather.WeatherPreferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UnitConverter {
    // Input is in mbar
    public static String formatPressure(String value, String unit) {
        // A non-numeric value or a null unit throws inside this try and ends in the raw-text mbar
        // fallback.
        try {
            float f = Float.valueOf(value);
            NumberFormat bar = new DecimalFormat("0.0");
            char c = 65535;
            // Switching on the hash and then confirming with equals maps the unit to a branch
            // selector; no match leaves c at 65535, which leads to the plain mbar branch. atm gets
            // three decimals and the others one, so 1000 mbar gives 0.987atm, 100.0kPa or
            // 750.0mmHg.
            switch (unit.hashCode()) {
                case 96922:
                    if (unit.equals("atm")) {
                        c = 0;
                        break;
                    }
                    break;

                case 105404:
                    if (unit.equals("kPa")) {
                        c = 1;
                        break;
                    }
                    break;

                case 3354303:
                    if (unit.equals("mmHg")) {
                        c = 2;
                        break;
                    }
                    break;
            }
            if (c == 0) {
                DecimalFormat bar2 = new DecimalFormat("0.000");
                return bar2.format(f * 0.0009869) + "atm";
            } else if (c == 1) {
                return bar.format((double) (0.1f * f)) + "kPa";
            } else if (c != 2) {
                // The mbar fallback returns the input unformatted, so "1013.25" becomes
                // "1013.25mbar".
                return value + "mbar";
            } else {
                return bar.format((double) (0.75f * f)) + "mmHg";
            }
        } catch (Exception e) {
            return value + "mbar";
        }
    }

    // Input is in degrees Celsius
    public static String formatTemperature(String value, String unit, boolean isShowDes) {
        // Only the Fahrenheit sign converts. The int cast truncates toward zero, so 21.5 °C gives
        // 70.7 and is shown as 70. isShowDes controls whether a degree sign is appended.
        try {
            float e = Float.valueOf(value);
            char c = 65535;
            if (unit.hashCode() == 8457 && unit.equals("\u2109")) {
                c = 0;
            }
            if (c == 0) {
                int f = (int) ((e * 1.8f) + 32.0f);
                return f + (isShowDes ? "\u2109" : "");
            }
        } catch (Exception e2) {
        }
        // Reached for Celsius, for an unknown unit and after a parse failure, returning the input
        // unconverted.
        return value + (isShowDes ? "\u2103" : "");
    }

    /**
     * Converts both ends the same way as formatTemperature and always appends the sign to each. If
     * either string fails to parse, both are returned in Celsius. For 10 and 20 with split "~",
     * the Fahrenheit result is 50 and 68, each followed by the sign.
     */
    public static String formatTemperatureRange(String min, String max, String split, String unit) {
        try {
            float f = Float.valueOf(min);
            float f2 = Float.valueOf(max);
            char c = 65535;
            if (unit.hashCode() == 8457 && unit.equals("\u2109")) {
                c = 0;
            }
            if (c == 0) {
                int minNum = (int) ((f * 1.8f) + 32.0f);
                int maxNum = (int) ((1.8f * f2) + 32.0f);
                return minNum + "\u2109" + split + maxNum + "\u2109";
            }
        } catch (Exception e) {
        }
        return min + "\u2103" + split + max + "\u2103";
    }

    public static String formatTemperatureWithUnit(String temp, boolean isShowText) {
        // The modulo wraps a stored index at or past the array length back into range. With
        // nothing stored, index 0 picks the first entry.
        String unit = UnitSettingActivity.temperatureUnits[WeatherPreferences.getInstance()
                .getInt("temperature_unit", 0)
                % UnitSettingActivity.temperatureUnits.length];
        return formatTemperature(temp, unit, isShowText);
    }

    // Input is in km/h
    public static String formatSpeed(String value, String unit) {
        // Miles per hour multiplies by 0.62 and m/s divides by 3.6, both shown to one decimal. For
        // example, 100 km/h gives 62.0miles/h and 36 km/h gives 10.0m/s. Any other unit returns
        // the input unformatted with km/h appended.
        try {
            float f = Float.valueOf(value);
            NumberFormat speed = new DecimalFormat("0.0");
            char c = 65535;
            int hashCode = unit.hashCode();
            if (hashCode != 106321) {
                if (hashCode == 1062575511 && unit.equals("miles/h")) {
                    c = 0;
                }
            } else if (unit.equals("m/s")) {
                c = 1;
            }
            if (c != 0) {
                return c != 1 ? value + "km/h" : speed.format((double) (f / 3.6f)) + "m/s";
            }
            return speed.format((double) (0.62f * f)) + "miles/h";
        } catch (Exception e) {
            return value + "km/h";
        }
    }
}
