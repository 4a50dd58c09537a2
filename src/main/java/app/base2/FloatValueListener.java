/*
 * Callback receiving a changed float value.
 */
package app.base2;

public interface FloatValueListener {

    void onValueChanged(float newValue);
}
