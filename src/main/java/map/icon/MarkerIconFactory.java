/*
 * Turns drawable resources into AMap marker icons for the route and follow overlays. Apart from
 * the one-argument createIcon, which wraps the resource as it is, each public builder only chooses
 * compose's arguments: base drawable, optional action drawable, rotation angle, centre text and
 * label text. compose decodes the drawables through decode, sizes one bitmap for the square icon,
 * side room for the action and a label band, then draws in a fixed order and wraps the result.
 * Each call builds a new bitmap; nothing is cached.
 */
package map.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

import java.util.Locale;

/**
 * Builds the AMap marker icons of the follow and route overlays: the point's drawable, turned to
 * its heading, with its number on it and its altitude (and any action or point of interest) in a
 * label under it. A selected point gets a yellow ring.
 */
public class MarkerIconFactory {

    /**
     * Used for both the centre number and the label, and also sets the label band's height (26 +
     * 10 px).
     */
    private static final float TEXT_SIZE = 26f;

    public BitmapDescriptor createIcon(Context context, int resId) {
        return BitmapDescriptorFactory.fromResource(resId);
    }

    /** The follow point: its height label and, when above 0, its index. */
    public BitmapDescriptor createIcon(Context context, int resId, float height, int index) {
        // An index of 0 or below leaves the centre empty, e.g. height 12.34 and index 0 give only
        // the label "12.3m".
        return compose(context, resId, 0, 0, index > 0 ? String.valueOf(index) : null, altitude(height), false);
    }

    public BitmapDescriptor createAltitudeIcon(Context context, int resId, float altitude, int number) {
        return compose(context, resId, 0, 0, String.valueOf(number), altitude(altitude), false);
    }

    public BitmapDescriptor createNumberIcon(Context context, int resId, int number) {
        return compose(context, resId, 0, 0, String.valueOf(number), null, false);
    }

    public BitmapDescriptor createPointIcon(Context context, int resId, float altitude, int number, boolean selected, boolean last) {
        return compose(context, resId, 0, 0, String.valueOf(number), altitude(altitude), selected);
    }

    public BitmapDescriptor createInterestIcon(Context context, int resId, float altitude, int number, boolean selected, boolean executing) {
        return compose(context, resId, 0, 0, String.valueOf(number), altitude(altitude), selected);
    }

    public BitmapDescriptor createAngleIcon(Context context, int resId, float altitude, int number, float angle, boolean selected, boolean last) {
        return compose(context, resId, 0, angle, String.valueOf(number), altitude(altitude), selected);
    }

    /** A route point facing a point of interest: the label names that point after the altitude. */
    public BitmapDescriptor createInterestAngleIcon(Context context, int resId, float altitude, int number, int interestNumber, float angle, boolean selected, boolean last) {
        // The interest number follows the altitude, e.g. altitude 30 and interest point 2 give
        // "30.0m P2".
        return compose(context, resId, 0, angle, String.valueOf(number), altitude(altitude) + " P" + interestNumber, selected);
    }

    /** A route point with an action: actionRes (or -1 for none) is drawn beside the point. */
    public BitmapDescriptor createActionPointIcon(Context context, int actionRes, int resId, float altitude, int number, float angle, boolean selected, boolean last) {
        // An actionRes of -1 or 0 fails compose's > 0 test, so no action image is decoded and no
        // side room is reserved.
        return compose(context, resId, actionRes, angle, String.valueOf(number), altitude(altitude), selected);
    }

    public BitmapDescriptor createActionInterestIcon(Context context, int actionRes, int resId, float altitude, int number, int interestNumber, float angle, boolean selected, boolean last) {
        return compose(context, resId, actionRes, angle, String.valueOf(number), altitude(altitude) + " P" + interestNumber, selected);
    }

    /** The small arrow between two route points, turned along the segment. */
    public BitmapDescriptor createSegmentIcon(Context context, int resId, float angle, boolean selected) {
        // With both texts null there is no label band, so the bitmap is just the icon's square.
        return compose(context, resId, 0, angle, null, null, selected);
    }

    private static String altitude(float metres) {
        // Locale.US keeps a dot as the decimal separator in every device locale; one decimal, e.g.
        // 25.46 becomes "25.5m".
        return String.format(Locale.US, "%.1fm", metres);
    }

    private static Bitmap decode(Context context, int resId) {
        Bitmap bitmap = resId > 0 ? BitmapFactory.decodeResource(context.getResources(), resId) : null;
        if (bitmap == null) {
            // The fallback is a 48 px blue disc, so compose always has a bitmap to measure and
            // draw.
            bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFF2196F3);
            new Canvas(bitmap).drawCircle(24, 24, 22, paint);
        }
        return bitmap;
    }

    private static BitmapDescriptor compose(Context context, int resId, int actionRes, float angle, String centre, String label, boolean selected) {
        Bitmap icon = decode(context, resId);
        Bitmap action = actionRes > 0 ? decode(context, actionRes) : null;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(TEXT_SIZE);
        text.setTextAlign(Paint.Align.CENTER);
        // The extra 12 px pads the text 6 px on each side inside its rounded background.
        float labelWidth = label != null ? text.measureText(label) + 12 : 0;
        int side = Math.max(icon.getWidth(), icon.getHeight());
        int actionWidth = action != null ? action.getWidth() : 0;
        // Room for the action image is kept on both sides so the icon stays centred although the
        // action is drawn only on the right; e.g. side 48, action 32 and label 90 give max(112,
        // 90) = 112.
        int width = (int) Math.max(side + 2 * actionWidth, labelWidth);
        int height = side + (label != null ? (int) TEXT_SIZE + 10 : 0);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        float cx = width / 2f;
        // cy is the middle of the icon square, not of the whole bitmap, so the label band below
        // does not shift the icon.
        float cy = side / 2f;
        canvas.save();
        // Only the base drawable is rotated; restore comes before the action, ring and text so
        // those stay upright.
        canvas.rotate(angle, cx, cy);
        canvas.drawBitmap(icon, cx - icon.getWidth() / 2f, cy - icon.getHeight() / 2f, null);
        canvas.restore();
        if (action != null) {
            // The action starts at the icon square's right edge, vertically centred, filling the
            // right-hand room reserved above.
            canvas.drawBitmap(action, cx + side / 2f, cy - action.getHeight() / 2f, null);
        }
        if (selected) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(3);
            ring.setColor(0xFFFFC107);
            canvas.drawCircle(cx, cy, side / 2f - 2, ring);
        }
        if (centre != null) {
            text.setColor(Color.WHITE);
            text.setFakeBoldText(true);
            // ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on cy.
            canvas.drawText(centre, cx, cy - (text.ascent() + text.descent()) / 2, text);
        }
        if (label != null) {
            Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
            back.setColor(0xA0000000);
            // The background runs from 2 px below the icon square down to the bitmap's bottom
            // edge.
            canvas.drawRoundRect(new RectF(cx - labelWidth / 2, side + 2, cx + labelWidth / 2, height), 6, 6, back);
            text.setColor(Color.WHITE);
            text.setFakeBoldText(false);
            // The label's baseline sits 8 px above the bottom, inside the band.
            canvas.drawText(label, cx, height - 8, text);
        }
        return BitmapDescriptorFactory.fromBitmap(out);
    }
}
