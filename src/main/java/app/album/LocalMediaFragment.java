/*
 * Concrete grid fragment that supplies the local media layout and a factory for building it with
 * arguments.
 */
package app.album;

import android.os.Bundle;

import com.example.album.R;
import com.briritor.album.entity.MediaModel;

public class LocalMediaFragment extends AlbumMediaFragment {
    public static LocalMediaFragment newInstance(Bundle args) {
        LocalMediaFragment fragment = new LocalMediaFragment();
        // A null args leaves the fragment without arguments; otherwise args become the arguments,
        // or are merged into any already present.
        if (args != null) {
            Bundle fragmentArgs = fragment.getArguments();
            if (fragmentArgs == null) {
                fragment.setArguments(args);
            } else {
                fragmentArgs.putAll(args);
            }
        }
        return fragment;
    }

    public static LocalMediaFragment newInstance() {
        return newInstance(null);
    }

    @Override
    int getLayoutId() {
        return R.layout.album_fragment_local_media;
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onMediaSelected(MediaModel media) {
    }
}
