// Stand-in for the Google Maps SDK (a renderer that cannot run here): plain objects the stand-in map keeps and draws.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class Marker {
    private final List<Object> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private String title;
    private String snippet;
    private boolean draggable;
    private boolean visible;
    private boolean flat;
    private float rotation;
    private float zIndex;
    private float alpha;
    private Object tag;
    private boolean infoWindowShown;

    /** Made by the stand-in map, which keeps it in owner until remove(). */
    public Marker(MarkerOptions o, List<Object> owner) {
        this.owner = owner;
        position = o.position;
        icon = o.icon;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        title = o.title;
        snippet = o.snippet;
        draggable = o.draggable;
        visible = o.visible;
        flat = o.flat;
        rotation = o.rotation;
        zIndex = o.zIndex;
        alpha = o.alpha;
    }

    public void remove() {
        owner.remove(this);
    }

    public String getId() {
        return "m" + System.identityHashCode(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * This only sets a flag and nothing is drawn, whereas the SDK opens the marker's info window
     * showing its title and snippet.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The screen box the marker's image covers; the stand-in map hit-tests taps with it. */
    public RectF bounds(Projection projection, Context context) {
        Point p = projection.toScreenLocation(position);
        Bitmap b = icon != null ? icon.getBitmap(context) : null;
        float w = b != null ? b.getWidth() : 24f;
        float h = b != null ? b.getHeight() : 24f;
        float left = p.x - anchorU * w;
        float top = p.y - anchorV * h;
        return new RectF(left, top, left + w, top + h);
    }

    public void draw(Canvas canvas, Projection projection, Context context) {
        if (!visible || position == null) {
            return;
        }
        RectF r = bounds(projection, context);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha((int) (alpha * 255));
        canvas.save();
        // Every marker turns about its anchor in screen space, ignoring the flat flag and camera
        // bearing, whereas the SDK keeps a flat marker's rotation relative to north.
        canvas.rotate(rotation, r.left + anchorU * r.width(), r.top + anchorV * r.height());
        Bitmap b = icon != null ? icon.getBitmap(context) : null;
        if (b != null) {
            canvas.drawBitmap(b, null, r, paint);
        } else {
            // With no icon, a 24-pixel red disc stands in for the SDK's default marker pin.
            paint.setColor(0xFFE53935);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
        }
        canvas.restore();
    }
}
