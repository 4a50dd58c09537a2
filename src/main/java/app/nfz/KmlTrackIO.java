/*
 * Reads and writes a waypoint mission as a KML document, with one settings block and one Placemark
 * per waypoint. loadKml resets the shared pointInfo and latLngList fields. A one-thread executor
 * then runs KmlReadTask, which parses the file with SAXReader and walks the tree through
 * parseNode, and callers read the results afterwards through getPointInfo and getLatLngList.
 * saveKml builds a new document in KmlWriteTask from the values it is given and writes it
 * pretty-printed as UTF-8. Both public calls block until their task ends, and the element names
 * written match those the parser looks for, so a saved file loads back.
 */
package app.nfz;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class KmlTrackIO {
    /**
     * Set only when a PointInfo element is parsed; stays null after loadKml if the file has none,
     * and a later PointInfo replaces an earlier one.
     */
    private X8GalbeVanPointInfo pointInfo;
    /**
     * Filled by parseNode in document order, one entry per Placemark; loadKml must create it
     * before parsing, since parseNode adds to it with no null check.
     */
    private List<X8GalbeVanPointLatlngInfo> latLngList;

    /**
     * Handles this node if it is a Placemark or PointInfo, then recurses into every child, so both
     * are found at any depth. The Point children of a Placemark are visited again by the
     * recursion, but they match neither name and only pass their own children on.
     */
    private void parseNode(Element kmlNode) throws Exception {
        try {
            String nodeName = kmlNode.getName();
            if ("Placemark".equals(nodeName)) {

                Element point = null;
                Iterator<Element> deviceIterator = kmlNode.elementIterator("Point");
                // The values live outside the loop, so with several Point children a later one
                // overrides only the fields it carries. A Placemark with no Point still adds an
                // entry of zeros.
                int number = 0, totalNumber = 0, altitude = 0, gimbalPitch = 0, speed = 0, yawMode = 0,
                        gimbalMode = 0, trajectoryMode = 0, missionFinishAction = 0, rCLostAction = 0,
                        altitudePOI = 0, pointActionCmd = 0, roration = 0;
                float yaw = 0.0f;
                double longitude = 0.0f, latitude = 0.0f, longitudePOI = 0.0f, latitudePOI = 0.0f;
                while (deviceIterator.hasNext()) {
                    point = deviceIterator.next();
                    // elementText gives null when the child is missing, which keeps the default; a
                    // present child is read again trimmed, so surrounding whitespace is accepted
                    // but empty or non-numeric text throws NumberFormatException.
                    String value = point.elementText("number");
                    if (value != null) {

                        String number_ = point.elementTextTrim("number");
                        number = Integer.valueOf(number_);
                    }
                    value = point.elementText("totalnumber");
                    if (value != null) {

                        String number_ = point.elementTextTrim("totalnumber");
                        totalNumber = Integer.valueOf(number_);
                    }
                    value = point.elementText("longitude");
                    if (value != null) {

                        String longitude_ = point.elementTextTrim("longitude");
                        // Coordinates parse as double; Double.valueOf also accepts the exponent
                        // form that String.valueOf writes for small values, such as 1.0E-4.
                        longitude = Double.valueOf(longitude_);
                    }
                    value = point.elementText("latitude");
                    if (value != null) {

                        String latitude_ = point.elementTextTrim("latitude");
                        latitude = Double.valueOf(latitude_);
                    }
                    value = point.elementText("altitude");
                    if (value != null) {

                        String altitude_ = point.elementTextTrim("altitude");
                        // Altitude is read as a whole number, so text such as 12.5 fails to parse
                        // and aborts the load.
                        altitude = Integer.valueOf(altitude_);
                    }
                    value = point.elementText("yaw");
                    if (value != null) {

                        String yaw_ = point.elementTextTrim("yaw");
                        // Yaw is the only Point field read as a float.
                        yaw = Float.valueOf(yaw_);
                    }
                    value = point.elementText("gimbalPitch");
                    if (value != null) {

                        String gimbalPitch_ = point.elementTextTrim("gimbalPitch");
                        gimbalPitch = Integer.valueOf(gimbalPitch_);
                    }
                    value = point.elementText("speed");
                    if (value != null) {

                        String speed_ = point.elementTextTrim("speed");
                        speed = Integer.valueOf(speed_);
                    }
                    value = point.elementText("yawMode");
                    if (value != null) {

                        String yawMode_ = point.elementTextTrim("yawMode");
                        yawMode = Integer.valueOf(yawMode_);
                    }
                    value = point.elementText("gimbalMode");
                    if (value != null) {

                        String gimbalMode_ = point.elementTextTrim("gimbalMode");
                        gimbalMode = Integer.valueOf(gimbalMode_);
                    }
                    value = point.elementText("trajectoryMode");
                    if (value != null) {

                        String trajectoryMode_ = point.elementTextTrim("trajectoryMode");
                        trajectoryMode = Integer.valueOf(trajectoryMode_);
                    }
                    value = point.elementText("missionFinishAction");
                    if (value != null) {

                        String missionFinishAction_ = point.elementTextTrim("missionFinishAction");
                        missionFinishAction = Integer.valueOf(missionFinishAction_);
                    }
                    value = point.elementText("rCLostAction");
                    if (value != null) {

                        String rCLostAction_ = point.elementTextTrim("rCLostAction");
                        rCLostAction = Integer.valueOf(rCLostAction_);
                    }
                    value = point.elementText("longitudePOI");
                    if (value != null) {

                        String longitudePOI_ = point.elementTextTrim("longitudePOI");
                        longitudePOI = Double.valueOf(longitudePOI_);
                    }
                    value = point.elementText("latitudePOI");
                    if (value != null) {

                        String latitudePOI_ = point.elementTextTrim("latitudePOI");
                        latitudePOI = Double.valueOf(latitudePOI_);
                    }
                    value = point.elementText("altitudePOI");
                    if (value != null) {

                        String altitudePOI_ = point.elementTextTrim("altitudePOI");
                        altitudePOI = Integer.valueOf(altitudePOI_);
                    }
                    value = point.elementText("pointActionCmd");
                    if (value != null) {

                        String pointActionCmd_ = point.elementTextTrim("pointActionCmd");
                        pointActionCmd = Integer.valueOf(pointActionCmd_);
                    }
                    value = point.elementText("roration");
                    if (value != null) {

                        String roration_ = point.elementTextTrim("roration");
                        roration = Integer.valueOf(roration_);
                    }
                }

                X8GalbeVanPointLatlngInfo latLng = new X8GalbeVanPointLatlngInfo();
                latLng.setNumber(number);
                latLng.setTotalnumber(totalNumber);
                latLng.setLongitude(longitude);
                latLng.setLatitude(latitude);
                latLng.setAltitude(altitude);
                latLng.setYaw(yaw);
                latLng.setGimbalPitch(gimbalPitch);
                latLng.setSpeed(speed);
                latLng.setYawMode(yawMode);
                latLng.setGimbalMode(gimbalMode);
                latLng.setTrajectoryMode(trajectoryMode);
                latLng.setMissionFinishAction(missionFinishAction);
                latLng.setrCLostAction(rCLostAction);
                latLng.setLongitudePOI(longitudePOI);
                latLng.setLatitudePOI(latitudePOI);
                latLng.setAltitudePOI(altitudePOI);
                latLng.setPointActionCmd(pointActionCmd);
                latLng.setRoration(roration);

                // Appending here is what makes the list order follow the Placemark order in the
                // file.
                latLngList.add(latLng);


            } else if ("PointInfo".equals(kmlNode.getName())) {

                // These children are matched by name in one pass over all of them, and any unknown
                // name is ignored.
                Iterator<Element> pointInfoIterator = kmlNode.elements().iterator();
                int type = 0, speed = 0, saveFlag = 0, isCurve = 0, mapType = 0, runByMapOrVedio = 0, disconnectType = 0,
                        excuteEnd = 0, autoRecord = 0, breakpoint = 0;
                float distance = 0.0f;
                long time = 0;
                String name = "", locality = "";


                while (pointInfoIterator.hasNext()) {

                    Element pi1 = pointInfoIterator.next();
                    if ("time".equals(pi1.getName())) {

                        // getText is not trimmed, unlike the Point fields, so a value with
                        // surrounding whitespace fails Long.valueOf.
                        String time_ = pi1.getText();
                        time = Long.valueOf(time_);
                        continue;
                    } else if ("name".equals(pi1.getName())) {

                        // Name and locality keep their raw text, whitespace included, and are the
                        // only fields here that are not parsed.
                        name = pi1.getText();
                        continue;
                    } else if ("type".equals(pi1.getName())) {

                        String type_ = pi1.getText();
                        type = Integer.valueOf(type_);
                        continue;
                    } else if ("speed".equals(pi1.getName())) {

                        String speed_ = pi1.getText();
                        speed = Integer.valueOf(speed_);
                        continue;
                    } else if ("saveFlag".equals(pi1.getName())) {

                        String saveFlag_ = pi1.getText();
                        saveFlag = Integer.valueOf(saveFlag_);
                        continue;
                    } else if ("distance".equals(pi1.getName())) {

                        String distance_ = pi1.getText();
                        // Distance is the only float here, and time is a long, so times beyond the
                        // int range still load.
                        distance = Float.valueOf(distance_);
                        continue;
                    } else if ("isCurve".equals(pi1.getName())) {

                        String isCurve_ = pi1.getText();
                        isCurve = Integer.valueOf(isCurve_);
                        continue;
                    } else if ("mapType".equals(pi1.getName())) {

                        String mapType_ = pi1.getText();
                        mapType = Integer.valueOf(mapType_);
                        continue;
                    } else if ("runByMapOrVedio".equals(pi1.getName())) {

                        String runByMapOrVedio_ = pi1.getText();
                        runByMapOrVedio = Integer.valueOf(runByMapOrVedio_);
                        continue;
                    } else if ("disconnectType".equals(pi1.getName())) {

                        String disconnectType_ = pi1.getText();
                        disconnectType = Integer.valueOf(disconnectType_);
                        continue;
                    } else if ("excuteEnd".equals(pi1.getName())) {

                        String excuteEnd_ = pi1.getText();
                        excuteEnd = Integer.valueOf(excuteEnd_);
                        continue;
                    } else if ("autoRecord".equals(pi1.getName())) {

                        String autoRecord_ = pi1.getText();
                        autoRecord = Integer.valueOf(autoRecord_);
                        continue;
                    } else if ("locality".equals(pi1.getName())) {

                        locality = pi1.getText();
                        continue;
                    } else if ("breakpoint".equals(pi1.getName())) {

                        // Breakpoint is parsed as an int and stored back as its decimal string, so
                        // the text 07 becomes 7, and non-numeric text throws.
                        String breakpoint_ = pi1.getText();
                        breakpoint = Integer.valueOf(breakpoint_);
                        continue;
                    }

                }

                // A new object is made for each PointInfo met, so the last one in the file wins;
                // fields absent from it keep the defaults above, 0 or an empty string.
                pointInfo = new X8GalbeVanPointInfo();
                pointInfo.setTime(time);
                pointInfo.setName(name);
                pointInfo.setType(type);
                pointInfo.setSpeed(speed);
                pointInfo.setSaveFlag(saveFlag);
                pointInfo.setDistance(distance);
                pointInfo.setIsCurve(isCurve);
                pointInfo.setMapType(mapType);
                pointInfo.setRunByMapOrVedio(runByMapOrVedio);
                pointInfo.setDisconnectType(disconnectType);
                pointInfo.setExcuteEnd(excuteEnd);
                pointInfo.setAutoRecord(autoRecord);
                pointInfo.setLocality(locality);
                pointInfo.setBreakpoint(String.valueOf(breakpoint));

            }
        } catch (Exception e) {
            // A parse failure in this node is printed and rethrown wrapped. The child recursion
            // sits outside the try, so a child's already wrapped exception passes through
            // unchanged, and entries appended before the failure stay in latLngList.
            e.printStackTrace();
            throw new Exception(e);
        }

        for (Iterator<Element> iterator = kmlNode.elementIterator(); iterator.hasNext(); ) {
            Element node = iterator.next();
            parseNode(node);
        }
    }

    private void parseStream(InputStream inputStream)
            throws Exception {
        // read builds the whole tree before any node is handled, so malformed XML fails before
        // anything is added to the fields.
        Element kml = (new SAXReader()).read(inputStream).getRootElement();
        parseNode(kml);
    }

    /** dom4j takes no null text; a field not set is written as an empty element. */
    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Builds the whole document in memory from the references it is given; its latLngList field
     * shadows the outer one, so saving never touches what loadKml filled.
     */
    private class KmlWriteTask implements Callable<String> {
        private String layerName;
        private String dirPath;
        private X8GalbeVanPointInfo info;
        private List<X8GalbeVanPointLatlngInfo> latLngList;

        KmlWriteTask(String dirpath, String name, X8GalbeVanPointInfo info, List<X8GalbeVanPointLatlngInfo> latLngList) {
            layerName = name;
            this.dirPath = dirpath;
            this.info = info;
            this.latLngList = latLngList;
        }

        @Override
        public String call() throws Exception {
            String kmlNamespace = "http://www.opengis.net/kml/2.2";
            String gxNamespace = "http://www.google.com/kml/ext/2.2";
            String xsdNamespace = "http://www.w3.org/2001/XMLSchema-instance";
            String schemaLocation = "http://www.opengis.net/kml/2.2 http://schemas.opengis.net/kml/2.2.0/ogckml22.xsd" +
                    " http://www.google.com/kml/ext/2.2 http://code.google.com/apis/kml/schema/kml22gx.xsd";

            Element kmlNode = DocumentHelper.createElement("kml");
            Document doc = DocumentHelper.createDocument(kmlNode);
            // The namespaces and schema location are written as attributes of the root element;
            // parseNode reads no attributes, so loading ignores them.
            kmlNode.addAttribute("xmlns", kmlNamespace).addAttribute("xmlns:gx", gxNamespace).addAttribute("xmlns:xsi", xsdNamespace).addAttribute("xsi:schemaLocation", schemaLocation);

            org.dom4j.Branch documentNode = kmlNode.addElement("Document");
            String docNodeName = "name";

            // The name argument is both the file name and the text of both name elements, so any
            // extension the caller includes shows up in the layer name too.
            documentNode.addElement(docNodeName).addText(layerName);
            documentNode.addElement("Snippet").addText("");

            Element folderNode = documentNode.addElement("Folder");
            folderNode.addAttribute("id", "FeatureLayer0");
            folderNode.addElement(docNodeName).addText(layerName);
            folderNode.addElement("Snippet").addText("");

            // The settings block goes into the Folder ahead of the Placemarks, each number written
            // as decimal text through String.valueOf.
            org.dom4j.Branch PointInfo = folderNode.addElement("PointInfo");

            PointInfo.addElement("time").addText(String.valueOf(info.getTime()));
            PointInfo.addElement("name").addText(orEmpty(info.getName()));
            PointInfo.addElement("type").addText(String.valueOf(info.getType()));
            PointInfo.addElement("speed").addText(String.valueOf(info.getSpeed()));
            PointInfo.addElement("saveFlag").addText(String.valueOf(info.getSaveFlag()));
            PointInfo.addElement("distance").addText(String.valueOf(info.getDistance()));
            PointInfo.addElement("isCurve").addText(String.valueOf(info.getIsCurve()));
            PointInfo.addElement("mapType").addText(String.valueOf(info.getMapType()));
            PointInfo.addElement("runByMapOrVedio").addText(String.valueOf(info.getRunByMapOrVedio()));
            PointInfo.addElement("disconnectType").addText(String.valueOf(info.getDisconnectType()));
            PointInfo.addElement("excuteEnd").addText(String.valueOf(info.getExcuteEnd()));
            PointInfo.addElement("autoRecord").addText(String.valueOf(info.getAutoRecord()));
            PointInfo.addElement("locality").addText(orEmpty(info.getLocality()));
            PointInfo.addElement("breakpoint").addText(orEmpty(info.getBreakpoint()));

            // Each list entry becomes one Placemark with one Point, in list order, so a later load
            // returns the entries in the same order; an empty list writes the settings block
            // alone.
            for (int i = 0; i < latLngList.size(); i++) {

                org.dom4j.Branch placemarkNode = folderNode.addElement("Placemark");
                placemarkNode.addElement("Snippet").addText("");
                // styleUrl points at the Style element with id IconStyle00, which is added to
                // Document after the Folder, so every Placemark shares that one style.
                placemarkNode.addElement("styleUrl").addText("#IconStyle00");

                org.dom4j.Branch pointNode = placemarkNode.addElement("Point");
                // altitudeMode is written, but parseNode never reads it.
                pointNode.addElement("altitudeMode").addText("clampToGround");

                pointNode.addElement("number").addText(String.valueOf(latLngList.get(i).getNumber()));
                pointNode.addElement("totalnumber").addText(String.valueOf(latLngList.get(i).getTotalnumber()));
                pointNode.addElement("longitude").addText(String.valueOf(latLngList.get(i).getLongitude()));
                pointNode.addElement("latitude").addText(String.valueOf(latLngList.get(i).getLatitude()));
                pointNode.addElement("altitude").addText(String.valueOf(latLngList.get(i).getAltitude()));
                pointNode.addElement("yaw").addText(String.valueOf(latLngList.get(i).getYaw()));
                pointNode.addElement("gimbalPitch").addText(String.valueOf(latLngList.get(i).getGimbalPitch()));
                pointNode.addElement("speed").addText(String.valueOf(latLngList.get(i).getSpeed()));
                pointNode.addElement("yawMode").addText(String.valueOf(latLngList.get(i).getYawMode()));
                pointNode.addElement("gimbalMode").addText(String.valueOf(latLngList.get(i).getGimbalMode()));
                pointNode.addElement("trajectoryMode").addText(String.valueOf(latLngList.get(i).getTrajectoryMode()));
                pointNode.addElement("missionFinishAction").addText(String.valueOf(latLngList.get(i).getMissionFinishAction()));
                pointNode.addElement("rCLostAction").addText(String.valueOf(latLngList.get(i).getrCLostAction()));
                pointNode.addElement("longitudePOI").addText(String.valueOf(latLngList.get(i).getLongitudePOI()));
                pointNode.addElement("latitudePOI").addText(String.valueOf(latLngList.get(i).getLatitudePOI()));
                pointNode.addElement("altitudePOI").addText(String.valueOf(latLngList.get(i).getAltitudePOI()));
                pointNode.addElement("pointActionCmd").addText(String.valueOf(latLngList.get(i).getPointActionCmd()));
                pointNode.addElement("roration").addText(String.valueOf(latLngList.get(i).getRoration()));

            }
            Element styleNode = documentNode.addElement("Style");
            styleNode.addAttribute("id", "IconStyle00");

            //<IconStyle>
            org.dom4j.Branch iconStyleNode = styleNode.addElement("IconStyle");
            iconStyleNode.addElement("Icon").addElement("href").addText("layer0_symbol.png");
            iconStyleNode.addElement("scale").addText("0.250000");

            //<LabelStyle>
            org.dom4j.Branch labelStyleNode = styleNode.addElement("LabelStyle");
            labelStyleNode.addElement("color").addText("00000000");
            labelStyleNode.addElement("scale").addText("0.000000");

            //<PolyStyle>
            org.dom4j.Branch polyStyleNode = styleNode.addElement("PolyStyle");
            polyStyleNode.addElement("color").addText("ff000000");
            polyStyleNode.addElement("outline").addText("0");

            // Pretty printing with an explicit encoding makes both the XML declaration and the
            // written bytes UTF-8.
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");

            // The target is dirPath, a separator, then name; FileOutputStream overwrites any
            // existing file there.
            File savePath = new File(dirPath + File.separator + layerName);
            // The export folder is made by nothing else.
            savePath.getParentFile().mkdirs();

            FileOutputStream fos = new FileOutputStream(savePath);
            try {
                // Closing the writer flushes it, and the finally closes the stream even when
                // writing throws.
                XMLWriter writer = new XMLWriter(fos, format);

                writer.write(doc);
                writer.close();
            } finally {
                fos.close();
            }

            // The result is always null; callers only wait on the Future to learn that the task
            // completed or failed.
            return null;
        }
    }

    public void saveKml(String dirpath, String name, X8GalbeVanPointInfo info, List<X8GalbeVanPointLatlngInfo> latLngList)
            throws ExecutionException, InterruptedException {
        // A new one-thread pool is made per call. shutdown still lets the submitted task run, and
        // get blocks the caller and rethrows any task failure as ExecutionException.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        KmlWriteTask task = new KmlWriteTask(dirpath, name, info, latLngList);
        Future<String> future = executor.submit(task);
        executor.shutdown();
        future.get();
    }

    private class KmlReadTask implements Callable<String> {

        private String filePath;

        KmlReadTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public String call() throws Exception {

            File kmlFile = new File(filePath);
            // The stream is closed in finally whether or not parsing throws; a missing file fails
            // here with FileNotFoundException before anything is parsed.
            FileInputStream fis = new FileInputStream(kmlFile);
            try {
                parseStream(fis);
            } finally {
                fis.close();
            }

            return null;
        }

    }

    /**
     * Parse failures reach the caller as ExecutionException from future.get.
     */
    public void loadKml(String path) throws Exception {
        // Clearing the old list also empties any reference a caller got earlier from
        // getLatLngList, so results of two loads never mix.
        if (latLngList != null) {
            latLngList.clear();
            latLngList = null;
        }
        latLngList = new ArrayList<>();
        pointInfo = null;

        ExecutorService executor = Executors.newFixedThreadPool(1);
        KmlReadTask task = new KmlReadTask(path);
        Future<String> future = executor.submit(task);
        executor.shutdown();
        future.get();
    }

    /**
     * Null before any load, and after a load that met no PointInfo element.
     */
    public X8GalbeVanPointInfo getPointInfo() {
        return pointInfo;
    }

    /**
     * Returns the live list, not a copy; it is null before the first load and is cleared by the
     * next one.
     */
    public List<X8GalbeVanPointLatlngInfo> getLatLngList() {
        return latLngList;
    }
}
