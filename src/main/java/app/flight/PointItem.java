package app.flight;

/**
 * One cell of a route point grid: the point's number and its state (0 free, 1 chosen, 2 taken by
 * another point of interest).
 */
public class PointItem {

    private int number;
    private int state;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
