/*
 * Builds a display title for a keyed device entry from its version data. The title is the soft
 * version followed directly by the last '_'-separated segment of the version details, so "1.2"
 * with "x_y_07" gives "1.207". Without version data it falls back to the x8_na string resource.
 */
package app.model4;

import android.content.Context;

import com.briritor.app.x8s.R;

import app.model3.AckVersion;

public class DeviceTitle {

    private String key;
    private String title;
    private boolean checked;

    public DeviceTitle(Context context, String key, AckVersion ackVersion) {
        this.key    = key;
        if(ackVersion != null) {
            String petailVersion    = ackVersion.getVersionDetails();
            if (petailVersion != null) {
                String[] datas = petailVersion.split("_");
                // A string with no '_' is kept whole. A string made only of '_' splits to an empty
                // array and also stays as it is.
                if (datas.length > 0) petailVersion = datas[datas.length - 1];
            } else {
                // Missing details add nothing, so the title is just the soft version.
                petailVersion = "";
            }
            this.title = ackVersion.getSoftVersion() + petailVersion;
        } else {
            this.title = context.getString(R.string.x8_na);
        }
    }


    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
