/*
 * Holds the settings for a flight route: orientation, flight mode, photo mode, end and disconnect
 * actions, auto-recording, and speed. The integer fields are codes whose meanings are defined by
 * the code that sets them; they start at 0. Speed starts at 2.0.
 */
package app.model4;

public class FlightParameter {

    private int orientation;            //朝向
    private int flightMode;             //飞行模式
    private int photoMode;              //拍照模式
    private int  endAction;		    	//航线结束动作
    private int disconnectAction;		//航线掉连动作
    private int autoRecord;			    //航线中录制视频
    /**
     * Starts equal to speed. No setter changes it, so it stays 2.0 and only appears in toString.
     */
    private float defaultSpeed = 2.0f;	//默认航线速度
    private float speed        = 2.0f;  //航线速度

    @Override
    public String toString() {
        return "X8GalbevanPrameter{" +
                "DEFAULE_SPEED=" + defaultSpeed +
                ", speed=" + speed +
                ", orientation=" + orientation +
                ", disconnectActioin=" + disconnectAction +
                ", endAction=" + endAction +
                ", autoRecorde=" + autoRecord +
                '}';
    }

    public int getAutoRecord() {
        return autoRecord;
    }

    public int getFlightMode() {
        return flightMode;
    }

    public int getPhotoMode() {
        return photoMode;
    }

    public int getDisconnectAction() {
        return disconnectAction;
    }

    public int getEndAction() {
        return endAction;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getSpeed() {
        return speed;
    }

    public void setAutoRecord(int autoRecord) {
        this.autoRecord = autoRecord;
    }

    public void setFlightMode(int flightMode) {
        this.flightMode = flightMode;
    }

    public void setPhotoMode(int photoMode) {
        this.photoMode = photoMode;
    }

    public void setDisconnectAction(int disconnectAction) {
        this.disconnectAction = disconnectAction;
    }

    public void setEndAction(int endAction) {
        this.endAction = endAction;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Overwrites only speed; defaultSpeed keeps its 2.0 value.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

}
