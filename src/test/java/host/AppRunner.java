/*
 * Picks the app a Robolectric test runs as: a test class in yong.desk.weather, or Launch with an
 * activity from that package, gets the desk app's manifest and resources; every other test gets
 * the browser's.
 */
package host;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Runs a test in the program it belongs to: the desk weather app (tests in yong.desk.weather, or a
 * start of one of its screens) gets its own manifest and resources (target/desk, made by aapt.sh);
 * everything else the browser's.
 */
public class AppRunner extends RobolectricTestRunner {
    private final boolean desk;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // && binds tighter than ||, so the activity property is only consulted when the test class
        // is Launch.
        desk = testClass.getName().startsWith("yong.desk.weather.")
                || testClass == Launch.class && System.getProperty("activity", "").startsWith("yong.desk.weather.");
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        if (!desk) {
            return super.getBuildSystemApiProperties();
        }
        Properties properties = new Properties();
        // The desk build's Robolectric config is read from target/desk; a missing or unreadable
        // file fails the runner with IllegalStateException.
        try (FileInputStream in = new FileInputStream("target/desk/test_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
