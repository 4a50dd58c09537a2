/*
 * Counted group over a list of flight log files. It stores the caller's list reference, so later
 * changes to that list show in itemCount, and a null list makes itemCount throw
 * NullPointerException.
 */
package app.model;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.util.ArrayList;
import java.util.List;

public class FlightLogGroup extends CountedItem {
    private List<X8FlightLogFile> flightLogs;

    public FlightLogGroup(List<X8FlightLogFile> points, boolean enabled) {
        super(enabled);
        new ArrayList<>();
        this.flightLogs = points;
    }

    @Override
    public int itemCount() {
        return this.flightLogs.size();
    }

    public List<X8FlightLogFile> getFlightLogs() {
        return this.flightLogs;
    }
}
