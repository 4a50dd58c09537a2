/*
 * Reads an update-progress reply: a state byte, a device count, and then one record per device.
 * Each record holds type, module, progress and status bytes, followed by a short result. parseBody
 * fills progressEntities from those records, and toString concatenates them. The getter returns
 * the list object this class owns, so a later parseBody on the same object changes what an earlier
 * caller holds.
 */
package app.model3;

import com.briritor.x8sdk.entity.UpdateCurrentProgressEntity;
import java.util.ArrayList;
import java.util.List;
import protocol.frame.CommandFrame;

public class AckUpdateCurrentProgress extends X8BaseMessage {

    private byte state;
    private byte deviceNumber;
    private List<UpdateCurrentProgressEntity> progressEntities = new ArrayList<>();

    public byte getDeviceNumber() {
        return deviceNumber;
    }

    public byte getState() {
        return state;
    }

    public List<UpdateCurrentProgressEntity> getUpdateCurrentProgressEntitys() {
        return progressEntities;
    }

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.state = frame.getReader().readByte();
        this.deviceNumber = frame.getReader().readByte();

        // deviceNumber is a signed byte, so counts of 128 or more arrive negative. In that case
        // the list is neither cleared nor refilled, and no records are read.
        if (deviceNumber >= 0){
            // Clearing first means that a count of 0 leaves the list empty instead of keeping
            // records from a previous parse.
            progressEntities.clear();
            // Each record takes 6 bytes, so a count of 3 consumes 18 bytes after the count byte.
            for (int i = 0; i < deviceNumber; i++) {
                UpdateCurrentProgressEntity item = new UpdateCurrentProgressEntity();
                byte tmpaDevType = frame.getReader().readByte();
                byte tmpaDevModule = frame.getReader().readByte();
                byte tmpaProgress = frame.getReader().readByte();
                byte tmpaStatus = frame.getReader().readByte();
                // The result is the only 2-byte field in a record, and it comes last.
                short tmpaResult = frame.getReader().readShort();
                item.setDevType(tmpaDevType);
                item.setDevModule(tmpaDevModule);
                item.setProgress(tmpaProgress);
                item.setStatus(tmpaStatus);
                item.setResult(tmpaResult);
                progressEntities.add(item);
            }
        }

    }

    @Override
    public String toString() {
        StringBuilder progressBuils = new StringBuilder();
        for (UpdateCurrentProgressEntity item : progressEntities) {
            progressBuils.append("updateCurrentProgressEntity:");
            progressBuils.append(item.toString());
        }
        return  "state=" + state +",AckUpdateCurrentProgress{" +
                "deviceNumber=" + deviceNumber +
                ", updateCurrentProgressEntitys=" + progressBuils +
                '}';
    }
}
