package app.update;

import com.briritor.host.HostConstants;
import com.briritor.network.entity.UpfirewareDto;

import java.util.ArrayList;
import java.util.List;

import app.firmware.FirmwareInfo;

/**
 * The firmware updates at hand: the server's firmware newer than the versions the modules
 * reported (HostConstants), as the server lists it and as the update sends it (file under the
 * system name in the firmware folder).
 */
public class UpdateRegistry {

    public static List<UpfirewareDto> getUpfirewareDtos() {
        return HostConstants.getNeedUpdateFw();
    }

    public static List<FirmwareInfo> getFirmwareInfos() {
        List<FirmwareInfo> list = new ArrayList<>();
        for (UpfirewareDto fw : getUpfirewareDtos()) {
            FirmwareInfo info = new FirmwareInfo();
            info.setTypeId((byte) fw.getType());
            info.setModelId((byte) fw.getModel());
            info.setSoftwareVer(fw.getLogicVersion());
            info.setDescription(fw.getSysName());
            info.setUrl(fw.getFileUrl());
            list.add(info);
        }
        return list;
    }

    public static List<FirmwareInfo> getUpdateList() {
        return getFirmwareInfos();
    }

    public static boolean isForceUpdate() {
        return HostConstants.isForceUpdate(getUpfirewareDtos());
    }
}
