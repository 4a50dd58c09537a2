/*
 * Three signal strength grades, ordered from LOW to STRONG.
 */
package z5;

public enum SignalGrade {
    LOW,
    MIDDLE,
    STRONG
}
