/*
 * Draws a zone made of a 200 m core and a ring out to 600 m with GoogleShapeLayer on a map centred
 * on it at zoom 14. It then checks pixels of a snapshot rendered with native graphics.
 */
package map.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleShapeLayerTest {

    @Test
    public void holedCircleZoneFillsTheNoFlyCoreAndTheHeightLimitedRingOnly() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleMap[] map = new GoogleMap[1];
        new MapView(context).getMapAsync(m -> map[0] = m);
        // Idling delivers the map from getMapAsync; the snapshot below needs the same idle to
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
        LatLng airport = new LatLng(22.6, 113.8);
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(airport, 14f));

        new GoogleShapeLayer(map[0]).addHoledCircle(airport, 200, 600, false);
        Bitmap[] shot = new Bitmap[1];
        map[0].snapshot(b -> shot[0] = b);
        shadowOf(Looper.getMainLooper()).idle();

        int cx = shot[0].getWidth() / 2;
        int cy = shot[0].getHeight() / 2;
        // at zoom 14 and this latitude one pixel is about 8.8 m: core to 23 px, ring to 68 px
        int core = shot[0].getPixel(cx, cy);
        // 45 px is about 396 m from the centre, between the core's 200 m and the ring's 600 m, so
        // it must differ from both the background and the core.
        int ring = shot[0].getPixel(cx + 45, cy);
        // 100 px is about 880 m out, past the ring, so it must match the corner pixel taken as
        // background.
        int outside = shot[0].getPixel(cx + 100, cy);
        int background = shot[0].getPixel(2, 2);
        assertEquals(background, outside);
        assertNotEquals(background, ring);
        assertNotEquals(ring, core);
    }
}
