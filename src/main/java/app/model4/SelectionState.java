/*
 * Records the selected entry of a settings list: its position, value and name, and the
 * SettingsHolder title and option objects it belongs to. Position starts at 0 and every other
 * field starts as null.
 */
package app.model4;

import app.camera.ui2.SettingsHolder;

public class SelectionState {

    /**
     * Starts at 0, so an unset state reads as the first position.
     */
    private int position;
    // 被选中条目的值
    private String value;

    private SettingsHolder.ItemTitle titleInfo;
    /**
     * Held by reference; no copy is made on set or get.
     */
    private SettingsHolder.ItemOptions optionInfo;

    private String name;

    public int getPosition() {
        return position;
    }

    public String getValue() {
        return value;
    }

    public SettingsHolder.ItemOptions getOptionInfo() {
        return optionInfo;
    }

    public String getName() {
        return name;
    }

    public SettingsHolder.ItemTitle getTitleInfo() {
        return titleInfo;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOptionInfo(SettingsHolder.ItemOptions optionInfo) {
        this.optionInfo = optionInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitleInfo(SettingsHolder.ItemTitle titleInfo) {
        this.titleInfo = titleInfo;
    }


}
