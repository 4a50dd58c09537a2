/*
 * A process-wide holder created eagerly with the class: getInstance always returns the same
 * object. Its camera parameter record can be swapped with setAckCameraCurrentParameters, while
 * curParamsJson stays one final object for the holder's whole life.
 */
package com.briritor.x8sdk.entity;

import app.model3.AckCameraCurrentParameters;
import app.params.ParamsJson;

/**
 * The camera parameters last read from the camera, and the value of the parameter being set.
 */
public class X8CameraParamsValue {

    private static final X8CameraParamsValue INSTANCE = new X8CameraParamsValue();

    private AckCameraCurrentParameters ackCameraCurrentParameters = new AckCameraCurrentParameters();
    private final ParamsJson curParamsJson = new ParamsJson();

    public static X8CameraParamsValue getInstance() {
        return INSTANCE;
    }

    public AckCameraCurrentParameters getAckCameraCurrentParameters() {
        return ackCameraCurrentParameters;
    }

    /**
     * Only the reference is replaced, so a caller that kept the old record goes on reading the old
     * values.
     */
    public void setAckCameraCurrentParameters(AckCameraCurrentParameters parameters) {
        this.ackCameraCurrentParameters = parameters;
    }

    public ParamsJson getCurParamsJson() {
        return curParamsJson;
    }
}
