/*
 * Holds recordingActive, a static flag shared across the whole process that stays false until some
 * code sets it.
 */
package app.drone.command;

public class StatusFlags extends BaseCommandBuilder {
    public static boolean recordingActive = false;
}
