/*
 * Callback that receives a new alpha value as a float.
 */
package app.base2;

public interface AlphaListener {

    void onAlphaChanged(float alphaValue);
}
