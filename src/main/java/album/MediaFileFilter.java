/*
 * Classifies file names as video or image by the suffix from the last dot, matched with exact case
 * against fixed extension lists. The lists are built once, inside a lazily created shared
 * instance.
 */
package album;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaFileFilter {

    public String lrvExtension = ".LRV";
    public String jpgExtension = ".JPG";
    public String dngExtension = ".DNG";
    public String jpgThumbExtension = ".JPGTHM";
    public String mp4Extension = ".MP4";
    public String thmExtension = ".THM";


    /**
     * Field initialisers run in source order, so the extension fields above are already set when
     * these arrays are built.
     */
    String[] videoExtensions = {mp4Extension, thmExtension};
    /**
     * Matching is case-sensitive, so each case must be listed: ".Jpg" is not an image here.
     */
    String[] imageExtensions = {".jpg", ".JPG", ".png", ".PNG",dngExtension,".dng"};
    private static MediaFileFilter instance;

    private List<String> videoExtensionList;
    private List<String> imageExtensionList;
    private List<String> otherExtensionList;

    private MediaFileFilter() {
        videoExtensionList = new ArrayList<>();
        imageExtensionList = new ArrayList<>();
        otherExtensionList = new ArrayList<>();
        videoExtensionList.addAll(Arrays.asList(videoExtensions));
        imageExtensionList.addAll(Arrays.asList(imageExtensions));
    }


    public static MediaFileFilter getInstance() {
        if (instance == null) {
            synchronized (MediaFileFilter.class) {
                if (instance == null) {
                    instance = new MediaFileFilter();
                }
            }
        }
        return instance;
    }

    public boolean isVideoFile(String name) {
        // A name with no dot is never a video; a null name throws a NullPointerException here.
        if (!name.contains(".")) {
            return false;
        }
        // The extension keeps its dot and uses only the last one: "a.b.MP4" gives ".MP4". A name
        // ending in "." gives ".", which matches nothing.
        String extension = name.substring(name.lastIndexOf("."));
        if (videoExtensionList.contains(extension)) {
            return true;
        } else if (imageExtensionList.contains(extension)) {
            return false;
        } else {
            return false;
        }
    }

    public boolean isImageFile(String name) {

        if (!name.contains(".")) {
            return false;
        }
        String extension = name.substring(name.lastIndexOf("."), name.length());
        if (imageExtensionList.contains(extension)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This checks the same list as isVideoFile, so both give the same answer for every name.
     */
    public boolean isVideoOnly(String name) {
        if (!name.contains(".")) {
            return false;
        }
        String extension = name.substring(name.lastIndexOf("."));
        if (videoExtensionList.contains(extension)) {
            return true;
        }

        return false;
    }
}
