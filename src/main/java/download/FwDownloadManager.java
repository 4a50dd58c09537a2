package download;

import com.briritor.host.HostConstants;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.util.PathUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches firmware files from the server into the app's firmware folder, each under its system
 * name, and keeps the result of each one: downResult "0" stored, "1" failed.
 */
public class FwDownloadManager {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final List<UpfirewareDto> downloadedFws = new CopyOnWriteArrayList<>();

    public interface DownloadListener {
        /** The file's own progress, 0..100. */
        void onProgress(UpfirewareDto fw, int progress);

        /** Asked between blocks; true ends the download of the file, which is then dropped. */
        boolean isStopped();
    }

    public static List<UpfirewareDto> getDownloadedFws() {
        return downloadedFws;
    }

    public static void clearDownloadedFws() {
        downloadedFws.clear();
    }

    /**
     * Runs on the caller's thread. A relative fileUrl is taken from the server's base URL. Returns
     * true when the file is stored; a stopped download leaves no file and no result.
     */
    public static boolean download(UpfirewareDto fw, DownloadListener listener) {
        String url = fw.getFileUrl() == null ? "" : fw.getFileUrl();
        if (!url.startsWith("http")) {
            url = HostConstants.HostURL + (url.startsWith("/") ? url.substring(1) : url);
        }
        File target = new File(PathUtils.resolvePath(fw.getSysName()));
        File part = new File(target.getPath() + ".part");
        boolean stored = false;
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                target.getParentFile().mkdirs();
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (listener.isStopped()) {
                            part.delete();
                            return false;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            listener.onProgress(fw, (int) (done * 100 / total));
                        }
                    }
                }
                stored = part.renameTo(target);
            }
        } catch (IOException | IllegalArgumentException e) {
            part.delete();
        }
        fw.setDownResult(stored ? "0" : "1");
        downloadedFws.add(fw);
        if (stored) {
            listener.onProgress(fw, 100);
        }
        return stored;
    }
}
