/*
 * Serializable description of one parameter: a key and current value, a list of options, a display
 * title, an insertion-ordered option map and a selection flag. Key and value start empty and read
 * back empty even after null is set, while options and the title stay null until set.
 */
package app.flight;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class SubParamItem implements Serializable {

    private String key = "";
    private String value = "";
    private List<String> options;
    private String displayName;
    /**
     * LinkedHashMap keeps options in insertion order; toString calls map.toString(), so it needs a
     * non-null map.
     */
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

    public LinkedHashMap<String, String> getOptionMap() {
        return map;
    }

    public List<String> getOptions() {
        return options;
    }

    /**
     * Never returns null. setParamKey may store null, and that reads back as an empty string.
     */
    public String getParamKey() {
        if (key != null) {
            return key;
        }
        return "";
    }

    /**
     * Same null-to-empty rule as getParamKey, so callers can compare the value without a null check.
     */
    public String getParamValue() {
        if (value != null) {
            return value;
        }
        return "";
    }

    public String getTitleName() {
        return displayName;
    }

    public void setOptionMap(LinkedHashMap<String, String> map) {
        this.map = map;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setParamKey(String key) {
        this.key = key;
    }

    public void setParamValue(String value) {
        this.value = value;
    }

    public void setTitleName(String displayName) {
        this.displayName = displayName;
    }
}
