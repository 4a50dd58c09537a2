/*
 * Builds a result dialog with a title, up to two message lines, a status image and one confirm
 * button. It blocks outside touches and the first back press. One constructor colors the first
 * message by comparing it with a string resource and shows or hides the image by a flag. The other
 * hides the first message and sets the image from a drawable id. In both, confirming dismisses the
 * dialog and then calls the listener if one was given.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

public class ImuResultDialog extends BaseDialog{
    /**
     * Created when the field is initialized, so it exists before either constructor installs it.
     * Only the first back press, with repeat count 0, is consumed.
     */
    private DialogInterface.OnKeyListener keyListener  = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                return true;
            }
            return false;
        }
    };
    public ImuResultDialog(@NonNull Context context, @Nullable String title, @NonNull String message, @NonNull  String message2,@NonNull boolean isGoodStatus,@NonNull final ConfirmListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.x8s21_imu_view_custom_dialog);
        final TextView messageView = (TextView) findViewById(R.id.tv_message);
        final TextView messageView2 = (TextView) findViewById(R.id.tv_message_two);
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        // The message is marked non-null but is still checked. A null value hides the view rather
        // than showing empty text.
        if (message != null) {
            messageView.setText(message);
            // A case-insensitive match with the x8_fc_item_imu_normal string picks the normal
            // color; any other text picks the exception color. Both colors are read through the
            // application context's resources.
            if(message.equalsIgnoreCase(context.getString(R.string.x8_fc_item_imu_normal))){
                messageView.setTextColor(context.getApplicationContext().getResources().getColor(R.color.x8_fc_imu_check_namal));
            }else{
                messageView.setTextColor(context.getApplicationContext().getResources().getColor(R.color.x8_fc_imu_check_exception));
            }
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (message2 != null) {
            messageView2.setText(message2);
            messageView2.setVisibility(View.VISIBLE);
        } else {
            messageView2.setVisibility(View.GONE);
        }
        ImageView imageView = (ImageView)findViewById(R.id.x8_imgv_imucheck_state);
        // The flag controls only visibility; the image itself comes from the layout.
        if (isGoodStatus) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        final Button btn_sure = (Button) findViewById(R.id.tv_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onConfirm();
                }
            }
        });
        setOnKeyListener(keyListener);
    }
    public ImuResultDialog(@NonNull Context context, @Nullable String title, @NonNull String message2, @NonNull  int resid,@NonNull final ConfirmListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.x8s21_imu_view_custom_dialog);
        final TextView messageView = (TextView) findViewById(R.id.tv_message);
        final TextView messageView2 = (TextView) findViewById(R.id.tv_message_two);
        // This constructor never uses the first message line, so that line is always hidden.
        messageView.setVisibility(View.GONE);
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        if (message2 != null) {
            messageView2.setText(message2);
            messageView2.setVisibility(View.VISIBLE);
        } else {
            messageView2.setVisibility(View.GONE);
        }
        ImageView imageView = (ImageView)findViewById(R.id.x8_imgv_imucheck_state);

            // Visibility is left as the layout sets it; only the drawable changes.
            imageView.setImageResource(resid);

        final Button btn_sure = (Button) findViewById(R.id.tv_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onConfirm();
                }
            }
        });
        setOnKeyListener(keyListener);
    }
    /**
     * One-method callback, called after dismiss when the confirm button is tapped.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

}
