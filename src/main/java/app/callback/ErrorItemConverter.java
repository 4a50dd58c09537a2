package app.callback;

import android.content.Context;

import app.flight.AlertItem;
import app.midaro.flymode.Severity;
import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.ErrorCodeBean;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the drone's reported error codes into alert items for the drone-state error list, with
 * the text and level the error-code table (the one the alarms read) gives each code.
 */
public class ErrorItemConverter {

    private final Context context;
    private final List<ErrorCodeBean> errorTable;

    public ErrorItemConverter(Context context) {
        this.context = context;
        errorTable = ErrorCodeBean.load(context, R.xml.x8_error_code);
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
            for (ErrorCodeBean entry : errorTable) {
                if (entry.matches(info)) {
                    item.setSeverity(entry.getAction().getSeverity() == 2 ? Severity.serious : Severity.medium);
                    item.setText(context.getString(entry.getAction().getText()));
                }
            }
            item.setActive(true);
            items.add(item);
        }
        return items;
    }
}
