package listener;

import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.List;

/**
 * Told of the drone's current error codes.
 */
public interface ErrorListener {
    void onErrorCodes(List<X8ErrorCodeInfo> list);
}
