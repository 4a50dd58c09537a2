/*
 * Receives EventHub.dispatchSensor values, with heading arriving as value and status as flags.
 */
package app.events;

public interface SensorListener {
    void onSensor(int channel,int type,int id,int value,int flags);
}
