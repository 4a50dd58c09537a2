package app.flow;

/**
 * One boolean state followed by two plain actions.
 */
public interface FlagTripleCallback {
    void onFlagA(boolean state);
    void onActionB();
    void onActionC();
}
