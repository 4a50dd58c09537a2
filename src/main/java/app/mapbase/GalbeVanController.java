package app.mapbase;

import java.util.List;

import follow.FollowState;

/**
 * The route (GalbeVan line) layer of a map view, as the route pages drive it: its route points
 * and points of interest, which route point faces which point of interest, and their redraw.
 */
public interface GalbeVanController {

    List<FollowState> getLinePoints();

    List<FollowState> getInterestPoints();

    /** Binds the point of interest (null to unbind) to the route point at index. */
    void bindInterestPoint(FollowState interestPoint, int index);

    void setBound(FollowState point, boolean bound);

    /** Heading in degrees from a route point to the point it faces. */
    float computeHeading(FollowState from, FollowState to);

    void updatePoint(FollowState point);

    void updateRotation(FollowState point);

    void updateBoundPoints();

    void drawBindLines();

    void refresh();
}
