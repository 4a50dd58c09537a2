package app.blackbox;

import com.briritor.host.HostConstants;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads flight logs to the vendor's server, one file at a time, until told to stop:
 * POST HostURL + "v1/flightlog/upload", a form of name (DAY/FILE), type (the sync type) and
 * data (the file's bytes in Base64).
 */
public class BlackBoxManager {
    private static final BlackBoxManager INSTANCE = new BlackBoxManager();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private volatile boolean uploading;
    private volatile boolean stopped;

    public static BlackBoxManager getInstance() {
        return INSTANCE;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void stopUpload() {
        stopped = true;
    }

    /**
     * Marks an upload run; stopUpload before endUpload ends it early.
     */
    public void startUpload() {
        stopped = false;
        uploading = true;
    }

    public void endUpload() {
        uploading = false;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Sends one log; true when the server took it.
     */
    public boolean upload(File file, int type) {
        String name = file.getParentFile().getName() + "/" + file.getName();
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            FormBody form = new FormBody.Builder().add("name", name).add("type", String.valueOf(type))
                    .add("data", Base64.encodeToString(data, Base64.NO_WRAP)).build();
            Request request = new Request.Builder().url(HostConstants.HostURL + "v1/flightlog/upload").post(form).build();
            try (Response response = client.newCall(request).execute()) {
                return response.isSuccessful();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
