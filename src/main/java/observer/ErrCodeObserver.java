/*
 * Callback that receives a list of error-code entries and, separately, a status number.
 */
package observer;

import java.util.List;

import com.briritor.x8sdk.entity.ErrCodeEntity;

public interface ErrCodeObserver {

    void onErrCodes(List<ErrCodeEntity> errCodes);

    void onStatus(int status);
}
