/*
 * Drives a two-step chooser for the auto-photo mode: a list of two photo items and, when the
 * capability requires it, a confirmation page with a tip and a flag image. selectedIndex records
 * the step: 0 for the list, 1 for the first item and 2 for the second. Both the return and confirm
 * buttons branch on it. Picking an item either goes straight to the presenter or swaps the list
 * for the confirmation page through showConfirm. The presenter receives the index minus one, so 0
 * for the first item and 1 for the second.
 */
package app.ai.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ai.capability.AiCapability;
import app.geo.BitmapCache;
import app.model2.MidaRoPanel;

import com.briritor.app.x8s.R;

public class AiAutoPhotoConfirmView implements View.OnClickListener {
    private View autoPhotoItemsLayout;
    private View confirmLayout;
    private TextView titleText;
    private View rootView;
    //取消
    private View returnView;
    //确定
    private View confirmView;
    //不再提醒
    private CheckBox confirmCheckBox;

    private View touchLayout;

    private TextView confirmTitleText;
    private MidaRoPanel presenter;
    /**
     * 0 while the item list is shown, 1 or 2 once an item is picked; only the return button sets
     * it back to 0.
     */
    private int selectedIndex;
    private ImageView flagImage;
    private View photo1Item;
    private View photo2Item;
    private ScrollView itemsScrollView;
    private View photo1Label;
    private View photo2Label;

    public AiAutoPhotoConfirmView(Activity mContext, View view) {
        // With attachToRoot true the parent is returned, so rootView is the container and lookups
        // search all of it.
        rootView= mContext.getLayoutInflater().inflate(R.layout.x8_ai_auto_photo_confirm_layout,(ViewGroup) view,true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners(){
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        photo1Item.setOnClickListener(this);
        photo2Item.setOnClickListener(this);
    }

    public void bindViews(View view){
        returnView=view.findViewById(R.id.img_ai_follow_return);
        confirmView=view.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox =view.findViewById(R.id.cb_ai_follow_confirm_ok);
        touchLayout = view.findViewById(R.id.rl_ai_follow_confirm);
        // This layout and the item list both swallow every touch, so nothing behind the panel
        // reacts to taps on it.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        itemsScrollView = view.findViewById(R.id.sv_ai_items);
        autoPhotoItemsLayout=view.findViewById(R.id.ll_ai_autophoto_item);
        confirmLayout=view.findViewById(R.id.rl_ai_autophoto_confirm);
        titleText= view.findViewById(R.id.tv_ai_follow_title);
        confirmTitleText=view.findViewById(R.id.tv_ai_follow_confirm_title1);
        photo1Item=view.findViewById(R.id.rl_ai_photo1);
        photo2Item=view.findViewById(R.id.rl_ai_photo2);
        photo1Label = view.findViewById(R.id.tv_ai_photo1);
        photo2Label = view.findViewById(R.id.tv_ai_photo2);
        int displayTitle = R.string.x8_ai_fly_auto_photo;
        autoPhotoItemsLayout.setVisibility(View.VISIBLE);
        autoPhotoItemsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The view starts on the list page, with the items shown, the confirmation page hidden and
        // the generic title set.
        confirmLayout.setVisibility(View.GONE);
        titleText.setText(rootView.getContext().getString(displayTitle));
        flagImage= view.findViewById(R.id.img_auto_photo_flag);

    }
    /**
     * Switches to the confirmation page and fills it; drawable is a resource id loaded through
     * BitmapCache. selectedIndex is not changed here, so callers set it first.
     */
    public void showConfirm(String title,String tip,int drawable){
        autoPhotoItemsLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        titleText.setText(title);
        confirmTitleText.setText(tip);
        Bitmap bitmap = BitmapCache.getBitmap(rootView.getContext(), drawable);
        flagImage.setImageBitmap(bitmap);

    }

    /**
     * The confirm button is enabled only when both flags are true; any other combination disables
     * it.
     */
    public void setConfirmEnabled(boolean horizontal, boolean vertical) {
        if (horizontal && vertical){
            confirmView.setEnabled(true);
        }else{
            confirmView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_ai_follow_return) {
            // On the list page, return closes the panel. On the confirmation page it goes back to
            // the list, scrolls it to the top and restores the generic title.
            if (selectedIndex==0){
                presenter.hideConfirmContent();
            }else{
                selectedIndex=0;
                int displayTitle = R.string.x8_ai_fly_auto_photo;
                itemsScrollView.fullScroll(ScrollView.FOCUS_UP);
                autoPhotoItemsLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
                titleText.setText(rootView.getContext().getString(displayTitle));
            }
        } else if (i == R.id.btn_ai_follow_confirm_ok) {
            // A ticked box turns off the reminder for whichever item is selected; with
            // selectedIndex 0, no notice is written.
            if (selectedIndex==1){
                if (confirmCheckBox.isChecked()){
                    AiCapability.instance().setAutoPhotoHorizontalNotice(false);
                }else{
                    AiCapability.instance().setAutoPhotoHorizontalNotice(true);
                }
            }else if (selectedIndex==2){
                if (confirmCheckBox.isChecked()){
                    AiCapability.instance().setAutoPhotoVerticalNotice(false);
                }else{
                    AiCapability.instance().setAutoPhotoVerticalNotice(true);
                }
            }
            presenter.confirmRouteAction(selectedIndex - 1);
        } else if (i == R.id.rl_ai_photo1) {
            selectedIndex = 1;
            // When the capability says no flag is needed, the item is confirmed at once: the first
            // item sends 1 - 1 = 0 to the presenter without showing the tip page.
            if (!AiCapability.instance().isHorizontalFlagRequired()) {

                presenter.confirmRouteAction(selectedIndex - 1);
            } else {
                int displayTitle = R.string.x8_ai_auto_photo_title;
                int tipRes = R.string.x8_ai_auto_photo_tip1;
                int bitmapRes = R.drawable.x8_img_auto_photo_h_flag;
                showConfirm(rootView.getContext().getString(displayTitle), rootView.getContext().getString(tipRes), bitmapRes);
            }
        } else if (i == R.id.rl_ai_photo2) {
            selectedIndex = 2;
            if (!AiCapability.instance().isVerticalFlagRequired()) {

                presenter.confirmRouteAction(selectedIndex - 1);
            } else {
                int displayTitle = R.string.x8_ai_auto_photo_vertical_title;
                int tipRes = R.string.x8_ai_auto_photo_vertical_tip1;
                int bitmapRes = R.drawable.x8_img_auto_photo_vertical_flag;
                showConfirm(rootView.getContext().getString(displayTitle), rootView.getContext().getString(tipRes), bitmapRes);
            }
        }
    }

    public void setPresenter(MidaRoPanel presenter) {
        this.presenter=presenter;
    }
}
