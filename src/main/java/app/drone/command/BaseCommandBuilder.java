package app.drone.command;

/**
 * Base of the command builders.
 */
public class BaseCommandBuilder {

    protected int sequence;
    protected byte frameType;

    /**
     * The modules of the link. The ordinal is the module id sent in the frame header.
     */
    public enum ModuleType {
        MODULE_GCS,
        MODULE_FC,
        MODULE_RC,
        MODULE_CAMERA,
        MODULE_GIMBAL,
        MODULE_BATTERY,
        MODULE_ESC,
        MODULE_NFZ,
        MODULE_CV,
        MODULE_REPEATER_RC,
        MODULE_REPEATER_VEHICLE,
        MODULE_ULTRASONIC,
        MODULE_REMOTE_ID
    }
}
