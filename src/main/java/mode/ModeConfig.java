package mode;

/**
 * The video mode the main screen's map/video view starts in (0 = video, the default).
 */
public class ModeConfig {
    private static final ModeConfig INSTANCE = new ModeConfig();

    private int mode;

    public static ModeConfig getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
