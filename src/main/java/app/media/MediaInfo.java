package app.media;

import java.io.Serializable;

/**
 * The video the player screen opens: its file, the name shown and its length as shown.
 */
public class MediaInfo implements Serializable {
    private String path;
    private String name;
    private String duration;

    public MediaInfo(String path, String name, String duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }
}
