/*
 * Serializable description of one photo setting. It holds a key, the current value, a title, and
 * the available options, both as a list and as an ordered option map. The key and value getters
 * return "" in place of null, so callers can compare them without null checks.
 */
package app.model4;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class PhotoSubParamItem implements Serializable {

    private String paramKey = "";
    private String paramValue = "";
    private List<String> options;
    private String titleName;
    /**
     * LinkedHashMap keeps entries in insertion order, so the options show in the order they were
     * added.
     */
    private LinkedHashMap<String, String> optionMap = new LinkedHashMap<>();

    private boolean selected = false;

    @Override
    public String toString() {
        return "PhotoSubParamItemEntity{" +
                "paramKey='" + paramKey + '\'' +
                ", paramValue='" + paramValue + '\'' +
                ", options=" + options +
                ", titleName='" + titleName + '\'' +
                ", optionMap=" + optionMap.toString() +
                ", iselected=" + selected +
                '}';
    }

    public LinkedHashMap<String, String> getOptionMap() {
        return optionMap;
    }

    /**
     * Unlike the key and value, this is not initialised and returns null until set.
     */
    public List<String> getOptions() {
        return options;
    }

    public String getParamKey() {
        // Returns "" rather than null, even after setParamKey(null).
        return paramKey == null? "" : paramKey;
    }

    public String getParamValue() {
        return paramValue == null? "" : paramValue;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setOptionMap(LinkedHashMap<String, String> optionMap) {
        // Replaces the initial empty map with the caller's map rather than copying its entries.
        this.optionMap = optionMap;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

}
