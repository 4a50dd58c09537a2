/*
 * Round-trip tests for KmlTrackIO. saveKml takes a directory and a file name, and loadKml takes
 * the full path. The first test writes a route's info and two points and checks that every field
 * reads back unchanged. The second test reuses one reader on two files, the second of them
 * hand-written with no route info. It shows that loading a file replaces the earlier info with
 * null instead of keeping it.
 */
package app.nfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KmlTrackIOTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so both tests can
     * reuse the name fimi7.kml.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void writtenKmlReadsBackToTheSamePoints() throws Exception {
        X8GalbeVanPointInfo info = new X8GalbeVanPointInfo();
        info.setName("lake");
        info.setType(2);
        info.setDistance(12.5f);
        info.setLocality("");
        info.setBreakpoint("3");
        List<X8GalbeVanPointLatlngInfo> points = new ArrayList<>();
        // Number, coordinates, altitude and roration all depend on i, so points read back in the
        // wrong order fail the loop below.
        for (int i = 0; i < 2; i++) {
            X8GalbeVanPointLatlngInfo point = new X8GalbeVanPointLatlngInfo();
            point.setNumber(i);
            point.setTotalnumber(2);
            point.setLongitude(113.9 + i);
            point.setLatitude(22.5 + i);
            point.setAltitude(40 + i);
            point.setYaw(90.5f);
            point.setrCLostAction(1);
            point.setLatitudePOI(22.6);
            point.setRoration(i + 3);
            points.add(point);
        }

        new KmlTrackIO().saveKml(dir.getRoot().getPath(), "fimi7.kml", info, points);
        KmlTrackIO reader = new KmlTrackIO();
        reader.loadKml(new File(dir.getRoot(), "fimi7.kml").getPath());

        assertEquals("lake", reader.getPointInfo().getName());
        assertEquals(2, reader.getPointInfo().getType());
        assertEquals(12.5f, reader.getPointInfo().getDistance(), 0);
        assertEquals("3", reader.getPointInfo().getBreakpoint());
        List<X8GalbeVanPointLatlngInfo> read = reader.getLatLngList();
        assertEquals(2, read.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(i, read.get(i).getNumber());
            assertEquals(2, read.get(i).getTotalnumber());
            assertEquals(113.9 + i, read.get(i).getLongitude(), 0);
            assertEquals(22.5 + i, read.get(i).getLatitude(), 0);
            // Compared without a delta, because the altitude is compared as an integer here: 40
            // and 41.
            assertEquals(40 + i, read.get(i).getAltitude());
            assertEquals(90.5f, read.get(i).getYaw(), 0);
            assertEquals(1, read.get(i).getrCLostAction());
            assertEquals(22.6, read.get(i).getLatitudePOI(), 0);
            assertEquals(i + 3, read.get(i).getRoration());
        }
    }

    @Test
    public void aKmlWithoutPointInfoDoesNotTakeTheLastFilesInfo() throws Exception {
        X8GalbeVanPointInfo info = new X8GalbeVanPointInfo();
        info.setName("lake");
        info.setLocality("");
        info.setBreakpoint("0");
        // The same reader is used for both files, so any info left over from the first load would
        // show up in the second check.
        KmlTrackIO reader = new KmlTrackIO();
        reader.saveKml(dir.getRoot().getPath(), "fimi7.kml", info, new ArrayList<X8GalbeVanPointLatlngInfo>());
        reader.loadKml(new File(dir.getRoot(), "fimi7.kml").getPath());
        assertEquals("lake", reader.getPointInfo().getName());

        File plain = new File(dir.getRoot(), "plain.kml");
        // Only number, longitude and latitude inside a single Placemark Point. The file has no
        // route-info elements.
        Files.write(plain.toPath(), ("<kml><Document><Placemark><Point><number>0</number>"
                + "<longitude>113.9</longitude><latitude>22.5</latitude></Point></Placemark></Document></kml>").getBytes());
        reader.loadKml(plain.getPath());

        // Null shows that loadKml cleared the info that the first file had set.
        assertNull(reader.getPointInfo());
        // The single Point is still read even though the route info is missing.
        assertEquals(1, reader.getLatLngList().size());
    }
}
