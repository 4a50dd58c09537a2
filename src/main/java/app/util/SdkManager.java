/*
 * Lazily created singleton that forwards init(context) and release() to SdkCore.
 */
package app.util;

import android.content.Context;

import java.util.HashMap;

public class SdkManager {
    private static SdkManager instance;
    private static HashMap cache = new HashMap();

    public static SdkManager getInstance() {
        if (null == instance) {
            instance = new SdkManager();
        }
        return instance;
    }

    public void init(Context context) {
        SdkCore.init(context);
    }

    public void release() {
        SdkCore.release();
    }

}
