package app.midaro.flymode;

/**
 * The text shown on the track overlay when the drone refuses a selected target.
 */
public final class TrackErrorText {

    private TrackErrorText() {
    }

    public static String getErrorText(int result) {
        return "Target not tracked (" + result + ")";
    }
}
