/*
 * Turns marker layouts into map marker icons. Each view-based create method inflates a layout with
 * no parent and fills its text and icon, or passes its arguments to an X8MapPointMarkerViewGroup
 * setter. It then renders the view with captureViewBitmap and wraps the bitmap with
 * BitmapDescriptorFactory. captureViewBitmap measures the detached view at its natural size, lays
 * it out at the origin and draws it into an ARGB_8888 bitmap. createFromResource skips rendering
 * and wraps a drawable id directly.
 */
package app.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8MapPointMarkerViewGroup;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import app.map.MapMarkerBase;
import app.util.DistanceFormatter;

public class MapMarkerFactory extends MapMarkerBase {

    /**
     * 将View转为Bitmap,并代表marker渲染
     * @param view  传入的组件布局
     *
     */
    public static Bitmap captureViewBitmap(View view, Context mContext) {
        // A null view yields null, which the create methods pass straight to fromBitmap. A
        // detached view has zero size until measured, so the UNSPECIFIED specs let it take its
        // content size, and layout turns that into getWidth and getHeight for the bitmap.
        if (view == null) {
            return null;
        }
        // get measure
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // layout
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // create bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // convert view to bitmap
        Canvas canvas = new Canvas(bitmap);
        // Layout placed the view at 0,0 with its measured size, so drawing fills the bitmap
        // exactly.
        view.draw(canvas);
        return bitmap;
    }

    public BitmapDescriptor createHeightMarker(Context context, int resId, float pheight,int index) {
        // Inflated with a null root, so size limits come only from the unspecified measure in
        // captureViewBitmap.
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_custom_mark_view, null);
        TextView mTextViewFull = view.findViewById(R.id.point_heightValue);
        TextView pos_tv = view.findViewById(R.id.tv_pos);
        // Concatenating with an empty string converts the int to its decimal text, so 3 becomes
        // "3".
        pos_tv.setText(index+"");
        mTextViewFull.setText(DistanceFormatter.formatDistance(pheight,0,true));
        ImageView markerIcon = (ImageView) view.findViewById(R.id.markerIcon);
        // A resId of 0 keeps the layout's own icon background, since 0 is not a valid resource id.
        if (resId != 0) {
            markerIcon.setBackgroundResource(resId);
        }
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(view, context));
    }
    /**
     * The index is written into the point_heightValue text, and no height is shown.
     */
    public BitmapDescriptor createIndexMarker(Context context, int resId,int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_custom_mark_view2, null);
        TextView mTextViewFull = view.findViewById(R.id.point_heightValue);
        mTextViewFull.setText(index+"");
        ImageView markerIcon = (ImageView) view.findViewById(R.id.markerIcon);
        if (resId != 0) {
            markerIcon.setBackgroundResource(resId);
        }
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(view, context));
    }

    /**
     * Builds the descriptor from the drawable id alone, with no inflation or bitmap capture.
     */
    public BitmapDescriptor createFromResource(Context context, int resId) {
        return BitmapDescriptorFactory.fromResource(resId);
    }

    /**
     * Like createHeightMarker but uses the point layout and shows no index.
     */
    public BitmapDescriptor createPointHeightMarker(Context context,int resId,float pheight,int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_custom_mark_view_for_point, null);
        TextView mTextViewFull = view.findViewById(R.id.point_heightValue);
        mTextViewFull.setText(DistanceFormatter.formatDistance(pheight,0,true));
        ImageView markerIcon = (ImageView) view.findViewById(R.id.markerIcon);
        if (resId != 0) {
            markerIcon.setBackgroundResource(resId);
        }

        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(view, context));
    }

    /**
     * All marker content is set by setStandardInfo.
     */
    public BitmapDescriptor createPioMarker(Context context,int resId, float heights, int waypointsIndex, boolean isClick, boolean hasLeft) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_with_pio_view, null);
        X8MapPointMarkerViewGroup x8MapPointMarkerViewGroup = view.findViewById(R.id.myview);
        x8MapPointMarkerViewGroup.setStandardInfo(resId,heights,waypointsIndex,isClick,hasLeft);
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(view, context));
    }

    /**
     * Passes its arguments, including rotation, to setRotatedInfo on the no-pio layout.
     */
    public BitmapDescriptor createNoPioMarker(Context context, int type, float heights, int waypointsIndex, float rotation, boolean isClick, boolean hasLeft) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_no_pio_view, null);
        X8MapPointMarkerViewGroup x8MapPointMarkerViewGroup = view.findViewById(R.id.myview);
        x8MapPointMarkerViewGroup.setRotatedInfo(type,heights,waypointsIndex,rotation,isClick,hasLeft);
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(view, context));
    }
    /**
     * Same as createNoPioMarker with rotation fixed at 0.
     */
    public BitmapDescriptor createNoPioMarkerZero(Context context, int type, float heights, int waypointsIndex, boolean isClick, boolean has) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_no_pio_view, null);
        X8MapPointMarkerViewGroup x8MapPointMarkerViewGroup = view.findViewById(R.id.myview);
        x8MapPointMarkerViewGroup.setRotatedInfo(type,heights,waypointsIndex,0,isClick,has);
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(view, context));

    }
    /**
     * Uses the with-pio layout but the rotated setter, which also receives the waypoint count.
     */
    public BitmapDescriptor createPioMarkerFull(Context context,int type, float heights, int wayPointIndex, int wayPointCount,float rotation, boolean isClick, boolean hasLeft) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_with_pio_view, null);
        X8MapPointMarkerViewGroup x8MapPointMarkerViewGroup = view.findViewById(R.id.myview);
        x8MapPointMarkerViewGroup.setRotatedInfoWithCount(type,heights,wayPointIndex,wayPointCount,rotation,isClick,hasLeft);
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(view, context));
    }
    /**
     * Passes all icon, event, altitude, index, bearing and flag values to setIconInfo on the event
     * no-pio layout.
     */
    public BitmapDescriptor createEventNoPioMarker(Context context, int iconRes, int eventId, float alt, int idx, float bearing, boolean selected, boolean multi) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_event_no_pio_view, null);
        X8MapPointMarkerViewGroup viewGroup = rootView.findViewById(R.id.myview);
        viewGroup.setIconInfo(iconRes, eventId, alt, idx, bearing, selected, multi);
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(rootView, context));
    }

    /**
     * Like createEventNoPioMarker but uses the with-pio event layout and setExtendedInfo, which
     * also receives total.
     */
    public BitmapDescriptor createEventPioMarker(Context context, int iconRes, int eventId, float alt, int idx, int total, float bearing, boolean selected, boolean multi) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_event_with_pio_view, null);
        X8MapPointMarkerViewGroup viewGroup = rootView.findViewById(R.id.myview);
        viewGroup.setExtendedInfo(iconRes, eventId, alt, idx, total, bearing, selected, multi);
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(rootView, context));
    }

    public BitmapDescriptor createArrowMarker(Context context, int resId, float direction, boolean visible) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_arrow_view, null);
        ImageView markerIcon = (ImageView) view.findViewById(R.id.markerIcon);
        if (resId != 0) {
            markerIcon.setBackgroundResource(resId);
            // The rotation is applied only when a resource is set; with resId 0 the icon keeps the
            // layout's default angle.
            markerIcon.setRotation(direction);
        }
        if(!visible){
            // INVISIBLE still reserves the icon's space, so the bitmap keeps its size while the
            // icon is not drawn.
            markerIcon.setVisibility(View.INVISIBLE);
        }
        return BitmapDescriptorFactory.fromBitmap(captureViewBitmap(view, context));
    }

}
