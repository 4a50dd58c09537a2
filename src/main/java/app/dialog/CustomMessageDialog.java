/*
 * Builds a one-button message dialog in one of three ways, all using the same layout and style.
 * Each constructor finds the checkbox first, then fills in the title and message, then wires the
 * confirm button. That button always dismisses the dialog before it notifies the listener.
 * Depending on the constructor, the checkbox saves its own state to SPStoreManager, follows a
 * click listener the caller supplies, or stays hidden.
 */
package app.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.shared.SPStoreManager;

public class CustomMessageDialog extends BaseDialog {

    /**
     * Kept as a field so that getCheckBox, and the confirm handler of the second constructor, can
     * read the checked state after construction.
     */
    private CheckBox checkBox;
    public CustomMessageDialog(@NonNull Context context, @Nullable String title, @NonNull String message,CheckConfirmListener confirmListener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_view_custom_dialog);
        checkBox=(CheckBox)findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.GONE);
        // A null title hides the title view with INVISIBLE, so the view still takes up its space
        // in the layout. A non-null title makes the view visible and shows the text.
        TextView view = null;
        if (title != null) {
            view = (TextView) findViewById(R.id.tv_title);
            view.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }else{
            view = (TextView) findViewById(R.id.tv_title);
            view.setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        final Button btn_sure = (Button) findViewById(R.id.tv_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener may be null here. The dialog has already been dismissed by the time
                // onConfirm runs.
                if (null != confirmListener) {
                    confirmListener.onConfirm();
                }
            }
        });
    }
    public CustomMessageDialog(@NonNull Context context, @Nullable String title, @NonNull String message,@NonNull  String ok,boolean isShowCheckBox,CheckConfirmListener confirmListener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_view_custom_dialog);
        checkBox = (CheckBox) findViewById(R.id.x8_cb_sing_dialog);
        if(isShowCheckBox){
            checkBox.setVisibility(View.VISIBLE);
            // The initial state comes from the stored "sp_key_not_tips" flag, which defaults to
            // false when nothing is stored. The box therefore shows the last saved choice.
            checkBox.setChecked(SPStoreManager.getInstance().getBoolean("sp_key_not_tips",false));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click saves the new checked state at once, so the stored flag follows
                    // the box even if the dialog closes without confirm being pressed.
                    if(checkBox.isChecked()){
                        SPStoreManager.getInstance().saveObject("sp_key_not_tips", true);

                    }else{
                        SPStoreManager.getInstance().saveObject("sp_key_not_tips", false);
                    }
                }
            });
        }else{
            checkBox.setVisibility(View.GONE);
        }

        // Unlike the first constructor, a null title leaves the title view as the layout defines
        // it.
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        final Button btn_sure = (Button) findViewById(R.id.tv_sure);
        btn_sure.setText(ok);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != confirmListener) {
                    confirmListener.onConfirm();
                    // Only this constructor calls onConfirmWithCheck. It passes the box state at
                    // click time and runs after onConfirm.
                    confirmListener.onConfirmWithCheck(checkBox.isChecked());
                }
            }
        });
    }
    public CustomMessageDialog(@NonNull Context context, @Nullable String title, @NonNull String message,@NonNull  String message2,@NonNull  String ok,boolean isShowCheckBox,@NonNull final CheckConfirmListener confirmListener, View.OnClickListener onClickListener, boolean b) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_view_custom_dialog);
        checkBox = (CheckBox) findViewById(R.id.x8_cb_sing_dialog);
        if(isShowCheckBox){
            checkBox.setVisibility(View.VISIBLE);
            // Here the checked state comes from the caller's b, and clicks go to the caller's
            // listener. This class saves nothing for this constructor.
            checkBox.setChecked(b);
            checkBox.setOnClickListener(onClickListener);
        }else{
            checkBox.setVisibility(View.GONE);
        }
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        // Only this constructor shows the second message line.
        TextView view = (TextView)findViewById(R.id.tv_message_two);
        view.setVisibility(View.VISIBLE);
        view.setText(message2);
        final Button btn_sure = (Button) findViewById(R.id.tv_sure);
        btn_sure.setText(ok);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // There is no null check here, so this constructor needs a non-null listener.
                // onConfirmWithCheck is never called from this path.
                confirmListener.onConfirm();
            }
        });
    }


    /**
     * Lets callers read or change the box after construction. With the third constructor, this and
     * the caller's own click listener are the only ways to see its state.
     */
    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Implementers must supply both methods, although only the second constructor calls
     * onConfirmWithCheck.
     */
    public interface CheckConfirmListener {
        void onConfirm();
        void onConfirmWithCheck(boolean isChecked);
    }
}
