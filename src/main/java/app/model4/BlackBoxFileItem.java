package app.model4;

import app.upload.BlackBoxItem;
import app.upload.ItemState;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.io.File;

/**
 * One downloaded flight log in the black-box list: its file, its places in the list and its upload
 * state.
 */
public class BlackBoxFileItem implements BlackBoxItem {
    private final X8FlightLogFile log = new X8FlightLogFile();
    private int sectionPostion;
    private int itemPostion;
    private volatile ItemState state = ItemState.IDLE;

    /**
     * Takes the log of the day given; returns whether it is uploaded already. Nothing on the phone
     * keeps an upload, so each log starts idle.
     */
    public boolean bindFile(File file, String date) {
        log.resetPlaybackFile(file);
        state = ItemState.IDLE;
        return false;
    }

    @Override
    public File getFile() {
        return log.getPlaybackFile();
    }

    public String getNameShow() {
        return log.getNameShow();
    }

    public String getShowLen() {
        return log.getShowLen();
    }

    @Override
    public ItemState getState() {
        return state;
    }

    @Override
    public void setState(ItemState state) {
        this.state = state;
    }

    public void setSectionPostion(int sectionPostion) {
        this.sectionPostion = sectionPostion;
    }

    public int getItemPostion() {
        return itemPostion;
    }

    public void setItemPostion(int itemPostion) {
        this.itemPostion = itemPostion;
    }
}
