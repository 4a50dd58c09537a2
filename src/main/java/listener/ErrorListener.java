package listener;

import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.List;

/**
 * The flight controller's error codes, listed after each error report.
 */
public interface ErrorListener {
    void onErrorCodes(List<X8ErrorCodeInfo> list);
}
