package com.briritor.x8sdk.entity;

/**
 * The audio stream set up for the loudspeaker.
 */
public class VoiceInitParam {

    public short sampleRate;
    public short frameSize;
    public short frameCount;
    public byte playType;
    public byte channel;
    public byte encodeType;
    public byte volume;
    public byte sound_type;
    public byte streamId;
}
