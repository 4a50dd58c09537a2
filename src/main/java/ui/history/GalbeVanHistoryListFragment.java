/*
 * Lists every stored mission for the current map type and lets outside code clear a mission's save
 * flag or reload the list. The view, list and adapter are created once, in the first onCreateView
 * call. clearSaveFlag and reload rely on that call having run.
 */
package ui.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base2.GalbeVanListener;
import app.gallery.GalbeVanHistoryAdapter;

import x8.control.base.DroneState;

import com.briritor.app.x8s.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import java.util.List;

import mapconfig.MapType;

/**
 * Uses the same layout as GalbeVanHistoryFragment but loads every stored mission for the map type,
 * with the adapter in mode 0.
 */
public class GalbeVanHistoryListFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private List<X8GalbeVanPointInfo> points;
    private GalbeVanHistoryAdapter adapter;
    /**
     * Handed to the adapter only in onCreateView, so setListener must be called before the view is
     * created.
     */
    private GalbeVanListener listener;

    /**
     * 清除列表中指定航测任务的保存标志位，
     * 如果当前任务显示在界面中，则需要刷新相应的界面UI。
     * @param missionId    任务ID
     */
    public void clearSaveFlag(long missionId) {
        // Ignored until the view exists. Only the first row with the id is reset to flag 0 and
        // redrawn.
        if (rootView != null) {
            for (int i = 0; i < points.size(); i++) {
                if (missionId == points.get(i).getId()) {
                    points.get(i).setSaveFlag(0);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /*
      重新获取当前地图类型的所有航测任务数据并刷新界面
     */
    public void reload() {
        // Requires onCreateView to have run; the old list is emptied and then replaced by a fresh
        // query for the active map type.
        points.clear();
        int mapType = DroneState.getInstance().getMapInfo() == MapType.AMap ? 1 : 0;//1表示数据库为高德类型
        List<X8GalbeVanPointInfo> newPoints = X8GalbeVanPointInfoHelper.getIntance().getLastItem(mapType);
        points = newPoints;
        adapter.setData(points);
        adapter.notifyDataSetChanged();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so the database is queried only on first creation; later calls
        // return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.x8_fragment_ai_line_history, container, false);
            recyclerView = rootView.findViewById(R.id.recycleview);
            int mapType=DroneState.getInstance().getMapInfo() == MapType.AMap ? 1 : 0;//1表示数据库为高德类型
            points = X8GalbeVanPointInfoHelper.getIntance().getLastItem(mapType);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // Disabled change animations keep the notifyItemChanged in clearSaveFlag from
            // cross-fading the row.
            simpleItemAnimator.setSupportsChangeAnimations(false);
            adapter = new GalbeVanHistoryAdapter(getContext(), points, 0);
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    public GalbeVanHistoryAdapter getAdapter() {
        return adapter;
    }

    public void setListener(GalbeVanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
