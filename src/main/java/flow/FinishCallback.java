package flow;

/**
 * Lets a panel close the screen that hosts it.
 */
public interface FinishCallback {
    void onFinish();
}
