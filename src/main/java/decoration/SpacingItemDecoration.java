package decoration;

import android.content.Context;

import app.decoration.GridSpaceDecoration;

/**
 * The drone album's name for the grid gap decoration.
 */
public class SpacingItemDecoration extends GridSpaceDecoration {

    public SpacingItemDecoration(Context context, int space, int colorRes) {
        super(context, space, colorRes);
    }
}
