package app.callback;

import android.content.Context;

import app.flight.AlertItem;
import app.midaro.flymode.Severity;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the drone's reported error codes into alert items for the drone-state error list.
 */
public class ErrorItemConverter {

    private final Context context;

    public ErrorItemConverter(Context context) {
        this.context = context;
    }

    public List<AlertItem> convert(List<X8ErrorCodeInfo> errorCodes) {
        List<AlertItem> items = new ArrayList<>();
        if (errorCodes == null) {
            return items;
        }
        for (X8ErrorCodeInfo info : errorCodes) {
            AlertItem item = new AlertItem();
            item.setSeverity(Severity.medium);
            item.setText("E" + info.getGroup() + "-" + info.getCode());
            item.setActive(true);
            items.add(item);
        }
        return items;
    }
}
