package base;

import android.support.v4.app.Fragment;

/**
 * Base of the album's list fragments (support-library fragment).
 */
public abstract class BaseFragment extends Fragment {
}
