/*
 * Holds four boolean flags that start false and are set one at a time; reset clears all four at
 * once, and only the first three have getters.
 */
package app.flight;

public class FlagSet {
    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    private boolean fourthFlag;

    /**
     * Returns the object to its freshly constructed state.
     */
    public void reset() {
        firstFlag = false;
        secondFlag = false;
        thirdFlag = false;
        fourthFlag = false;
    }

    public boolean getFirstFlag() {
        return firstFlag;
    }

    public boolean getSecondFlag() {
        return secondFlag;
    }

    public boolean getThirdFlag() {
        return thirdFlag;
    }

    public void setFirstFlag(boolean firstFlag) {
        this.firstFlag = firstFlag;
    }

    public void setSecondFlag(boolean secondFlag) {
        this.secondFlag = secondFlag;
    }

    public void setFourthFlag(boolean fourthFlag) {
        this.fourthFlag = fourthFlag;
    }

    public void setThirdFlag(boolean thirdFlag) {
        this.thirdFlag = thirdFlag;
    }
}
