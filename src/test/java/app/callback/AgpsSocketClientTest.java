package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import server.VendorServer;

public class AgpsSocketClientTest {

    @Test
    public void assistDataComesFromTheConfiguredHost() throws Exception {
        VendorServer server = new VendorServer(null);
        server.start(0, 46434);
        try {
            AgpsSocketClient client = new AgpsSocketClient();
            assertTrue(client.connect());
            AgpsSocketClient.Response2 response = client.request("cmd=aid;user=u;pwd=p;lat=22.54;lon=113.95;pacc=1000;");
            assertEquals(1, response.status);
            String text = new String(response.data, StandardCharsets.ISO_8859_1);
            assertTrue(text.contains("Content-Type: application/ublox"));
            assertTrue(text.contains("\u00b5b\u000b\u0001"));
        } finally {
            server.stop();
        }
    }
}
