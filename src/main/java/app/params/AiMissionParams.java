package app.params;

/**
 * Auto-photo mission parameters; speed and distance are in tenths.
 */
public class AiMissionParams {

    public int speed;
    public int distance;
    public int angle;
    public int horizontal;
    public int autoReturn;
}
