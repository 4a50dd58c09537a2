package mode;

/**
 * The video mode the main screen's map/video view starts in: the grid the camera settings chose
 * (0 none, the default).
 */
public class ModeConfig {
    private static final ModeConfig INSTANCE = new ModeConfig();

    private int mode;

    public static ModeConfig getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return x8.control.base.DroneState.getInstance().getGlineLineOption();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
