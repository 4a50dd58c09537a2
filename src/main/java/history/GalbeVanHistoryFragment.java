/*
 * Shows saved line-point records in a RecyclerView and keeps the list, the adapter and a
 * save-limit hint in step. onCreateView builds these once, and every other method reads or changes
 * pointList and notifies the adapter, so it must run first. showSaveHintIfNeeded warns once the
 * list holds more than 15 records, and the dialog's confirm clears through the callback.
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
import app.dialog.CustomDialogCallbacks;
import app.dialog.CustomMessageDialog;
import app.flow.GalbeVanCallback;

import x8.control.base.DroneState;

import map.MapType;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import java.util.List;

public class GalbeVanHistoryFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;

    private List<X8GalbeVanPointInfo> pointList;


    private AiLinePointAdapter adapter;
    private GalbeVanCallback callback;
    private CustomMessageDialog limitDialog;
    /**
     * True while the list is over the limit, so the dialog appears once per crossing rather than
     * on every call.
     */
    private boolean limitReached;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is cached, so a recreated fragment view gets back the same view, list and
        // adapter without refetching.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.x8s21_fragment_ai_line_history, container, false);
            recyclerView = rootView.findViewById(R.id.recycleview);
            // The map flag is 1 for AMap and 0 otherwise; true and 20 go to the helper's
            // three-argument query.
            pointList = X8GalbeVanPointInfoHelper.getIntance().getLastItem(DroneState.getInstance().getMapInfo()==MapType.AMap?1:0, true, 20);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // With change animations off, notifyItemChanged redraws a row in place instead of
            // cross-fading it.
            itemAnimator.setSupportsChangeAnimations(false);
            adapter = new AiLinePointAdapter(getContext(), pointList, 1);
            // callback is read only here, so setCallback must precede onCreateView to reach the
            // adapter.
            adapter.setCallback(callback);
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    public void showSaveHintIfNeeded() {
        if (!limitReached) {
            // For example, 16 records set the flag and show the dialog; a second call at 16 shows
            // nothing; dropping to 15 clears the flag, so the next crossing shows it again.
            if (pointList.size() > 15) {
                limitReached = true;
            }
            if (limitReached) {
                // The dialog is built lazily and reused, so its strings and listener are fixed at
                // first use.
                if (limitDialog == null) {
                    String title = getContext().getString(R.string.x8_ai_line_not_enough_save_title);
                    String message = getContext().getString(R.string.x8_ai_line_not_enough_save_tip);
                    limitDialog = new CustomMessageDialog(getContext(), title, message, new CustomMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {
                            callback.onClear();
                        }

                        @Override
                        public void onConfirmWithCheck(boolean isCheck) {
                            CustomDialogCallbacks.notifyConfirmWithCheck(this, isCheck);
                        }
                    });
                }
                limitDialog.show();
            }
        } else {
            if (pointList.size() <= 15) {
                limitReached = false;
            }
        }
    }

    public int getPointCount() {
        return pointList.size();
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
        // Empties the current list, then swaps in one from the single-argument query, which drops
        // the true and 20 used in onCreateView.
        pointList.clear();
        pointList = X8GalbeVanPointInfoHelper.getIntance().getLastItem(DroneState.getInstance().getMapInfo()==MapType.AMap?1:0);
        adapter.setItems(pointList);
        adapter.notifyDataSetChanged();
    }

    public void removePoint(X8GalbeVanPointInfo info) {
        if (rootView != null) {
            // Does nothing until the view has been built.
            adapter.removePoint(info);
        }
    }

    public void updateSaveFlag(long id, int saveFlag) {
        int pos = 0;
        X8GalbeVanPointInfo need = null;

        if (rootView != null) {
            for (int i = 0; i < pointList.size(); i++) {
                if (id == pointList.get(i).getId()) {
                    pointList.get(i).setSaveFlag(saveFlag);
                    // Only the first matching id is changed. A flag of 1 redraws the row at once;
                    // any other value keeps the record for refreshItem below.
                    if (saveFlag == 1) {
                        adapter.notifyItemChanged(i);
                    } else {
                        need = pointList.get(i);
                    }
                    pos = i;
                    break;
                }
            }
        }

        // Returns when no match was found or the view is not built. A flag such as 2 is stored but
        // triggers neither notify nor refreshItem.
        if (need == null || saveFlag != 0) {
            return;
        }

        adapter.refreshItem(need, pos);
    }
}
