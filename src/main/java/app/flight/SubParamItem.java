package app.flight;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class SubParamItem implements Serializable {

    private String key = "";
    private String value = "";
    private List<String> options;
    private String displayName;
    private LinkedHashMap<String, String> map = new LinkedHashMap<>();
    private boolean isSelected = false;

    public SubParamItem() {
    }

    @Override
    public String toString() {
        return "PhotoSubParamItemEntity{" +
                "paramKey='" + key + '\'' +
                ", paramValue='" + value + '\'' +
                ", options=" + options +
                ", titleName='" + displayName + '\'' +
                ", optionMap=" + map.toString() +
                ", iselected=" + isSelected +
                '}';
    }

    public LinkedHashMap<String, String> getMap() {
        return map;
    }

    public List<String> getOptions() {
        return options;
    }

    /**
     * Never returns null. setKey may store null, and that reads back as an empty string.
     */
    public String getKey() {
        if (key != null) {
            return key;
        }
        return "";
    }

    /**
     * Same null-to-empty rule as getKey, so callers can compare the value without a null check.
     */
    public String getValue() {
        if (value != null) {
            return value;
        }
        return "";
    }

    /**
     * Unlike key and value, this may return null, since displayName has no default.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setMap(LinkedHashMap<String, String> map) {
        this.map = map;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
