/*
 * The same levels as SignalGrade, plus NOSIGNAL for no signal.
 */
package z5;

public enum SignalStatus {
    NOSIGNAL,
    LOW,
    MIDDLE,
    STRONG
}
