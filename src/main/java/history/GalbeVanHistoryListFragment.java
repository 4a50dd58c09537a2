/*
 * Lists saved line-point records in a RecyclerView, building the view, list and adapter once in
 * onCreateView and reusing them. reload refetches the records and resets the adapter, and
 * clearSaveFlag resets one record's save flag and redraws its row; both rely on onCreateView
 * having run.
 */
package history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import adapter.AiLinePointAdapter;
import app.flow.GalbeVanCallback;

import x8.control.base.DroneState;

import map.MapType;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import java.util.List;

/**
 * Same setup as GalbeVanHistoryFragment, but it loads using the map flag alone and passes 0 to the
 * adapter.
 */
public class GalbeVanHistoryListFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;

    private List<X8GalbeVanPointInfo> pointList;


    private AiLinePointAdapter adapter;
    private GalbeVanCallback callback;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Cached root view: later calls return it without refetching.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.x8s21_fragment_ai_line_history, container, false);
            recyclerView = rootView.findViewById(R.id.recycleview);
            pointList = X8GalbeVanPointInfoHelper.getIntance().getLastItem(DroneState.getInstance().getMapInfo()==MapType.AMap?1:0);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // With change animations off, notifyItemChanged in clearSaveFlag redraws the row in
            // place.
            itemAnimator.setSupportsChangeAnimations(false);
            adapter = new AiLinePointAdapter(getContext(), pointList, 0);
            // callback is read only here, so setCallback has to come first to affect the adapter.
            adapter.setCallback(callback);
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public AiLinePointAdapter getAdapter() {
        return adapter;
    }

    public void setCallback(GalbeVanCallback callback) {
        this.callback = callback;
    }

    public void reload() {
        // The old list is emptied before being replaced; pointList is null until onCreateView has
        // run.
        pointList.clear();
        pointList = X8GalbeVanPointInfoHelper.getIntance().getLastItem(DroneState.getInstance().getMapInfo()==MapType.AMap?1:0);
        adapter.setItems(pointList);
        adapter.notifyDataSetChanged();
    }

    public void clearSaveFlag(long id) {
        // Ignored until the view exists. Only the first record whose id matches is updated, and an
        // unknown id changes nothing.
        if (rootView != null) {
            for (int i = 0; i < pointList.size(); i++) {
                if (id == pointList.get(i).getId()) {
                    pointList.get(i).setSaveFlag(0);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
