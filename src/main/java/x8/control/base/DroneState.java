/*
 * Holds one process-wide DroneState with connection, map and display settings. Three setters, for
 * the gline option and the two low-power flags, also save the new value through SPStoreManager
 * under keys from OptionKeys; the other setters change memory only. Builder collects values and
 * copyFrom overwrites the instance's fields from it, leaving ready and mode untouched.
 */
package x8.control.base;

import com.briritor.kernel.store.shared.SPStoreManager;

import app.connection.ConnectType;
import map.MapType;

public final class DroneState {
    /**
     * Created when the class loads, so getInstance always returns the same non-null object.
     */
    private static DroneState instance = new DroneState();
    int index;
    private boolean ready;
    boolean enabled;
    private boolean locked;
    /**
     * Defaults to true, but copyFrom replaces it with the Builder's value, which is false unless
     * withVisible(true) was called.
     */
    private boolean visible = true;
    private int glineLineOption = 0;
    private boolean lowPowerLanding;
    private boolean lowPowerReturn;
    /**
     * Starts as Aoa and has no setter here, so isAoaMode stays true unless code in this package
     * assigns mode directly.
     */
    ConnectType mode = ConnectType.Aoa;
    MapType mapInfo = null;
    int pageCount;
    int pageSize;
    int rowCount;
    int columnCount;

    /**
     * Values are written in memory only; nothing is saved to SPStoreManager, so keys stored by the
     * setters below are not updated by this copy.
     */
    public void copyFrom(Builder builder) {
        this.mapInfo = builder.mapInfo;
        this.index = builder.index;
        this.pageCount = builder.pageCount;
        this.pageSize = builder.pageSize;
        this.rowCount = builder.rowCount;
        this.columnCount = builder.columnCount;
        this.enabled = builder.enabled;
        this.locked = builder.locked;
        this.glineLineOption = builder.glineLineOption;
        this.visible = builder.visible;
        this.lowPowerLanding = builder.lowPowerLanding;
        this.lowPowerReturn = builder.lowPowerReturn;
    }

    public void setGlineLineOption(int glineLineOption) {
        this.glineLineOption = glineLineOption;
        // Unlike setIndex or setVisible, this setter also writes the value to SPStoreManager under
        // glineLineOptionKey.
        SPStoreManager.getInstance().saveInt(OptionKeys.glineLineOptionKey,glineLineOption);
    }

    public void setLowPowerLanding(boolean status) {
        this.lowPowerLanding = status;
        SPStoreManager.getInstance().saveBoolean(OptionKeys.lowPowerLandingKey,status);
    }

    public void setLowPowerReturn(boolean status) {
        this.lowPowerReturn = status;
        SPStoreManager.getInstance().saveBoolean(OptionKeys.lowPowerReturnKey,status);
    }

    public static DroneState getInstance() {
        return instance;
    }

    public int getGlineLineOption() {
        return glineLineOption;
    }

    public int getIndex() {
        return index;
    }

    public MapType getMapInfo() {
        return mapInfo;
    }

    public boolean isAoaMode() {

        return ConnectType.Aoa.equals(mode);
    }

    public boolean isLowPowerLanding() {
        return lowPowerLanding;
    }

    public boolean isLowPowerReturn() {
        return lowPowerReturn;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMapInfo(MapType mapInfo) {
        this.mapInfo = mapInfo;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Fields left unset keep Java defaults of 0, false and null, so copyFrom with a fresh Builder
     * resets every copied field, visible included.
     */
    public static class Builder {

        private int index;
        int pageCount;
        int pageSize;
        int rowCount;
        int columnCount;
        private boolean enabled;
        private boolean locked;
        private int glineLineOption;
        private boolean lowPowerLanding;
        private boolean lowPowerReturn;
        private boolean visible;
        private MapType mapInfo;

        /**
         * The with methods return the builder for chaining, while the two low-power setters below
         * return void and must be called as separate statements.
         */
        public Builder withGlineLineOption(int option) {
            this.glineLineOption = option;
            return this;
        }

        public void setLowPowerLanding(boolean status) {
            this.lowPowerLanding = status;
        }

        public void setLowPowerReturn(boolean status) {
            this.lowPowerReturn = status;
        }

        public Builder withIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder withMapInfo(MapType info) {
            this.mapInfo = info;
            return this;
        }

        public Builder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder withLocked(boolean locked) {
            this.locked = locked;
            return this;
        }

        public Builder withVisible(boolean visible) {
            this.visible = visible;
            return this;
        }
    }
}
