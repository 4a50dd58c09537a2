/*
 * Caches bitmaps decoded from resources in a static map keyed by the resource id as a string, each
 * held through a SoftReference so the garbage collector may reclaim it when memory runs low.
 * getBitmap decodes again through decodeAndCache, which overwrites the entry, whenever the id is
 * missing or its reference was cleared.
 */
package app.geo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private static Map<String, SoftReference<Bitmap>> cache = new HashMap();

    public static SoftReference<Bitmap> decodeAndCache(Context c, int id) {
        SoftReference<Bitmap> item = new SoftReference(BitmapFactory.decodeResource(c.getResources(), id));
        Map<String, SoftReference<Bitmap>> map = cache;
        map.put("" + id, item);
        return item;
    }

    public static Bitmap getBitmap(Context context, int id) {
        SoftReference<Bitmap> item = (SoftReference) cache.get("" + id);
        if (item == null) {
            return (Bitmap) decodeAndCache(context, id).get();
        }
        Bitmap ret = (Bitmap) item.get();
        if (ret == null) {
            return (Bitmap) decodeAndCache(context, id).get();
        }
        return ret;
    }
}
