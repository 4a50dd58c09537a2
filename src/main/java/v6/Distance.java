package v6;

/**
 * A ground distance in metres, as the geo helpers measure it.
 */
public class Distance {

    private final double distance;

    public Distance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }
}
