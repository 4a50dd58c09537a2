/*
 * Builds a display label from a device's version data, falling back to the x8_na string resource
 * when no device is given. It also carries a key and an enabled flag that starts false.
 */
package app.flight;

import android.content.Context;

import com.briritor.app.x8s21.R;

import app.model3.AckVersion;

public class ConnectionLabel {
    private AckVersion device;
    private String key;
    private String label;
    private boolean enabled;

    public ConnectionLabel(Context context, String key, AckVersion device) {
        this.key = key;
        this.device = device;
        String suffix;
        if (device != null) {
            suffix = device.getVersionDetails();
            if (suffix != null) {
                // The suffix is the last underscore-separated part, so details "AB_CD" give "CD",
                // and null details give no suffix.
                String[] strings = suffix.split("_");
                suffix = strings.length > 0 ? strings[strings.length - 1] : suffix;
            } else {
                suffix = "";
            }
            this.label = device.getSoftVersion() + suffix;
        } else {
            this.label = context.getString(R.string.x8_na);
        }
    }

    public AckVersion getDevice() {
        return device;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
