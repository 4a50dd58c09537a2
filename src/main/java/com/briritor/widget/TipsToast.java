/*
 * Shows toasts whose content is either a styled TextView or a view the caller supplies. Toasts
 * made through popup are kept one at a time through a static instance. popup builds the text view,
 * cancels the previous instance, then creates a new one through Builder and shows it. Builder
 * stores each option as a nullable box. build returns null when the context is missing or the
 * duration is not one of the two constants. The constructor applies only the options that were
 * set.
 */
package com.briritor.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntDef;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DensityUtils;

import com.briritor.sdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TipsToast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private final Toast toast;

    private static final Logger LOG = LoggerFactory.getLogger(TipsToast.class);

    private static TextView generateTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setBackground(context.getDrawable(R.drawable.x8_img_tost_bg));
        textView.setTextColor(Color.parseColor("#FFFFFFFF"));
        textView.setTextSize(12);
        // Sets 8dp of padding on every side, converted to pixels for the current screen density.
        textView.setPadding(DensityUtils.dp2px(context,8), DensityUtils.dp2px(context, 8),DensityUtils.dp2px(context, 8),  DensityUtils.dp2px(context, 8));
        return textView;
    }

    // 单例
    private static TipsToast instance;

    public static TipsToast popup(Context context, int stringId, @Duration int duration) {
        TextView textView = generateTextView(context);
        textView.setText(stringId);

        return popup(context, textView, duration);
    }

    public static TipsToast popup(Context context, String text, @Duration int duration) {
        TextView textView = generateTextView(context);
        textView.setText(text);
        return popup(context, textView, duration);
    }

    public static TipsToast popup(Context context, View view, @Duration int duration) {
        // Cancelling before replacing keeps an earlier popup toast from staying on screen next to
        // the new one.
        if (instance != null) {
            instance.cancel();
            instance = null;
        }

        instance = TipsToast.newBuilder()
                .context(context)
                .duration(duration)
                .view(view)
                .build();

        // build returns null for a missing context or a bad duration, so popup can return null
        // without showing anything.
        if (instance != null) {
            instance.show();
        }

        return instance;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private TipsToast(Builder builder) {
        toast = new Toast(builder.context);

        if (builder.duration != null) {
            toast.setDuration(builder.duration);
        }

        if (builder.gravity != null) {
            int xOffset = (builder.xOffset == null) ? 0 : builder.xOffset;
            int yOffset = (builder.yOffset == null) ? 0 : builder.yOffset;
            toast.setGravity(builder.gravity, xOffset, yOffset);
        }

        if (builder.horizontalMargin != null || builder.verticalMargin != null) {
            float horizontalMargin = (builder.horizontalMargin == null) ? 0 : builder.horizontalMargin;
            float verticalMargin = (builder.verticalMargin == null) ? 0 : builder.verticalMargin;
            toast.setMargin(horizontalMargin, verticalMargin);
        }

        // A given view takes priority over text. Otherwise a text string wins over a resource id,
        // and an id of 0 counts as unset. With neither, no view is set on the toast.
        if (builder.view == null) {
            String text = null;

            if (builder.text != null) {
                text = builder.text;
            } else if(builder.resId != null && builder.resId != 0) {
                text = builder.context.getString(builder.resId);
            }

            if (text != null) {
                TextView textView = generateTextView(builder.context);
                textView.setText(text);
                toast.setView(textView);
            }
        } else {
            toast.setView(builder.view);
        }
    }

    public void show() {
        // Any exception from show is logged at debug level and swallowed, so a failed toast does
        // not reach the caller.
        try {
            toast.show();
        } catch (Exception e) {
            LOG.debug("Toast show exception", e);
        }
    }

    public void cancel() {
        toast.cancel();
    }

    /**
     * The IntDef lets lint flag arguments other than the two constants. With SOURCE retention it
     * has no effect at runtime, which is why build checks the value again.
     */
    @IntDef({LENGTH_SHORT, LENGTH_LONG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {}

    public static final class Builder {

        private Context context;
        private Integer duration;
        private Integer gravity;
        private Integer xOffset;
        private Integer yOffset;
        private Float horizontalMargin;
        private Float verticalMargin;
        private View view;
        private Integer resId;
        private String text;

        private Builder() {

        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder duration(@Duration int duration) {
            this.duration = duration;
            return this;
        }

        public Builder gravity(int gravity, int xOffset, int yOffset) {
            this.gravity = gravity;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        public Builder margin(float horizontalMargin, float verticalMargin) {
            this.horizontalMargin = horizontalMargin;
            this.verticalMargin = verticalMargin;
            return this;
        }

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder text(int resId) {
            this.resId = resId;
            return this;
        }

        public TipsToast build() {
            if (context == null) {
                LOG.debug("context == null");
                return null;
            }

            // Duration must be exactly 0 or 1, which match Toast's short and long values. For
            // example, 2 or an unset duration is logged and build returns null.
            if (duration == null || duration != LENGTH_SHORT && LENGTH_LONG != duration) {
                LOG.debug("duration value error, duration = {}", duration);
                return null;
            }

            return new TipsToast(this);
        }

    }
}
