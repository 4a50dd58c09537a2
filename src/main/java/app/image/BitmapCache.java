/*
 * Caches decoded drawable resources in a static map keyed by the resource id as text. Entries are
 * held through soft references, so the garbage collector may drop them under memory pressure.
 * getBitmap reuses a live entry and decodes the resource again when the key is absent or its
 * bitmap was cleared.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

	private static Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	public static SoftReference<Bitmap> loadAndCache(Context context, int resourceId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		SoftReference<Bitmap> bmpReference = new SoftReference<Bitmap>(bitmap);
		cache.put("" + resourceId, bmpReference);
		return bmpReference;
	}
	
	public static Bitmap getBitmap(Context context, int resourceId) {
		SoftReference<Bitmap> reference = cache.get("" + resourceId);
		if (reference == null) {
			return loadAndCache(context, resourceId).get();
		} else {
			Bitmap bitmap = reference.get();
			if (bitmap == null) {
				return loadAndCache(context, resourceId).get();
			}
			return bitmap;
		}
	}
}
