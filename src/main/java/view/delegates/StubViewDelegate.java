package view.delegates;

/**
 * The arguments are ignored, so callers must not invoke stub.
 */
public class StubViewDelegate extends ViewDelegate {

    // Always throws a NullPointerException.
    public void stub(boolean a, boolean b) {
        throw null;
    }

}
