/*
 * Shows a two-button dialog about where the aircraft will return. Without showDistance it shows
 * the given message and image. With showDistance it builds a distance message and an illustration
 * from the flight controller's sport state. Both buttons forward to an optional
 * DoubleButtonDialog.ButtonListener and then dismiss. refreshContent can be called again with
 * fresh state, and it reloads the bitmap only when the chosen drawable changes.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.BaseDialog;

import com.briritor.app.x8s21.R;

import app.model3.AutoFcSportState;

import app.aircraft.DroneManager;

import app.image.BitmapCache;

import app.util.DistanceFormatter;

import x8.control.base.DroneState;

public class AiReturnDialog extends BaseDialog {

    private TextView titleText;

    /**
     * The last distance computed by refreshContent, substituted into formatPattern.
     */
    float  returnDistance  = 0;
    private boolean showDistance;
    private TextView messageText;
    private ImageView flagImage;
    private String formatPattern;
    /**
     * lastImageRes is the drawable currently shown, so refreshContent can skip reloading an
     * unchanged image; 0 means none has been loaded yet.
     */
    int lastImageRes = 0, imageRes = 0;

    public AiReturnDialog(@NonNull Context context, @Nullable String title,
                          @NonNull String message, boolean showDistance, final int imgRes,
                          final DoubleButtonDialog.ButtonListener buttonListener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_return_dialog_custom);
        this.showDistance = showDistance;
        // A format string whose single argument is filled in by refreshContent with the formatted
        // return distance.
        formatPattern = getContext().getString(R.string.x8_ai_fly_return_home_tip);
        messageText = findViewById(R.id.tv_message);
        titleText = findViewById(R.id.tv_title);
        flagImage = findViewById(R.id.img_ai_return_flag);
        TextView leftButton = findViewById(R.id.btn_left);
        TextView rightButton = findViewById(R.id.btn_right);

        titleText.setText(title);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onLeftClick();
                }
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onRightClick();
                }
                dismiss();
            }
        });

        // In distance mode the message and imgRes arguments are ignored. If the sport state is
        // null, the text and image stay as the layout defines them until refreshContent is called.
        if (showDistance) {
            AutoFcSportState sportState = DroneManager.getInstance().getFcController().getSportState();
            if (sportState != null) {
                refreshContent(sportState);
            }
        } else {
            messageText.setText(message);
            flagImage.setImageBitmap(BitmapCache.getBitmap(getContext(), imgRes));
        }
    }

    public void refreshContent(AutoFcSportState sportState) {

        // Dialogs built with showDistance false keep their fixed message, so outside refreshes
        // cannot overwrite it.
        if (!showDistance) {
            return;
        }

        float height = sportState.getHeight();

        // Near home (home distance at most 10), the distance depends on height alone. The
        // takeoff-altitude flag picks image 5/6 over 1/2, and isVisible picks the plain drawable
        // over the "ft" one.
        if (sportState.getHomeDistance() <= 10) {
            boolean takeOffAltitudeIsTooHigh = DroneManager.getInstance().getFcController().isTakeOffAltitudeTooHigh();
            // Heights at or below 3 report 3. For example, height 1.5 reports 3, while height 7
            // takes the else branch and reports 7.
            if (height <= 3) {
                returnDistance = 3;
                if (takeOffAltitudeIsTooHigh) {
                    if (DroneState.getInstance().isVisible()) {
                        imageRes = R.drawable.x8_img_ai_return_5;
                    } else  {
                        imageRes = R.drawable.x8_img_ai_return_ft_5;
                    }
                } else {
                    if (DroneState.getInstance().isVisible()) {
                        imageRes = R.drawable.x8_img_ai_return_1;
                    } else {
                        imageRes = R.drawable.x8_img_ai_return_ft_1;
                    }
                }
            } else {
                returnDistance = height;
                if (takeOffAltitudeIsTooHigh) {
                    if (DroneState.getInstance().isVisible()) {
                        imageRes = R.drawable.x8_img_ai_return_6;
                    } else  {
                        imageRes = R.drawable.x8_img_ai_return_ft_6;
                    }
                } else {
                    if (DroneState.getInstance().isVisible()) {
                        imageRes = R.drawable.x8_img_ai_return_2;
                    } else {
                        imageRes = R.drawable.x8_img_ai_return_ft_2;
                    }
                }
            }
        } else {
            // Farther from home, at or below the return height the distance is 30 when isReady
            // holds, otherwise the return height itself. For example, return height 50, height 20
            // and not ready gives 50. Above the return height, the current height is reported.
            if (height <= DroneManager.getInstance().getFcController().getReturnHeight()) {
                if (DroneState.getInstance().isReady()) {
                    returnDistance = 30;
                } else {
                    returnDistance = DroneManager.getInstance().getFcController().getReturnHeight();
                }
                if (DroneState.getInstance().isVisible()) {
                    imageRes = R.drawable.x8_img_ai_return_3;
                } else  {
                    imageRes = R.drawable.x8_img_ai_return_ft_3;
                }
            } else {
                returnDistance = height;
                if (DroneState.getInstance().isVisible()) {
                    imageRes = R.drawable.x8_img_ai_return_4;
                } else  {
                    imageRes = R.drawable.x8_img_ai_return_ft_4;
                }
            }
        }

        String message = String.format(formatPattern, DistanceFormatter.format(returnDistance, 1, true));

        messageText.setText(message);

        // Skips the bitmap reload when the drawable matches the one already shown, so repeated
        // refreshes with the same state only update the text.
        if (imageRes != 0 && imageRes != lastImageRes) {
            lastImageRes = imageRes;
            flagImage.setImageBitmap(BitmapCache.getBitmap(getContext(), lastImageRes));
        }
    }
}
