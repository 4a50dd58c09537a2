package com.briritor.x8sdk.entity;

/**
 * The camera system's state as the aircraft state holds it.
 */
public class CameraSystemState {
}
