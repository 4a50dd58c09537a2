/*
 * Three signal strengths whose ordinals rise from weakest to strongest.
 */
package enums;

public enum SignalLevel {
    LOW,
    MIDDLE,
    STRONG
}
