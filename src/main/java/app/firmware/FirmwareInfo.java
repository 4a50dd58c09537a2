/*
 * Holds one firmware package's values as plain mutable properties with no checks; each getter
 * returns what its setter last stored, and fields start at zero or null until set.
 */
package app.firmware;

/**
 * A firmware package for one module: its type and model ids, version, download address, file
 * (description) and the outcome of installing it.
 */
public class FirmwareInfo {

    /**
     * The type and model ids are single signed bytes, so an id above 127 reads back negative when
     * widened to int.
     */
    private byte typeId;
    private byte modelId;
    private int softwareVer;
    private String url;
    private String description;
    /**
     * Stays null until an install outcome is stored with setUpdateResult.
     */
    private String updateResult;

    public byte getTypeId() {
        return typeId;
    }

    public void setTypeId(byte typeId) {
        this.typeId = typeId;
    }

    public byte getModelId() {
        return modelId;
    }

    public void setModelId(byte modelId) {
        this.modelId = modelId;
    }

    public int getSoftwareVer() {
        return softwareVer;
    }

    public void setSoftwareVer(int softwareVer) {
        this.softwareVer = softwareVer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdateResult() {
        return updateResult;
    }

    public void setUpdateResult(String updateResult) {
        this.updateResult = updateResult;
    }
}
