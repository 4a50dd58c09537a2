package app.midaro.flymode;

/**
 * The AI mode that owns the map's taps: point to point and the AI line draw a circle at the
 * tapped point, surround picks its centre.
 */
public enum AiFlightMode {
    AI_POINT_TO_POINT, AI_LINE, AI_SURROUND
}
