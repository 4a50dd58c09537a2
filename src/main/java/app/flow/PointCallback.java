/*
 * Callback that receives either a float x/y point or an integer index.
 */
package app.flow;

public interface PointCallback {
    void onPoint(float x, float y);
    void onIndex(int index);
}
