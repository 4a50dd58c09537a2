package app.params;

/**
 * What the aircraft does around and after a mission (FC group 3, message 37).
 */
public class CommandListener {

    public int aroundRadius;
    public int nextActionOnFinish;
    public int aroundRepeatTimes;
    public int stopIfPauseInMission;
    public int resumeFlightSpeed;
    public int rthHeight;
    public int rthAction;
}
