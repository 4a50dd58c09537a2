package debug;

/**
 * Developer test mode; while it is on, the main screen keeps its error-code test field hidden.
 */
public class TestConfig {
    public static boolean isTestMode;
}
