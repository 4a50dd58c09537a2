package com.briritor.libperson;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briritor.host.HostConstants;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import server.VendorServer;

/** The vendor-server stand-in for one test, with its state file to read back what it kept. */
public class PersonServerRule extends ExternalResource {
    private VendorServer server;
    private File state;

    @Override
    protected void before() throws Throwable {
        state = File.createTempFile("vendor", ".json");
        // What the vendor holds at the start: one published firmware (the flight controller's,
        // newer than the drone stand-in's 100) and one email account.
        Files.write(state.toPath(), ("{\"firmware\":[{\"type\":1,\"model\":1,\"logicVersion\":200,\"sysName\":\"FC\",\"fileUrl\":\"/firmware/fc.bin\"}],"
                + "\"users\":{\"pilot@example.com\":{\"fimiId\":\"1\",\"loginName\":\"pilot@example.com\",\"type\":\"1\",\"password\":\"secret123\"}}}").getBytes("UTF-8"));
        server = new VendorServer(state);
        server.start(URI.create(HostConstants.HostURL).getPort(), 0);
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject state() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(state.toPath()), "UTF-8"));
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no answer from the server stand-in");
        }
    }
}
