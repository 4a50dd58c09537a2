/*
 * Named counted group over black-box file items. It keeps the given list reference, so itemCount
 * follows later changes to that list and throws NullPointerException when the list is null.
 */
package app.model;

import java.util.List;

import app.model4.BlackBoxFileItem;

public class TrackGroup extends CountedItem {
    private String name;
    private List<BlackBoxFileItem> points;

    public TrackGroup(String trackName, List<BlackBoxFileItem> trackPoints, boolean isEnabled) {
        super(isEnabled);
        name = trackName;
        points = trackPoints;
    }

    @Override
    public int itemCount() {
        return points.size();
    }

    public List<BlackBoxFileItem> getPoints() {
        return points;
    }

    public String getName() {
        return name;
    }
}
