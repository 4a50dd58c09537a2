package app.params;

/**
 * A camera parameter's current value as shown.
 */
public class ParamsJson {

    private String currentValue;

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }
}
