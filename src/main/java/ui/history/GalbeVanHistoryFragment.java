/*
 * Shows the stored missions for the current map type in a RecyclerView and keeps the rows in step
 * with outside changes to their save flags. The view, list and adapter are built once in
 * onCreateView, and the update methods act only after that. checkSaveLimit shows a dialog offering
 * to clear once more than 15 missions are held. The listener set before the view is built receives
 * the adapter's events and the dialog's confirmation.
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
import app.x8.widget.CheckMessageDialog;

import x8.control.base.DroneState;

import com.briritor.app.x8s.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import java.util.List;

import mapconfig.MapType;

public class GalbeVanHistoryFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private List<X8GalbeVanPointInfo> points;
    private GalbeVanHistoryAdapter adapter;
    /**
     * Passed to the adapter only in onCreateView, so it must be set before the view is first
     * created; the dialog reads this field when confirmed.
     */
    private GalbeVanListener listener;

    /**
     * Latch for checkSaveLimit: true once the dialog has been shown for the current over-limit
     * stretch.
     */
    private boolean tipShown;

    public void refreshItem(X8GalbeVanPointInfo pointInfo) {
        // Does nothing until onCreateView has built the view and adapter.
        if (rootView != null) {
            adapter.updateItem(pointInfo);
        }
    }

    /**
     * 更新列表中指定航测任务的保存标志位，
     * 如果当前任务显示在界面中，则需要刷新相应的界面UI。
     * @param missionId   任务ID
     * @param saveFlag    保存标志
     */
    public void updateSaveFlag(long missionId, int saveFlag) {
        if (rootView != null) {
            int position = 0;
            X8GalbeVanPointInfo notifyItem = null;
            // Only the first item with the given id is changed.
            for (int i = 0; i < points.size(); i++) {
                if (missionId == points.get(i).getId()) {
                    points.get(i).setSaveFlag(saveFlag);
                    // Flag 1 refreshes the row directly, and flag 0 hands the item to
                    // adapter.updateItemAt after the loop. Any other value changes the model but
                    // tells the adapter nothing.
                    if (saveFlag == 1) {
                        adapter.notifyItemChanged(i);
                    } else {
                        notifyItem = points.get(i);
                    }
                    position = i;
                    break;
                }
            }
            if (null != notifyItem && saveFlag == 0){
                adapter.updateItemAt(notifyItem, position);
            }
        }
    }

    /**
     * 重新获取当前地图类型的航测任务数据，刷新当前界面
     */
    public void reload() {
        // Needs onCreateView to have run, since points and adapter are null before that. The old
        // list is emptied, then replaced by the one-argument getLastItem query rather than the one
        // used in onCreateView.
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
        // The view is cached across onCreateView calls, so the list is queried only the first
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.x8_fragment_ai_line_history, container, false);
            recyclerView = rootView.findViewById(R.id.recycleview);
            int mapType = DroneState.getInstance().getMapInfo() == MapType.AMap ? 1 : 0;//1表示数据库为高德类型
            // The initial load passes true and 20 to getLastItem, unlike reload.
            points = X8GalbeVanPointInfoHelper.getIntance().getLastItem(mapType, true, 20);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // Turning off change animations keeps notifyItemChanged from cross-fading the row.
            simpleItemAnimator.setSupportsChangeAnimations(false);
            adapter = new GalbeVanHistoryAdapter(getContext(), points, 1);
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    //当大于15个航测任务时，弹出保存数量不足的提示
    private CheckMessageDialog dialog;

    public void checkSaveLimit() {
        if (!tipShown) {
            // Example: with 16 missions the first call shows the dialog, and later calls show
            // nothing while the count stays above 15. Once a call sees 15 or fewer, the tip is
            // re-armed for the next time the count goes over; that re-arming call shows nothing.
            if (points.size() > 15) {
                tipShown = true;
            }
            if (tipShown) {
                // The dialog is created once and reused; confirming it calls listener.onClear.
                if (dialog == null) {
                    String title = getContext().getString(R.string.x8_ai_line_not_enough_save_title);
                    String message = getContext().getString(R.string.x8_ai_line_not_enough_save_tip);
                    dialog = new CheckMessageDialog(getContext(), title, message, new CheckMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {
                            listener.onClear();
                        }
                    });
                }
                dialog.show();
            }
        } else {
            if (points.size() <= 15) {
                tipShown = false;
            }
        }
    }

    public int getItemCount() {
        return points.size();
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
