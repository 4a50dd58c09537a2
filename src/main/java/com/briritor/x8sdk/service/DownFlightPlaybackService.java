package com.briritor.x8sdk.service;

import com.briritor.network.DownFwService;

/**
 * State of fetching flight records from the cloud: StopDown asks a running fetch to end.
 */
public class DownFlightPlaybackService {
    private static volatile DownFwService.DownState downState = DownFwService.DownState.UnStart;

    public static void setDownState(DownFwService.DownState state) {
        downState = state;
    }

    public static DownFwService.DownState getDownState() {
        return downState;
    }
}
