package app.nfz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briritor.host.HostConstants;
import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.helper.DynamicNFZHelper;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;
import com.briritor.network.DynamicNFZManager;
import com.briritor.network.entity.DynamicNFZEntity;
import com.briritor.network.entity.NetModel;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback2.CmdResult;
import app.connection.BaseConnection;
import app.connection.CommandResult;
import app.drone.command.BaseCommandBuilder;
import app.drone.command.CommandPacket;
import app.events.SessionManager;
import app.locale.AppContextHolder;
import app.midaro.mission.FlightFacade;
import app.model3.AckFC0x80;
import packet.PacketParser;
import protocol.frame.CommandFrame;
import server.VendorServer;
import task.callback.Callback2;
import task.callback.Request2;

/** Job 8: zones downloaded from the vendor server are stored, then uploaded to the drone on connect. */
@RunWith(RobolectricTestRunner.class)
public class NoFlyZoneJobTest {

    /** The drone's answer to the transfer request: version 3, GPS valid, ready to receive (1). */
    private static AckFC0x80 readyAck() {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setVersion((byte) 1);
        frame.getHeader().setSourceModule((byte) BaseCommandBuilder.ModuleType.MODULE_NFZ.ordinal());
        frame.getHeader().setTargetModule((byte) BaseCommandBuilder.ModuleType.MODULE_GCS.ordinal());
        CommandPacket reply = new CommandPacket(frame);
        reply.setPayload(new byte[]{0x11, (byte) 0x80, 0, 0, 3, 0, 1, 1});
        reply.pack();
        byte[] bytes = reply.getBytes();
        PacketParser parser = new PacketParser();
        CommandFrame parsed = null;
        for (int i = 5; i < bytes.length; i++) {
            CommandFrame f = parser.parse(bytes[i] & 0xFF);
            if (f != null) {
                parsed = f;
            }
        }
        AckFC0x80 ack = new AckFC0x80();
        ack.parseBody(parsed);
        return ack;
    }

    @After
    public void clearStore() {
        DynamicNFZHelper.getInstance().deleteAllData();
    }

    @Test
    public void downloadedZonesAreStoredAndSentToTheDrone() throws Exception {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        File state = File.createTempFile("vendor", ".json");
        Files.write(state.toPath(), ("{\"nofly\":{\"version\":3,\"dynamicZoneDtos\":["
                + "{\"deviceType\":\"1\",\"latitude\":22.54,\"logitude\":113.95,\"encryptValue\":\"A1B2\"},"
                + "{\"deviceType\":\"1\",\"latitude\":22.60,\"logitude\":114.00,\"encryptValue\":\"C3D4E5\"},"
                + "{\"deviceType\":\"2\",\"latitude\":1,\"logitude\":1,\"encryptValue\":\"FF\"}]}}").getBytes());
        VendorServer server = new VendorServer(state);
        server.start(URI.create(HostConstants.HostURL).getPort(), 0);
        try {
            // As the main screen does at start: fetch, then save the list.
            final String[] body = new String[1];
            DynamicNFZManager.getInstance().getDynamicNoflyPois("1", "", new Request2(new Callback2() {
                @Override
                public void onSuccess(Object o) {
                    body[0] = o.toString();
                }

                @Override
                public void onFailure(Object o) {
                    body[0] = "";
                }
            }));
            for (int i = 0; i < 1000 && body[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(body[0]);
            NetModel model = JSON.parseObject(body[0], NetModel.class);
            JSONObject data = JSON.parseObject(model.getData().toString());
            List<DynamicNFZEntity> zones = JSON.parseArray(data.getJSONArray("dynamicZoneDtos").toJSONString(), DynamicNFZEntity.class);
            DynamicNFZManager.getInstance().saveNFZDataToDatabase(zones);
            DbCore.getAsyncSession().waitForCompletion();
            List<DynamicNFZ> stored = DynamicNFZHelper.getInstance().queryData();
            assertEquals(2, stored.size());
        } finally {
            server.stop();
        }

        // On connect: the link takes the uploader's packets; the drone accepts the request and acks each step.
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        final AckFC0x80 ready = readyAck();
        SessionManager.getInstance().attach(new BaseConnection() {
            @Override
            public void enqueue(CommandResult command) {
                CommandPacket packet = (CommandPacket) command;
                byte[] payload = packet.getPayload();
                sent.add(payload);
                packet.getCallback().onResult(new CmdResult(true, 0), payload[1] == (byte) 0x80 ? ready : null);
            }
        });
        NfzUploader uploader = new NfzUploader();
        uploader.setUploader(new FlightFacade());
        uploader.startUpload(0, 0, 0);
        for (int i = 0; i < 500 && sent.size() < 4; i++) {
            Thread.sleep(10);
        }
        SessionManager.getInstance().detach();

        assertEquals(4, sent.size());
        // Transfer request (start 0, count 2), start of transfer, then each zone by index with its value.
        assertArrayEquals(new byte[]{0x11, (byte) 0x80}, Arrays.copyOf(sent.get(0), 2));
        assertEquals(2, sent.get(0)[6]);
        assertArrayEquals(new byte[]{0x11, (byte) 0x81, 0, 0, 0, 0, 2, 0}, sent.get(1));
        assertArrayEquals(new byte[]{0x11, (byte) 0x82, 0, 0, 0, 0, (byte) 0xA1, (byte) 0xB2}, sent.get(2));
        assertArrayEquals(new byte[]{0x11, (byte) 0x82, 0, 0, 1, 0, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5}, sent.get(3));
    }
}
