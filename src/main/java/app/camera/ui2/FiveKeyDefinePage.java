/*
 * Shows a three-column grid of the action names from RcSettingsPage.fiveKeyOptions so the user can
 * pick the action for one of the five keys. setSelectedKey tells the page which key it edits and
 * which option to highlight. Tapping a grid item highlights it, saves its index under that key's
 * preference and reports key and index to the ResizeListener. The return button hides the page and
 * calls onResizeStart. bindView hands the adapter the option array current at that moment, so
 * RcSettingsPage.bindView fills that array first.
 */
package app.camera.ui2;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base2.ChildrenToggleView;
import app.base2.ResizeListener;
import app.gallery.KeyDefineAdapter;
import com.briritor.app.x8s.R;
import com.briritor.kernel.store.shared.SPStoreManager;

public class FiveKeyDefinePage extends ChildrenToggleView implements View.OnClickListener {

    /**
     * Receives selection and return events. When it is null, a tapped item is highlighted but
     * nothing is saved or reported.
     */
    private ResizeListener listener;

    private Context context;

    private ImageView returnButton;

    private RecyclerView keyList;
    private TextView titleText;
    private KeyDefineAdapter keyAdapter;

    public FiveKeyDefinePage(View rootView) {
        super(rootView);
    }

    /**
     * Key being edited: 0 up, 1 down, 2 left, 3 right, 4 centre, matching the preference names in
     * onKeySelect.
     */
    private int selectedKey;
    /**
     * Index into fiveKeyOptions that the grid highlights.
     */
    private int selectedOption;

    @Override
    public void onWindowFocusChanged(boolean enable) {
        // Redraws the grid; assumes bindView has already created keyAdapter.
        keyAdapter.notifyDataSetChanged();
    }

    /**
     * Keys 0 to 4 follow the same up, down, left, right, centre numbering as RcSettingsPage. Any
     * other key leaves the title as it was. The null checks cover calls made before bindView.
     */
    private void refreshTitle() {
        if(titleText==null){
            return;
        }
        switch (selectedKey){
            case 0:
                titleText.setText(context.getString(R.string.x8_rc_setting_five_key_up));
                break;
            case 1:
                titleText.setText(context.getString(R.string.x8_rc_setting_five_key_down));
                break;
            case 2:
                titleText.setText(context.getString(R.string.x8_rc_setting_five_key_left));
                break;
            case 3:
                titleText.setText(context.getString(R.string.x8_rc_setting_five_key_right));
                break;
            case 4:
                titleText.setText(context.getString(R.string.x8_rc_setting_five_key_center));
                break;
        }
        if(keyAdapter!=null){
            keyAdapter.setSelectedIndex(selectedOption);
        }
    }

    @Override
    public void initViews() {
        // target is only set in bindView, so this skips wiring until the views exist.
        if(target==null){
            return;
        }
        returnButton.setOnClickListener(this);
    }

    @Override
    public void hideView() {
        // Hides the page without calling super, then runs the onHide hook.
        contentReady = false;
        target.setVisibility(View.GONE);
        onHide();
    }
    /**
     * Empty here; a subclass can override it to react after hideView.
     */
    public void onHide(){}

    @Override
    public void onReset() {
        contentReady = true;
        target.setVisibility(View.VISIBLE);
    }

    public void setListener(ResizeListener listener) {
        this.listener = listener;
    }

    public void setSelectedKey(int selectedKey,int selectedStatus) {
        this.selectedKey = selectedKey;
        this.selectedOption = selectedStatus;
        // Applies at once when the page is bound; before bindView, refreshTitle returns without
        // doing anything.
        refreshTitle();
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the return button is handled; hiding comes before onResizeStart.
        if(i==R.id.img_return){
            hideView();
            if(listener!=null){
                listener.onResizeStart();
            }
        }
    }

    @Override
    public void bindView(View view) {
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // With attachToRoot true, inflate returns the given view itself, so target is that parent,
        // and hideView and onReset show or hide it.
        target = inflater.inflate(R.layout.x8_main_rc_item_five_key_define, (ViewGroup) view, true);
        context = target.getContext();
        returnButton = target.findViewById(R.id.img_return);
        titleText = target.findViewById(R.id.tv_title);
        keyList = target.findViewById(R.id.recycle_five_key);
        // 使用 GridLayoutManager 实现三列网格布局
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        keyList.setLayoutManager(layoutManager);
        keyAdapter = new KeyDefineAdapter(context, RcSettingsPage.fiveKeyOptions);
        keyList.setAdapter(keyAdapter);
        // No item animator, so highlight changes redraw without the default change animation.
        keyList.setItemAnimator(null);
        keyAdapter.setListener(new KeyDefineAdapter.OnKeySelectListener() {
            @Override
            public void onKeySelect(int position) {
                // The highlight moves even when no listener is set.
                keyAdapter.setSelectedIndex(position);
                if(listener!=null){
                    // Maps the edited key to its preference name. A key outside 0 to 4 saves
                    // nothing but is still reported to the listener.
                    if (selectedKey==0){
                        SPStoreManager.getInstance().saveInt("five_key_up_key", position);
                    }else if(selectedKey==1){
                        SPStoreManager.getInstance().saveInt("five_key_down_key", position);
                    }else if(selectedKey==2){
                        SPStoreManager.getInstance().saveInt("five_key_left_key", position);
                    }else if(selectedKey==3){
                        SPStoreManager.getInstance().saveInt("five_key_right_key", position);
                    }else if(selectedKey==4){
                        SPStoreManager.getInstance().saveInt("five_key_centre_key", position);
                    }
                    listener.onResize(selectedKey,position);
                }
            }
        });
        // Runs after the views are found so the return button gets its click listener.
        initViews();
    }
}
