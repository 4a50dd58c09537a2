/*
 * Shows a panel for choosing what one of five keys (up, down, left, right, centre) is mapped to.
 * bindView inflates the layout into the parent view, builds a three-column grid of key names and
 * sends each grid tap to saveKeyCode, which marks the item, stores it under that direction's entry
 * and reports it to the listener. setKeyBinding picks the direction and current code, then
 * refreshes the title and selection. The return button hides the panel and calls the listener's
 * onLayout. bindView has to run before the other methods, since they use the views and adapter it
 * creates.
 */
package app.control.panels;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.adapter.FiveKeyAdapter;
import app.flow.GroupedControlView;
import app.flow.SizeCallback;

public class FiveKeyDefineView extends GroupedControlView implements View.OnClickListener{
    private Context context;
    private TextView titleView;
    private ImageView returnButton;
    private SizeCallback keyListener;
    private FiveKeyAdapter keyAdapter;
    // keyIndex: 0 up, 1 down, 2 left, 3 right, 4 centre
    private int keyIndex,keyCode;

    /**
     * Each keyIndex from 0 to 4 gets its own title; any other value leaves the title as it was.
     * The adapter check skips reselection when no adapter exists yet.
     */
    private void refreshTitle() {
        switch (keyIndex){
            case 0:
                titleView.setText(context.getString(R.string.x8_rc_setting_five_key_up));
                break;
            case 1:
                titleView.setText(context.getString(R.string.x8_rc_setting_five_key_down));
                break;
            case 2:
                titleView.setText(context.getString(R.string.x8_rc_setting_five_key_left));
                break;
            case 3:
                titleView.setText(context.getString(R.string.x8_rc_setting_five_key_right));
                break;
            case 4:
                titleView.setText(context.getString(R.string.x8_rc_setting_five_key_center));
                break;
        }
        if (keyAdapter!=null)keyAdapter.setSelectedIndex(keyCode);
    }

    /**
     * The grid selection always changes, but the value is stored and reported only when a listener
     * is set. For example, keyIndex 2 with item 5 tapped stores 5 under the left-key entry and
     * calls onSizeChanged(2, 5). An index outside 0 to 4 stores nothing but is still reported.
     */
    private void saveKeyCode(int keyCode){
        keyAdapter.setSelectedIndex(keyCode);
        if (keyListener!=null) {
            if (keyIndex==0)SPStoreManager.getInstance().saveInt("five_key_up_key",keyCode);
            else if (keyIndex==1)SPStoreManager.getInstance().saveInt("five_key_down_key",keyCode);
            else if (keyIndex==2)SPStoreManager.getInstance().saveInt("five_key_left_key",keyCode);
            else if (keyIndex==3)SPStoreManager.getInstance().saveInt("five_key_right_key",keyCode);
            else if (keyIndex==4)SPStoreManager.getInstance().saveInt("five_key_centre_key",keyCode);
            keyListener.onSizeChanged(keyIndex,keyCode);
        }
    }

    @Override
    public void onVisibilityChanged(boolean gone) {
        // Redraws every grid item so the selection mark matches the adapter's selected index.
        keyAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        if (contentView!=null){
            returnButton.setOnClickListener(this);
        }
    }

    @Override
    public void closeUi() {
        // visibleFlag and the view's visibility change together so they stay in step; onDestroy
        // reverses both.
        visibleFlag = false;
        contentView.setVisibility(View.GONE);
        onHidden();
    }

    /**
     * Empty hook run after closeUi hides the panel, which subclasses can override.
     */
    public void onHidden(){}

    @Override
    public void onDestroy() {
        visibleFlag = true;
        contentView.setVisibility(View.VISIBLE);
    }

    public void setKeyBinding(int index,int keyCode){
        this.keyIndex = index;
        this.keyCode = keyCode;
        refreshTitle();
    }

    public void setListener(SizeCallback keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the return button is handled: the panel hides first, then the listener's onLayout
        // runs if a listener is set.
        if (id==R.id.img_return){
            closeUi();
            if (keyListener!=null)keyListener.onLayout();
        }
    }

    @Override
    public void bindView(View root) {
        // With attachToRoot true, inflate returns root itself, so contentView is the parent and
        // closeUi() makes the whole parent GONE.
        contentView = LayoutInflater.from(root.getContext()).inflate(R.layout.x8s21_main_rc_item_five_key_define,
                (ViewGroup)root, true);
        context = contentView.getContext();
        returnButton = contentView.findViewById(R.id.img_return);
        titleView = contentView.findViewById(R.id.tv_title);
        RecyclerView keyList = contentView.findViewById(R.id.recycle_five_key);
        // Key names are laid out three per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 3);
        keyList.setLayoutManager(linearLayoutManager);
        keyAdapter = new FiveKeyAdapter(context, RcSettingsHolder.keyNames);
        keyList.setAdapter(keyAdapter);
        // With no item animator, selection changes are redrawn without item animations.
        keyList.setItemAnimator(null);
        // The tapped item's position becomes the key code, so the stored code is that name's index
        // in keyNames.
        keyAdapter.setOnItemSelectedListener((index) -> saveKeyCode(index));
        // initViews runs last because it needs returnButton, which is found above.
        initViews();
    }

    public FiveKeyDefineView(View parent) {
        super(parent);
    }
}
