/*
 * Three no-argument actions named alpha, beta and gamma.
 */
package app.flow;

public interface TripleActionCallback {
    void onAlpha();
    void onBeta();
    void onGamma();
}
