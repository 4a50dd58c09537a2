package app.flight;

import app.midaro.flymode.Severity;

/**
 * One alert as shown in the error list and spoken: its severity, shown text and spoken text.
 */
public class AlertItem {
    private Severity severity;
    private String text;
    private String speakText;
    private boolean active;

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public String getMessage() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSpeakText() {
        return speakText;
    }

    public void setSpeakText(String speakText) {
        this.speakText = speakText;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
