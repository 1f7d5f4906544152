/*
 * getMode always returns 5, so isModeThree and isModeFour both return false.
 */
package app.ui;

public class ViewModes {

    public static boolean isModeThree() {
        return getMode() == 3;
    }

    public static boolean isModeFour() {
        return getMode() == 4;
    }

    public static int getMode() {
        return 5;
    }
}
