/*
 * Sends each network job through the app's managers to a local VendorServer, which the class seeds
 * with one FC firmware marked forceSign and two releases of one package, the newer one beta. A
 * manager call takes a Request2 wrapping a Callback2. The call helper idles the main looper until
 * either callback has written its text, and model parses that text as a NetModel whose data the
 * tests read. The server runs for the whole class, so what one test stores may still be there for
 * another. The tests use separate serials (SN-A, SN-B, SN-C) and their own insurance id.
 */
package com.briritor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.briritor.apk.entity.ApkVersionEntity;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.network.entity.NetModel;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.VendorServer;
import task.callback.Callback2;
import task.callback.Request2;

/** The network jobs through the app's managers against the vendor-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    private static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File state = File.createTempFile("vendor", ".json");
        // Version 8 is higher than 7 but flagged beta; the update test asks without beta and
        // expects 7.
        Files.write(state.toPath(), ("{\"firmware\":[{\"type\":1,\"model\":1,\"logicVersion\":5,\"sysName\":\"FC\",\"forceSign\":true}],"
                + "\"apk\":[{\"pkgName\":\"com.briritor.app\",\"newVersion\":7,\"openUrl\":\"u7\"},"
                + "{\"pkgName\":\"com.briritor.app\",\"newVersion\":8,\"openUrl\":\"u8\",\"beta\":true}]}").getBytes());
        server = new VendorServer(state);
        server.start(URI.create(HostConstants.HostURL).getPort(), 0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** Sends through the manager, runs the main looper until the callback came; "FAIL:" marks onFailure. */
    private static String call(Consumer<Request2> send) throws InterruptedException {
        // A one-element array lets the anonymous callback store its result; it stays null until a
        // callback runs, which is what the wait loop below tests.
        final String[] result = new String[1];
        send.accept(new Request2(new Callback2() {
            @Override
            public void onSuccess(Object o) {
                // The manager must hand success back on the main thread, not on the thread that
                // made the request.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                result[0] = o.toString();
            }

            @Override
            public void onFailure(Object o) {
                // Failures are turned into text with a marker, for example "FAIL:400…" for the
                // null-serial activation below.
                result[0] = "FAIL:" + o;
            }
        }));
        // The same bounded wait as the download test: up to 1000 rounds of 10 ms, idling the main
        // looper each time; assertNotNull then fails the test if neither callback ran.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    private static NetModel model(Consumer<Request2> send) throws InterruptedException {
        // Only for calls expected to answer through onSuccess; that answer's text is parsed as a
        // NetModel.
        return JSON.parseObject(call(send), NetModel.class);
    }

    private static String status(NetModel model) {
        // The status is compared as a string: the activation check expects "0" before and "1"
        // after, and the insurance check expects "1" before binding and "2" after.
        return JSON.parseObject(model.getData().toString()).getString("status");
    }

    @Test
    public void activationCheckSeesTheDeviceActivatedOnce() throws Exception {
        InsuranceManager manager = InsuranceManager.getInstance();
        assertEquals("0", status(model(r -> manager.checkDroneActiveStatus("SN-A", r))));
        assertTrue(model(r -> manager.activeDevice("SN-A", r)).isSuccess());
        assertEquals("1", status(model(r -> manager.checkDroneActiveStatus("SN-A", r))));
    }

    @Test
    public void insuranceIsBoundReadBackAndNotBoundTwice() throws Exception {
        InsuranceManager manager = InsuranceManager.getInstance();
        assertEquals("1", status(model(r -> manager.checkInsurance("INS-1", r))));
        assertTrue(model(r -> manager.activceInsurance("SN-B", "INS-1", "a@b.com", r)).isSuccess());
        assertEquals("2", status(model(r -> manager.checkInsurance("INS-1", r))));
        assertTrue(model(r -> manager.updateEmail("SN-B", "INS-1", "c@d.com", r)).isSuccess());
        NetModel info = model(r -> manager.getInsuranceInfo("INS-1", r));
        InsuranceInfo insurance = JSON.parseObject(info.getData().toString(), InsuranceInfo.class);
        assertEquals("SN-B", insurance.getDroneSn());
        assertEquals("c@d.com", insurance.getEmail());
        // A second bind of INS-1, now to another drone, must be refused with error code 91027
        // rather than overwriting the first binding.
        NetModel again = model(r -> manager.activceInsurance("SN-C", "INS-1", "a@b.com", r));
        assertFalse(again.isSuccess());
        assertEquals("91027", again.getErrCode());
    }

    @Test
    public void serverErrorReachesTheFailureCallback() throws Exception {
        // A null serial makes the request fail on the server side, and the failure text must start
        // with the HTTP status 400.
        String result = call(r -> InsuranceManager.getInstance().activeDevice(null, r));
        assertTrue(result, result.startsWith("FAIL:400"));
    }

    @Test
    public void loginKeepsTheUserAndRejectsAnotherPassword() throws Exception {
        NetModel login = model(r -> UserManager.getIntance().loginFmUser("pilot@example.com", "pw1", "1", r));
        assertTrue(login.isSuccess());
        HostConstants.saveUserDetail(login.getData());
        assertNotNull(HostConstants.getUserDetail().getFimiId());
        // After the first login succeeded, the same login name with another password is refused
        // with error code 91016.
        NetModel wrong = model(r -> UserManager.getIntance().loginFmUser("pilot@example.com", "pw2", "1", r));
        assertEquals("91016", wrong.getErrCode());
    }

    @Test
    public void firmwareListIsComparedWithTheModulesVersions() throws Exception {
        NetModel model = model(r -> new FwManager().getX9FwNetDetail(r));
        HostConstants.saveFirmwareDetail(JSON.parseArray(model.getData().toString(), UpfirewareDto.class));
        // With the module saved as 3 against the server's logicVersion 5, FC must be offered. Its
        // forceSign flag makes the update forced.
        HostConstants.saveLocalFirmware(new LocalFwEntity(1, 1, 3, ""));
        List<UpfirewareDto> need = HostConstants.getNeedDownFw(true, null);
        assertEquals("FC", need.get(0).getSysName());
        assertTrue(HostConstants.isForceUpdate(need));
        // Saved as 5, equal to the server's version, nothing is left to download.
        HostConstants.saveLocalFirmware(new LocalFwEntity(1, 1, 5, ""));
        assertTrue(HostConstants.getNeedDownFw(true, null).isEmpty());
    }

    @Test
    public void appUpdateGivesTheNewestRelease() throws Exception {
        // The false flag asks for releases without beta, so the answer is 7 and its URL u7.
        NetModel model = model(r -> new ApkVersionManager().getOnlineNewApkFileInfo("com.briritor.app", r, false));
        ApkVersionEntity apk = JSON.parseObject(model.getData().toString(), ApkVersionEntity.class);
        assertEquals(7, apk.getNewVersion());
        assertEquals("u7", apk.getOpenUrl());
    }
}
