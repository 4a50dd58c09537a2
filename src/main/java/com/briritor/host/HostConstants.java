package com.briritor.host;

import com.alibaba.fastjson.JSON;
import com.briritor.host.Entity.DownloadFwSelectInfo;
import com.briritor.host.Entity.UserDetail;
import com.briritor.network.entity.UpfirewareDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Server addresses and the account and firmware state the network pages share. The base URL comes
 * from the system property "host.url" and the A-GPS host from "agps.host"; runs and tests point
 * them at the server stand-in on this machine.
 */
public class HostConstants {
    public static final String HostURL = System.getProperty("host.url", "http://127.0.0.1:8091/");
    public static final String APP_INSURANCE = HostURL + "v1/insurance/";
    public static final String AGPS_HOST = System.getProperty("agps.host", "agps.u-blox.com");

    private static volatile UserDetail userDetail = new UserDetail();
    private static String loginType;
    private static String loginName;
    private static final List<UpfirewareDto> firmwareDetail = new ArrayList<>();
    private static final List<LocalFwEntity> localFirmwares = new ArrayList<>();

    /**
     * Keeps the user object of a login answer; a missing one leaves an empty user, whose id is null.
     */
    public static void saveUserDetail(Object data) {
        UserDetail detail = data == null ? null : JSON.parseObject(data.toString(), UserDetail.class);
        userDetail = detail == null ? new UserDetail() : detail;
    }

    public static UserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * type is "0" for a phone login and "1" for an email login.
     */
    public static synchronized void saveUserInfo(String type, String name) {
        loginType = type;
        loginName = name;
    }

    public static synchronized void saveFirmwareDetail(List<UpfirewareDto> list) {
        firmwareDetail.clear();
        firmwareDetail.addAll(list);
    }

    /**
     * Replaces the entry of the same module (type and model), so each module keeps its last
     * reported version.
     */
    public static synchronized void saveLocalFirmware(LocalFwEntity entity) {
        for (int i = 0; i < localFirmwares.size(); i++) {
            LocalFwEntity old = localFirmwares.get(i);
            if (old.getType() == entity.getType() && old.getModel() == entity.getModel()) {
                localFirmwares.set(i, entity);
                return;
            }
        }
        localFirmwares.add(entity);
    }

    public static synchronized void clearLocalFwEntitys() {
        localFirmwares.clear();
    }

    /**
     * Server firmware newer than the module's local version, or for a module not reported yet.
     * Unless all is set, only the modules in selected are taken.
     */
    public static synchronized List<UpfirewareDto> getNeedDownFw(boolean all, List<DownloadFwSelectInfo> selected) {
        List<UpfirewareDto> list = new ArrayList<>();
        for (UpfirewareDto fw : firmwareDetail) {
            if (!all && !isSelected(fw, selected)) {
                continue;
            }
            LocalFwEntity local = null;
            for (LocalFwEntity entity : localFirmwares) {
                if (entity.getType() == fw.getType() && entity.getModel() == fw.getModel()) {
                    local = entity;
                }
            }
            if (local == null || local.getLogicVersion() < fw.getLogicVersion()) {
                list.add(fw);
            }
        }
        return list;
    }

    /**
     * Server firmware newer than the version a module reported; none for a module not reported yet.
     */
    public static synchronized List<UpfirewareDto> getNeedUpdateFw() {
        List<UpfirewareDto> list = new ArrayList<>();
        for (UpfirewareDto fw : getNeedDownFw(true, null)) {
            for (LocalFwEntity entity : localFirmwares) {
                if (entity.getType() == fw.getType() && entity.getModel() == fw.getModel()) {
                    list.add(fw);
                }
            }
        }
        return list;
    }

    private static boolean isSelected(UpfirewareDto fw, List<DownloadFwSelectInfo> selected) {
        if (selected != null) {
            for (DownloadFwSelectInfo info : selected) {
                if (info.getType() == fw.getType() && info.getModel() == fw.getModel()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isForceUpdate(List<UpfirewareDto> list) {
        if (list != null) {
            for (UpfirewareDto fw : list) {
                if (fw.isForceSign()) {
                    return true;
                }
            }
        }
        return false;
    }
}
