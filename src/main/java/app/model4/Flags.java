/*
 * Holds four independent boolean flags, all false until set.
 */
package app.model4;

public class Flags {

    // 四个标志
    private boolean first, second, third, fourth;

    /**
     * Clears all four flags at once, including the fourth.
     */
    public void reset() {
        first = second = third = fourth = false;
    }

    public boolean getFirst() {
        return first;
    }

    public boolean getSecond() {
        return second;
    }

    public boolean getThird() {
        return third;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setSecond(boolean second) {
        this.second = second;
    }

    public void setFourth(boolean fourth) {
        this.fourth = fourth;
    }

    public void setThird(boolean third) {
        this.third = third;
    }

}
