/*
 * Converts between a KML file and one X8GalbeVanPointInfo plus an ordered list of
 * X8GalbeVanPointLatlngInfo entries, using dom4j. loadKml resets the two fields, then runs
 * KmlReadTask on a one-thread executor; that task opens the file and walks the element tree
 * recursively through parseNode, which fills the fields. saveKml passes its arguments to
 * KmlWriteTask, which builds the whole document in memory and then writes it. Both public methods
 * block on the task's future, so the work is finished when they return. The child tag names
 * KmlWriteTask writes are the same ones parseNode matches, so a saved file can be loaded back.
 */
package app.dynamic;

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

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * kml思路：
 * 1、映射entity实体
 * 2、解析kml：遍历解析k/v
 * 3、生成kml
 */
public class LinePointKml {

    /**
     * Filled by parseNode with one entry per Placemark, in document order; null until the first
     * loadKml, then replaced by a fresh list on each load.
     */
    private List<X8GalbeVanPointLatlngInfo> pointList;
    /**
     * Set from the last PointInfo element met during parsing; stays null after a load if the file
     * has none.
     */
    private X8GalbeVanPointInfo pointInfo;

    /**
     * Handles one element, then recurses into every child, so Placemark and PointInfo are found at
     * any depth. On a Placemark it appends exactly one entry to pointList; on a PointInfo it
     * replaces the pointInfo field. Other elements are only descended into. Unknown child tags are
     * ignored, and any field whose tag is missing keeps its default of 0 or "".
     */
    private void parseNode(Element element) throws Exception {
        try {
            // A Placemark with no Point child still adds an entry, with every field zero.
            if ("Placemark".equals(element.getName())) {
                Iterator<Element> points = element.elementIterator("Point");
                // The defaults are declared outside the Point loop, so if a Placemark holds
                // several Points, later values overwrite earlier ones and one merged entry
                // results.
                int number = 0;
                int totalnumber = 0;
                double longitude = 0;
                double latitude = 0;
                int altitude = 0;
                float yaw = 0;
                int gimbalPitch = 0;
                int speed = 0;
                int yawMode = 0;
                int gimbalMode = 0;
                int trajectoryMode = 0;
                int missionFinishAction = 0;
                int rCLostAction = 0;
                double longitudePOI = 0;
                double latitudePOI = 0;
                int altitudePOI = 0;
                int pointActionCmd = 0;
                int roration = 0;
                // Example: <Point><number>3</number><longitude> 114.5 </longitude></Point> gives
                // number 3 and longitude 114.5, because elementTextTrim strips the spaces; every
                // other field stays 0.
                while (points.hasNext()) {
                    Element child = points.next();
                    Iterator<Element> i = child.elementIterator();
                    while (i.hasNext()) {
                    // Only the tag name is taken from the iterated child; the value is then
                    // fetched by name, so if a tag repeats inside one Point, the first one's text
                    // is read each time.
                    String index = i.next().getName();
                    if ("number".equals(index)) {
                        // Text that is not a valid integer makes Integer.valueOf throw
                        // NumberFormatException, which the catch below wraps and rethrows, ending
                        // the whole load.
                        number = Integer.valueOf(child.elementTextTrim("number"));
                    } else if ("totalnumber".equals(index)) {
                        totalnumber = Integer.valueOf(child.elementTextTrim("totalnumber"));
                    } else if ("longitude".equals(index)) {
                        longitude = Double.valueOf(child.elementTextTrim("longitude"));
                    } else if ("latitude".equals(index)) {
                        latitude = Double.valueOf(child.elementTextTrim("latitude"));
                    } else if ("altitude".equals(index)) {
                        altitude = Integer.valueOf(child.elementTextTrim("altitude"));
                    } else if ("yaw".equals(index)) {
                        yaw = Float.valueOf(child.elementTextTrim("yaw"));
                    } else if ("gimbalPitch".equals(index)) {
                        gimbalPitch = Integer.valueOf(child.elementTextTrim("gimbalPitch"));
                    } else if ("speed".equals(index)) {
                        speed = Integer.valueOf(child.elementTextTrim("speed"));
                    } else if ("yawMode".equals(index)) {
                        yawMode = Integer.valueOf(child.elementTextTrim("yawMode"));
                    } else if ("gimbalMode".equals(index)) {
                        gimbalMode = Integer.valueOf(child.elementTextTrim("gimbalMode"));
                    } else if ("trajectoryMode".equals(index)) {
                        trajectoryMode = Integer.valueOf(child.elementTextTrim("trajectoryMode"));
                    } else if ("missionFinishAction".equals(index)) {
                        missionFinishAction = Integer.valueOf(child.elementTextTrim("missionFinishAction"));
                    } else if ("rCLostAction".equals(index)) {
                        rCLostAction = Integer.valueOf(child.elementTextTrim("rCLostAction"));
                    } else if ("longitudePOI".equals(index)) {
                        longitudePOI = Double.valueOf(child.elementTextTrim("longitudePOI"));
                    } else if ("latitudePOI".equals(index)) {
                        latitudePOI = Double.valueOf(child.elementTextTrim("latitudePOI"));
                    } else if ("altitudePOI".equals(index)) {
                        altitudePOI = Integer.valueOf(child.elementTextTrim("altitudePOI"));
                    } else if ("pointActionCmd".equals(index)) {
                        pointActionCmd = Integer.valueOf(child.elementTextTrim("pointActionCmd"));
                    } else if ("roration".equals(index)) {
                        roration = Integer.valueOf(child.elementTextTrim("roration"));
                    }
                    }
                }
                X8GalbeVanPointLatlngInfo linePointLatlngInfo = new X8GalbeVanPointLatlngInfo();
                linePointLatlngInfo.setNumber(number);
                linePointLatlngInfo.setTotalnumber(totalnumber);
                linePointLatlngInfo.setLongitude(longitude);
                linePointLatlngInfo.setLatitude(latitude);
                linePointLatlngInfo.setAltitude(altitude);
                linePointLatlngInfo.setYaw(yaw);
                linePointLatlngInfo.setGimbalPitch(gimbalPitch);
                linePointLatlngInfo.setSpeed(speed);
                linePointLatlngInfo.setYawMode(yawMode);
                linePointLatlngInfo.setGimbalMode(gimbalMode);
                linePointLatlngInfo.setTrajectoryMode(trajectoryMode);
                linePointLatlngInfo.setMissionFinishAction(missionFinishAction);
                linePointLatlngInfo.setrCLostAction(rCLostAction);
                linePointLatlngInfo.setLongitudePOI(longitudePOI);
                linePointLatlngInfo.setLatitudePOI(latitudePOI);
                linePointLatlngInfo.setAltitudePOI(altitudePOI);
                linePointLatlngInfo.setPointActionCmd(pointActionCmd);
                linePointLatlngInfo.setRoration(roration);
                // pointList must already be non-null here; loadKml creates it before the read task
                // starts.
                pointList.add(linePointLatlngInfo);
            } else if ("PointInfo".equals(element.getName())) {
                // Children are read in document order; if a tag repeats, the last occurrence wins.
                Iterator<Element> i = element.elements().iterator();
                long time = 0;
                String name = "";
                int type = 0;
                int speed = 0;
                int saveFlag = 0;
                float distance = 0;
                int isCurve = 0;
                int mapType = 0;
                int runByMapOrVedio = 0;
                int disconnectType = 0;
                int excuteEnd = 0;
                int autoRecord = 0;
                String locality = "";
                // Parsed as an int but stored as a String, so a round trip works only while
                // breakpoint holds integer text.
                int breakpoint = 0;
                while (i.hasNext()) {
                    Element child = i.next();
                    if ("time".equals(child.getName())) {
                        // Unlike the Placemark fields, this text is not trimmed, so each numeric
                        // value must be exactly the digits with no surrounding whitespace, or
                        // valueOf throws.
                        time = Long.valueOf(child.getText());
                    } else if ("name".equals(child.getName())) {
                        name = child.getText();
                    } else if ("type".equals(child.getName())) {
                        type = Integer.valueOf(child.getText());
                    } else if ("speed".equals(child.getName())) {
                        speed = Integer.valueOf(child.getText());
                    } else if ("saveFlag".equals(child.getName())) {
                        saveFlag = Integer.valueOf(child.getText());
                    } else if ("distance".equals(child.getName())) {
                        distance = Float.valueOf(child.getText());
                    } else if ("isCurve".equals(child.getName())) {
                        isCurve = Integer.valueOf(child.getText());
                    } else if ("mapType".equals(child.getName())) {
                        mapType = Integer.valueOf(child.getText());
                    } else if ("runByMapOrVedio".equals(child.getName())) {
                        runByMapOrVedio = Integer.valueOf(child.getText());
                    } else if ("disconnectType".equals(child.getName())) {
                        disconnectType = Integer.valueOf(child.getText());
                    } else if ("excuteEnd".equals(child.getName())) {
                        excuteEnd = Integer.valueOf(child.getText());
                    } else if ("autoRecord".equals(child.getName())) {
                        autoRecord = Integer.valueOf(child.getText());
                    } else if ("locality".equals(child.getName())) {
                        locality = child.getText();
                    } else if ("breakpoint".equals(child.getName())) {
                        breakpoint = Integer.valueOf(child.getText());
                    }
                }
                // This local shadows the field; the assignment below is what publishes it.
                X8GalbeVanPointInfo pointInfo = new X8GalbeVanPointInfo();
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
                this.pointInfo = pointInfo;
            }
        } catch (Exception e){
            e.printStackTrace();
            throw new Exception(e);
        }
        Iterator<Element> i = element.elementIterator();
        while (i.hasNext()) {
            parseNode(i.next());
        }
    }

    /**
     * Parses the whole stream into a dom4j document first, so malformed XML fails here before any
     * field is filled.
     */
    private void parseStream(InputStream kmlStream) throws Exception {
        SAXReader reader = new SAXReader();
        Element root = reader.read(kmlStream).getRootElement();
        parseNode(root);
    }

    /**
     * 生成kml格式文件
     *
     * @param directory
     * @param documentName
     * @param pointInfo
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public void saveKml(String directory, String documentName, X8GalbeVanPointInfo pointInfo,List<X8GalbeVanPointLatlngInfo>pointList) throws ExecutionException, InterruptedException {
        // A new single-thread executor per call; shutdown right after submit still lets the queued
        // task run, then the thread ends.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        // pointInfo must be non-null, since the task calls its getters directly and would fail
        // with a NullPointerException.
        Future<String> future = executor.submit(new KmlWriteTask(directory, documentName, pointInfo,pointList));
        executor.shutdown();
        // Blocks until the file is written; any exception from the task arrives as an
        // ExecutionException wrapping it.
        future.get();
    }

    /**
     * 解析kml文件
     *
     * @param fileName
     */
    public void loadKml(String fileName) throws Exception {

        // The old list is emptied before being dropped, so a list a caller obtained earlier from
        // getPointList is also left empty.
        if (pointList != null) {
            pointList.clear();
            pointList = null;
        }
        pointList = new ArrayList<>();
        // Cleared so a file without a PointInfo element leaves null rather than the previous
        // file's header.
        pointInfo = null;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<String> future = executor.submit(new KmlReadTask(fileName));
        executor.shutdown();

        // Waiting here means the fields are complete when loadKml returns, and Future.get makes
        // the worker thread's writes visible to this thread; a read or parse failure surfaces as
        // ExecutionException.
        future.get();


    }


    /**
     * Builds the entire KML tree in memory from the given header and point list, then writes it in
     * one pass; nothing reaches the file until the tree is complete.
     */
    private class KmlWriteTask implements Callable<String> {

        private String directory;
        private String documentName;
        private X8GalbeVanPointInfo pointInfo;
        private List<X8GalbeVanPointLatlngInfo>pointList;
        KmlWriteTask(String directory, String documentName, X8GalbeVanPointInfo pointInfo,List<X8GalbeVanPointLatlngInfo>pointList) {
            this.documentName = documentName;
            this.directory = directory;
            this.pointInfo = pointInfo;
            this.pointList=pointList;
        }

        @Override
        public String call() throws Exception {

            // Namespace declarations are added as plain attributes on the root, so the elements
            // below carry no namespace of their own.
            Element root = DocumentHelper.createElement("kml");
            Document kml = DocumentHelper.createDocument(root);
            root.addAttribute("xmlns", "http://www.opengis.net/kml/2.2")
                    .addAttribute("xmlns:gx", "http://www.google.com/kml/ext/2.2")
                    .addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance")
                    .addAttribute("xsi:schemaLocation", "http://www.opengis.net/kml/2.2 http://schemas.opengis.net/kml/2.2.0/ogckml22.xsd http://www.google.com/kml/ext/2.2 http://code.google.com/apis/kml/schema/kml22gx.xsd");

            // documentName serves both as the displayed name text and, below, as the output file
            // name.
            Branch Document = root.addElement("Document");
            Document.addElement("name").addText(documentName);
            Document.addElement("Snippet").addText("");

            Element Folder = Document.addElement("Folder");
            Folder.addAttribute("id", "FeatureLayer0");
            Folder.addElement("name").addText(documentName);
            Folder.addElement("Snippet").addText("");

            // Child order and tag names here match what parseNode looks for under PointInfo.
            Branch PointInfo = Folder.addElement("PointInfo");
            PointInfo.addElement("time").addText(String.valueOf(pointInfo.getTime()));
            PointInfo.addElement("name").addText(pointInfo.getName());
            PointInfo.addElement("type").addText(String.valueOf(pointInfo.getType()));
            PointInfo.addElement("speed").addText(String.valueOf(pointInfo.getSpeed()));
            PointInfo.addElement("saveFlag").addText(String.valueOf(pointInfo.getSaveFlag()));
            PointInfo.addElement("distance").addText(String.valueOf(pointInfo.getDistance()));
            PointInfo.addElement("isCurve").addText(String.valueOf(pointInfo.getIsCurve()));
            PointInfo.addElement("mapType").addText(String.valueOf(pointInfo.getMapType()));
            PointInfo.addElement("runByMapOrVedio").addText(String.valueOf(pointInfo.getRunByMapOrVedio()));
            PointInfo.addElement("disconnectType").addText(String.valueOf(pointInfo.getDisconnectType()));
            PointInfo.addElement("excuteEnd").addText(String.valueOf(pointInfo.getExcuteEnd()));
            PointInfo.addElement("autoRecord").addText(String.valueOf(pointInfo.getAutoRecord()));
            PointInfo.addElement("locality").addText(pointInfo.getLocality());
            PointInfo.addElement("breakpoint").addText(pointInfo.getBreakpoint());

            // One Placemark per list entry, in list order; an empty list yields a Folder holding
            // only the PointInfo.
            for(int i=0;i<pointList.size();i++){
                Branch Placemark = Folder.addElement("Placemark");
                Placemark.addElement("Snippet").addText("");
                // Points at the Style with id IconStyle00 created after the loop.
                Placemark.addElement("styleUrl").addText("#IconStyle00");

                Branch Point = Placemark.addElement("Point");
                // Written for KML viewers only; parseNode has no case for altitudeMode and skips
                // it on load.
                Point.addElement("altitudeMode").addText("clampToGround");
                Point.addElement("number").addText(String.valueOf(pointList.get(i).getNumber()));
                Point.addElement("totalnumber").addText(String.valueOf(pointList.get(i).getTotalnumber()));
                Point.addElement("longitude").addText(String.valueOf(pointList.get(i).getLongitude()));
                Point.addElement("latitude").addText(String.valueOf(pointList.get(i).getLatitude()));
                Point.addElement("altitude").addText(String.valueOf(pointList.get(i).getAltitude()));
                Point.addElement("yaw").addText(String.valueOf(pointList.get(i).getYaw()));
                Point.addElement("gimbalPitch").addText(String.valueOf(pointList.get(i).getGimbalPitch()));
                Point.addElement("speed").addText(String.valueOf(pointList.get(i).getSpeed()));
                Point.addElement("yawMode").addText(String.valueOf(pointList.get(i).getYawMode()));
                Point.addElement("gimbalMode").addText(String.valueOf(pointList.get(i).getGimbalMode()));
                Point.addElement("trajectoryMode").addText(String.valueOf(pointList.get(i).getTrajectoryMode()));
                Point.addElement("missionFinishAction").addText(String.valueOf(pointList.get(i).getMissionFinishAction()));
                Point.addElement("rCLostAction").addText(String.valueOf(pointList.get(i).getrCLostAction()));
                Point.addElement("longitudePOI").addText(String.valueOf(pointList.get(i).getLongitudePOI()));
                Point.addElement("latitudePOI").addText(String.valueOf(pointList.get(i).getLatitudePOI()));
                Point.addElement("altitudePOI").addText(String.valueOf(pointList.get(i).getAltitudePOI()));
                Point.addElement("pointActionCmd").addText(String.valueOf(pointList.get(i).getPointActionCmd()));
                Point.addElement("roration").addText(String.valueOf(pointList.get(i).getRoration()));


            }
            // Added to Document after the Folder, so it appears last in the output.
            Element Style = Document.addElement("Style");
            Style.addAttribute("id","IconStyle00");
            Branch IconStyle = Style.addElement("IconStyle");
            IconStyle.addElement("Icon").addElement("href").addText("layer0_symbol.png");
            IconStyle.addElement("scale").addText("0.250000");
            Branch LabelStyle = Style.addElement("LabelStyle");
            LabelStyle.addElement("color").addText("00000000");
            LabelStyle.addElement("scale").addText("0.000000");
            Branch PolyStyle= Style.addElement("PolyStyle");
            PolyStyle.addElement("color").addText("ff000000");
            PolyStyle.addElement("outline").addText("0");


            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");
            // Example: directory "/data" and documentName "route.kml" give "/data/route.kml" where
            // the separator is "/"; the directory must already exist, or the stream constructor
            // throws.
            FileOutputStream outputStream =new FileOutputStream(new File(this.directory + File.separator + this.documentName));
            try {
                XMLWriter writer = new XMLWriter(outputStream,format);
                writer.write(kml);
                // The writer is closed to flush its buffered output; the finally still closes the
                // raw stream if writing fails.
                writer.close();
            } finally {
                outputStream.close();
            }

            // The String result is unused; the future only signals completion or failure.
            return null;
        }


    }



    /**
     * Opens the named file, hands the stream to parseStream and closes it in finally, so the file
     * is released even when parsing fails.
     */
    private class KmlReadTask implements Callable<String> {

        private String filePath;

        KmlReadTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public String call() throws Exception {
            File file = new File(filePath);
            // A missing file throws here, before the try, and reaches loadKml as an
            // ExecutionException.
            InputStream kmlStream = new FileInputStream(file);
            try {
                parseStream(kmlStream);
            } finally {
                kmlStream.close();
            }
            return null;
        }
    }


    /**
     * Null until a loaded file contained a PointInfo element.
     */
    public X8GalbeVanPointInfo getPointInfo() {
        return pointInfo;
    }

    /**
     * Returns the live list, not a copy; the next loadKml clears it.
     */
    public List<X8GalbeVanPointLatlngInfo> getPointList() {
        return pointList;
    }
}
