package com.briritor.x8sdk.entity;

/**
 * The error-code table's entries; each ActionBean is one alert action: its severity (2 serious),
 * the string ids of its text and speech, whether it vibrates, its inhibition in seconds, and
 * whether it is speaking or vibrating now.
 */
public class ErrorCodeBean {

    public static class ActionBean {
        private int severity;
        private int text;
        private int speak;
        private boolean vibrate;
        private int inhibition;
        private boolean speaking;
        private boolean vibrating;

        public int getSeverity() {
            return severity;
        }

        public int getText() {
            return text;
        }

        public int getSpeak() {
            return speak;
        }

        public boolean isVibrate() {
            return vibrate;
        }

        public int getInhibition() {
            return inhibition;
        }

        public void setSpeaking(boolean speaking) {
            this.speaking = speaking;
        }

        public void setVibrating(boolean vibrating) {
            this.vibrating = vibrating;
        }
    }
}
