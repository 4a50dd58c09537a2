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
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import m8.b_2;
import m8.e_2;
import m8.h_2;
import m8.j_2;

import o8.d_2;
import o8.g_2;

/**
 * kml思路：
 * 1、映射entity实体
 * 2、解析kml：遍历解析k/v
 * 3、生成kml
 */
public class LinePointKml {

    private List<X8GalbeVanPointLatlngInfo> pointList;
    private X8GalbeVanPointInfo pointInfo;

    private void parseNode(j_2 element) throws Exception {
        try {
            if ("Placemark".equals(element.getName())) {
                Iterator<j_2> i = element.U("Point");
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
                while (i.hasNext()) {
                    j_2 child = i.next();
                    String index = child.I("number");
                    if ("number".equals(index)) {
                        number = Integer.valueOf(child.J("number"));
                    } else if ("totalnumber".equals(child.I("totalnumber"))) {
                        totalnumber = Integer.valueOf(child.J("totalnumber"));
                    } else if ("longitude".equals(child.I("longitude"))) {
                        longitude = Double.valueOf(child.J("longitude"));
                    } else if ("latitude".equals(child.I("latitude"))) {
                        latitude = Double.valueOf(child.J("latitude"));
                    } else if ("altitude".equals(child.I("altitude"))) {
                        altitude = Integer.valueOf(child.J("altitude"));
                    } else if ("yaw".equals(child.I("yaw"))) {
                        yaw = Float.valueOf(child.J("yaw"));
                    } else if ("gimbalPitch".equals(child.I("gimbalPitch"))) {
                        gimbalPitch = Integer.valueOf(child.J("gimbalPitch"));
                    } else if ("speed".equals(child.I("speed"))) {
                        speed = Integer.valueOf(child.J("speed"));
                    } else if ("yawMode".equals(child.I("yawMode"))) {
                        yawMode = Integer.valueOf(child.J("yawMode"));
                    } else if ("gimbalMode".equals(child.I("gimbalMode"))) {
                        gimbalMode = Integer.valueOf(child.J("gimbalMode"));
                    } else if ("trajectoryMode".equals(child.I("trajectoryMode"))) {
                        trajectoryMode = Integer.valueOf(child.J("trajectoryMode"));
                    } else if ("missionFinishAction".equals(child.I("missionFinishAction"))) {
                        missionFinishAction = Integer.valueOf(child.J("missionFinishAction"));
                    } else if ("rCLostAction".equals(child.I("rCLostAction"))) {
                        rCLostAction = Integer.valueOf(child.J("rCLostAction"));
                    } else if ("longitudePOI".equals(child.I("longitudePOI"))) {
                        longitudePOI = Double.valueOf(child.J("longitudePOI"));
                    } else if ("latitudePOI".equals(child.I("latitudePOI"))) {
                        latitudePOI = Double.valueOf(child.J("latitudePOI"));
                    } else if ("altitudePOI".equals(child.I("altitudePOI"))) {
                        altitudePOI = Integer.valueOf(child.J("altitudePOI"));
                    } else if ("pointActionCmd".equals(child.I("pointActionCmd"))) {
                        pointActionCmd = Integer.valueOf(child.J("pointActionCmd"));
                    } else if ("roration".equals(child.I("roration"))) {
                        roration = Integer.valueOf(child.J("roration"));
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
                pointList.add(linePointLatlngInfo);
            } else if ("PointInfo".equals(element.getName())) {
                Iterator<j_2> i = element.N().iterator();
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
                int breakpoint = 0;
                while (i.hasNext()) {
                    j_2 child = i.next();
                    if ("time".equals(child.getName())) {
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
        Iterator<j_2> i = element.u();
        while (i.hasNext()) {
            parseNode(i.next());
        }
    }

    private void parseStream(InputStream kmlStream) throws Exception {
        g_2 reader = new g_2();
        j_2 root = reader.p(kmlStream).P();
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
        Future<String> future = Executors.newFixedThreadPool(1).submit(new KmlWriteTask(directory, documentName, pointInfo,pointList));
        future.get();
    }

    /**
     * 解析kml文件
     *
     * @param fileName
     */
    public void loadKml(String fileName) throws Exception {

        if (pointList != null) {
            pointList.clear();
            pointList = null;
        }
        pointList = new ArrayList<>();
        Future<String> future = Executors.newFixedThreadPool(1).submit(new KmlReadTask(fileName));

        future.get();


    }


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

            j_2 root = h_2.b("kml");
            e_2 kml = h_2.a(root);
            root.T("xmlns", "http://www.opengis.net/kml/2.2")
                    .T("xmlns:gx", "http://www.google.com/kml/ext/2.2")
                    .T("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance")
                    .T("xsi:schemaLocation", "http://www.opengis.net/kml/2.2 http://schemas.opengis.net/kml/2.2.0/ogckml22.xsd http://www.google.com/kml/ext/2.2 http://code.google.com/apis/kml/schema/kml22gx.xsd");

            b_2 Document = root.s("Document");
            Document.s("name").l(documentName);
            Document.s("Snippet").l("");

            j_2 Folder = Document.s("Folder");
            Folder.T("id", "FeatureLayer0");
            Folder.s("name").l(documentName);
            Folder.s("Snippet").l("");

            b_2 PointInfo = Folder.s("PointInfo");
            PointInfo.s("time").l(String.valueOf(pointInfo.getTime()));
            PointInfo.s("name").l(pointInfo.getName());
            PointInfo.s("type").l(String.valueOf(pointInfo.getType()));
            PointInfo.s("speed").l(String.valueOf(pointInfo.getSpeed()));
            PointInfo.s("saveFlag").l(String.valueOf(pointInfo.getSaveFlag()));
            PointInfo.s("distance").l(String.valueOf(pointInfo.getDistance()));
            PointInfo.s("isCurve").l(String.valueOf(pointInfo.getIsCurve()));
            PointInfo.s("mapType").l(String.valueOf(pointInfo.getMapType()));
            PointInfo.s("runByMapOrVedio").l(String.valueOf(pointInfo.getRunByMapOrVedio()));
            PointInfo.s("disconnectType").l(String.valueOf(pointInfo.getDisconnectType()));
            PointInfo.s("excuteEnd").l(String.valueOf(pointInfo.getExcuteEnd()));
            PointInfo.s("autoRecord").l(String.valueOf(pointInfo.getAutoRecord()));
            PointInfo.s("locality").l(pointInfo.getLocality());
            PointInfo.s("breakpoint").l(pointInfo.getBreakpoint());

            for(int i=0;i<pointList.size();i++){
                b_2 Placemark = Folder.s("Placemark");
                Placemark.s("Snippet").l("");
                Placemark.s("styleUrl").l("#IconStyle00");

                b_2 Point = Placemark.s("Point");
                Point.s("altitudeMode").l("clampToGround");
                Point.s("number").l(String.valueOf(pointList.get(i).getNumber()));
                Point.s("totalnumber").l(String.valueOf(pointList.get(i).getTotalnumber()));
                Point.s("longitude").l(String.valueOf(pointList.get(i).getLongitude()));
                Point.s("latitude").l(String.valueOf(pointList.get(i).getLatitude()));
                Point.s("altitude").l(String.valueOf(pointList.get(i).getAltitude()));
                Point.s("yaw").l(String.valueOf(pointList.get(i).getYaw()));
                Point.s("gimbalPitch").l(String.valueOf(pointList.get(i).getGimbalPitch()));
                Point.s("speed").l(String.valueOf(pointList.get(i).getSpeed()));
                Point.s("yawMode").l(String.valueOf(pointList.get(i).getYawMode()));
                Point.s("gimbalMode").l(String.valueOf(pointList.get(i).getGimbalMode()));
                Point.s("trajectoryMode").l(String.valueOf(pointList.get(i).getTrajectoryMode()));
                Point.s("missionFinishAction").l(String.valueOf(pointList.get(i).getMissionFinishAction()));
                Point.s("rCLostAction").l(String.valueOf(pointList.get(i).getrCLostAction()));
                Point.s("longitudePOI").l(String.valueOf(pointList.get(i).getLongitudePOI()));
                Point.s("latitudePOI").l(String.valueOf(pointList.get(i).getLatitudePOI()));
                Point.s("altitudePOI").l(String.valueOf(pointList.get(i).getAltitudePOI()));
                Point.s("pointActionCmd").l(String.valueOf(pointList.get(i).getPointActionCmd()));
                Point.s("roration").l(String.valueOf(pointList.get(i).getRoration()));


            }
            j_2 Style = Document.s("Style");
            Style.T("id","IconStyle00");
            b_2 IconStyle = Style.s("IconStyle");
            IconStyle.s("Icon").s("href").l("layer0_symbol.png");
            IconStyle.s("scale").l("0.250000");
            b_2 LabelStyle = Style.s("LabelStyle");
            LabelStyle.s("color").l("00000000");
            LabelStyle.s("scale").l("0.000000");
            b_2 PolyStyle= Style.s("PolyStyle");
            PolyStyle.s("color").l("ff000000");
            PolyStyle.s("outline").l("0");


            d_2 format = d_2.b();
            format.f0("utf-8");
            FileOutputStream outputStream =new FileOutputStream(new File(this.directory + File.separator + this.documentName));
            o8.h_2 writer = new o8.h_2(outputStream,format);
            writer.r(kml);
            writer.a();

            return null;
        }


    }



    private class KmlReadTask implements Callable<String> {

        private String filePath;

        KmlReadTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public String call() throws Exception {
            File file = new File(filePath);
            InputStream kmlStream = new FileInputStream(file);
            parseStream(kmlStream);
            kmlStream.close();
            return null;
        }
    }


    public X8GalbeVanPointInfo getPointInfo() {
        return pointInfo;
    }

    public List<X8GalbeVanPointLatlngInfo> getPointList() {
        return pointList;
    }
}
