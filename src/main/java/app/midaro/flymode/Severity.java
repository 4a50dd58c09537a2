package app.midaro.flymode;

/**
 * How serious an alert is: serious alerts show red, every other one yellow.
 */
public enum Severity {
    medium, serious
}
