/*
 * Creates a view holder for a parent and view type, returned as Object.
 */
package app.callback3;

import android.view.ViewGroup;

public interface ViewHolderFactory {

    Object createViewHolder(ViewGroup parent, int viewType);
}
