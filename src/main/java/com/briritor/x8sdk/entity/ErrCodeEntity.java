package com.briritor.x8sdk.entity;

/**
 * One error code as passed to ErrCodeObserver.
 */
public class ErrCodeEntity {
}
