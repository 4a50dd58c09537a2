package base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * Base of the album's list fragments: onPrepare runs once the fragment is created, onViewCreated
 * once its view is made, and a non-zero getMenuResId gives the fragment that options menu.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(getMenuResId() != 0);
        onPrepare();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getMenuResId() != 0) {
            inflater.inflate(getMenuResId(), menu);
        }
    }

    protected void onPrepare() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }

    /**
     * The fragment's view is made.
     */
    protected void onViewCreated(View view) {
    }

    /**
     * The fragment's list has nothing to show.
     */
    protected void onDataEmpty() {
    }

    public int getMenuResId() {
        return 0;
    }
}
