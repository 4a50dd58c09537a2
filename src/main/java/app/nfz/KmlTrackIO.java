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

import m8.e_2;
import m8.h_2;
import m8.j_2;

import o8.d_2;
import o8.g_2;

public class KmlTrackIO {
    private X8GalbeVanPointInfo pointInfo;
    private List<X8GalbeVanPointLatlngInfo> latLngList;

    private void parseNode(j_2 kmlNode) throws Exception {
        try {
            String nodeName = kmlNode.getName();
            if ("Placemark".equals(nodeName)) {

                j_2 point = null;
                Iterator<j_2> deviceIterator = kmlNode.U("Point");
                int number = 0, totalNumber = 0, altitude = 0, gimbalPitch = 0, speed = 0, yawMode = 0,
                        gimbalMode = 0, trajectoryMode = 0, missionFinishAction = 0, rCLostAction = 0,
                        altitudePOI = 0, pointActionCmd = 0, roration = 0;
                float yaw = 0.0f;
                double longitude = 0.0f, latitude = 0.0f, longitudePOI = 0.0f, latitudePOI = 0.0f;
                while (deviceIterator.hasNext()) {
                    point = deviceIterator.next();
                    String value = point.I("number");
                    if ("number".equals(value)) {

                        String number_ = point.J("number");
                        number = Integer.valueOf(number_);
                        continue;
                    }
                    value = point.I("totalnumber");
                    if ("totalnumber".equals(value)) {

                        String number_ = point.J("totalnumber");
                        totalNumber = Integer.valueOf(number_);
                        continue;
                    }
                    value = point.I("longitude");
                    if ("longitude".equals(value)) {

                        String longitude_ = point.J("longitude");
                        longitude = Double.valueOf(longitude_);
                        continue;
                    }
                    value = point.I("latitude");
                    if ("latitude".equals(value)) {

                        String latitude_ = point.J("latitude");
                        latitude = Double.valueOf(latitude_);
                        continue;
                    }
                    value = point.I("altitude");
                    if ("altitude".equals(value)) {

                        String altitude_ = point.J("altitude");
                        altitude = Integer.valueOf(altitude_);
                        continue;
                    }
                    value = point.I("yaw");
                    if ("yaw".equals(value)) {

                        String yaw_ = point.J("yaw");
                        yaw = Float.valueOf(yaw_);
                        continue;
                    }
                    value = point.I("gimbalPitch");
                    if ("gimbalPitch".equals(value)) {

                        String gimbalPitch_ = point.J("gimbalPitch");
                        gimbalPitch = Integer.valueOf(gimbalPitch_);
                        continue;
                    }
                    value = point.I("speed");
                    if ("speed".equals(value)) {

                        String speed_ = point.J("speed");
                        speed = Integer.valueOf(speed_);
                        continue;
                    }
                    value = point.I("yawMode");
                    if ("yawMode".equals(value)) {

                        String yawMode_ = point.J("yawMode");
                        yawMode = Integer.valueOf(yawMode_);
                        continue;
                    }
                    value = point.I("gimbalMode");
                    if ("gimbalMode".equals(value)) {

                        String gimbalMode_ = point.J("gimbalMode");
                        gimbalMode = Integer.valueOf(gimbalMode_);
                        continue;
                    }
                    value = point.I("trajectoryMode");
                    if ("trajectoryMode".equals(value)) {

                        String trajectoryMode_ = point.J("trajectoryMode");
                        trajectoryMode = Integer.valueOf(trajectoryMode_);
                        continue;
                    }
                    value = point.I("missionFinishAction");
                    if ("missionFinishAction".equals(value)) {

                        String missionFinishAction_ = point.J("missionFinishAction");
                        missionFinishAction = Integer.valueOf(missionFinishAction_);
                        continue;
                    }
                    value = point.I("rCLostAction");
                    if ("rCLostAction".equals(value)) {

                        String rCLostAction_ = point.J("rCLostAction");
                        rCLostAction = Integer.valueOf(rCLostAction_);
                        continue;
                    }
                    value = point.I("longitudePOI");
                    if ("longitudePOI".equals(value)) {

                        String longitudePOI_ = point.J("longitudePOI");
                        longitudePOI = Double.valueOf(longitudePOI_);
                        continue;
                    }
                    value = point.I("latitudePOI");
                    if ("latitudePOI".equals(value)) {

                        String latitudePOI_ = point.J("latitudePOI");
                        latitudePOI = Double.valueOf(latitudePOI_);
                        continue;
                    }
                    value = point.I("altitudePOI");
                    if ("altitudePOI".equals(value)) {

                        String altitudePOI_ = point.J("altitudePOI");
                        altitudePOI = Integer.valueOf(altitudePOI_);
                        continue;
                    }
                    value = point.I("pointActionCmd");
                    if ("pointActionCmd".equals(value)) {

                        String pointActionCmd_ = point.J("pointActionCmd");
                        pointActionCmd = Integer.valueOf(pointActionCmd_);
                        continue;
                    }
                    value = point.I("roration");
                    if ("roration".equals(value)) {

                        String roration_ = point.J("roration");
                        roration = Integer.valueOf(roration_);
                        continue;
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

                latLngList.add(latLng);


            } else if ("PointInfo".equals(kmlNode.getName())) {

                Iterator<j_2> pointInfoIterator = kmlNode.N().iterator();
                int type = 0, speed = 0, saveFlag = 0, isCurve = 0, mapType = 0, runByMapOrVedio = 0, disconnectType = 0,
                        excuteEnd = 0, autoRecord = 0, breakpoint = 0;
                float distance = 0.0f;
                long time = 0;
                String name = "", locality = "";


                while (pointInfoIterator.hasNext()) {

                    j_2 pi1 = pointInfoIterator.next();
                    if ("time".equals(pi1.getName())) {

                        String time_ = pi1.getText();
                        time = Long.valueOf(time_);
                        continue;
                    } else if ("name".equals(pi1.getName())) {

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

                        String breakpoint_ = pi1.getText();
                        breakpoint = Integer.valueOf(breakpoint_);
                        continue;
                    }

                }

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
            e.printStackTrace();
            throw new Exception(e);
        }

        for (Iterator<j_2> iterator = kmlNode.u(); iterator.hasNext(); ) {
            j_2 node = iterator.next();
            parseNode(node);
        }
    }

    private void parseStream(InputStream inputStream)
            throws Exception {
        j_2 kml = (new g_2()).p(inputStream).P();
        parseNode(kml);
    }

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

            j_2 kmlNode = h_2.b("kml");
            e_2 doc = h_2.a(kmlNode);
            kmlNode.T("xmlns", kmlNamespace).T("xmlns:gx", gxNamespace).T("xmlns:xsi", xsdNamespace).T("xsi:schemaLocation", schemaLocation);

            m8.b_2 documentNode = kmlNode.s("Document");
            String docNodeName = "name";

            documentNode.s(docNodeName).l(layerName);
            documentNode.s("Snippet").l("");

            j_2 folderNode = documentNode.s("Folder");
            folderNode.T("id", "FeatureLayer0");
            folderNode.s(docNodeName).l(layerName);
            folderNode.s("Snippet").l("");

            m8.b_2 PointInfo = folderNode.s("PointInfo");

            PointInfo.s("time").l(String.valueOf(info.getTime()));
            PointInfo.s("name").l(info.getName());
            PointInfo.s("type").l(String.valueOf(info.getType()));
            PointInfo.s("speed").l(String.valueOf(info.getSpeed()));
            PointInfo.s("saveFlag").l(String.valueOf(info.getSaveFlag()));
            PointInfo.s("distance").l(String.valueOf(info.getDistance()));
            PointInfo.s("isCurve").l(String.valueOf(info.getIsCurve()));
            PointInfo.s("mapType").l(String.valueOf(info.getMapType()));
            PointInfo.s("runByMapOrVedio").l(String.valueOf(info.getRunByMapOrVedio()));
            PointInfo.s("disconnectType").l(String.valueOf(info.getDisconnectType()));
            PointInfo.s("excuteEnd").l(String.valueOf(info.getExcuteEnd()));
            PointInfo.s("autoRecord").l(String.valueOf(info.getAutoRecord()));
            PointInfo.s("locality").l(info.getLocality());
            PointInfo.s("breakpoint").l(info.getBreakpoint());

            for (int i = 0; i < latLngList.size(); i++) {

                m8.b_2 placemarkNode = folderNode.s("Placemark");
                placemarkNode.s("Snippet").l("");
                placemarkNode.s("styleUrl").l("#IconStyle00");

                m8.b_2 pointNode = placemarkNode.s("Point");
                pointNode.s("altitudeMode").l("clampToGround");

                pointNode.s("number").l(String.valueOf(latLngList.get(i).getNumber()));
                pointNode.s("totalnumber").l(String.valueOf(latLngList.get(i).getTotalnumber()));
                pointNode.s("longitude").l(String.valueOf(latLngList.get(i).getLongitude()));
                pointNode.s("latitude").l(String.valueOf(latLngList.get(i).getLatitude()));
                pointNode.s("altitude").l(String.valueOf(latLngList.get(i).getAltitude()));
                pointNode.s("yaw").l(String.valueOf(latLngList.get(i).getYaw()));
                pointNode.s("gimbalPitch").l(String.valueOf(latLngList.get(i).getGimbalPitch()));
                pointNode.s("speed").l(String.valueOf(latLngList.get(i).getSpeed()));
                pointNode.s("yawMode").l(String.valueOf(latLngList.get(i).getYawMode()));
                pointNode.s("gimbalMode").l(String.valueOf(latLngList.get(i).getGimbalMode()));
                pointNode.s("trajectoryMode").l(String.valueOf(latLngList.get(i).getTrajectoryMode()));
                pointNode.s("missionFinishAction").l(String.valueOf(latLngList.get(i).getMissionFinishAction()));
                pointNode.s("rCLostAction").l(String.valueOf(latLngList.get(i).getrCLostAction()));
                pointNode.s("longitudePOI").l(String.valueOf(latLngList.get(i).getLongitudePOI()));
                pointNode.s("latitudePOI").l(String.valueOf(latLngList.get(i).getLatitudePOI()));
                pointNode.s("altitudePOI").l(String.valueOf(latLngList.get(i).getAltitudePOI()));
                pointNode.s("pointActionCmd").l(String.valueOf(latLngList.get(i).getPointActionCmd()));
                pointNode.s("roration").l(String.valueOf(latLngList.get(i).getRoration()));

            }
            j_2 styleNode = documentNode.s("Style");
            styleNode.T("id", "IconStyle00");

            //<IconStyle>
            m8.b_2 iconStyleNode = styleNode.s("IconStyle");
            iconStyleNode.s("Icon").s("href").l("layer0_symbol.png");
            iconStyleNode.s("scale").l("0.250000");

            //<LabelStyle>
            m8.b_2 labelStyleNode = styleNode.s("LabelStyle");
            labelStyleNode.s("color").l("00000000");
            labelStyleNode.s("scale").l("0.000000");

            //<PolyStyle>
            m8.b_2 polyStyleNode = styleNode.s("PolyStyle");
            polyStyleNode.s("color").l("ff000000");
            polyStyleNode.s("outline").l("0");

            d_2 format = d_2.b();
            format.f0("utf-8");

            File savePath = new File(dirPath + File.separator + layerName);

            FileOutputStream fos = new FileOutputStream(savePath);
            o8.h_2 writer = new o8.h_2(fos, format);

            writer.r(doc);
            writer.a();

            return null;
        }
    }

    public void saveKml(String dirpath, String name, X8GalbeVanPointInfo info, List<X8GalbeVanPointLatlngInfo> latLngList)
            throws ExecutionException, InterruptedException {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        KmlWriteTask task = new KmlWriteTask(dirpath, name, info, latLngList);
        Future<String> future = executor.submit(task);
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
            FileInputStream fis = new FileInputStream(kmlFile);
            parseStream(fis);
            fis.close();

            return null;
        }

    }

    public void loadKml(String path) throws Exception {
        if (latLngList != null) {
            latLngList.clear();
            latLngList = null;
        }
        latLngList = new ArrayList<>();

        ExecutorService executor = Executors.newFixedThreadPool(1);
        KmlReadTask task = new KmlReadTask(path);
        Future<String> future = executor.submit(task);
        future.get();
    }

    public X8GalbeVanPointInfo getPointInfo() {
        return pointInfo;
    }

    public List<X8GalbeVanPointLatlngInfo> getLatLngList() {
        return latLngList;
    }
}
