/*
 * Wraps a list of flight logs as a section whose content count is the size of that list;
 * getLogFiles and getItemList both return the same held list.
 */
package app.section;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.util.List;

/**
 * The flight logs of the list, one row each.
 */
public class FlightLogSection extends Section {
    private List<X8FlightLogFile> logFiles;

    public FlightLogSection(List<X8FlightLogFile> logFiles, boolean hasHeader) {
        super(hasHeader);
        this.logFiles = logFiles;
    }

    @Override
    public int getContentItemsTotal() {
        return logFiles.size();
    }

    public List<X8FlightLogFile> getLogFiles() {
        return logFiles;
    }

    public List<X8FlightLogFile> getItemList() {
        return logFiles;
    }
}
