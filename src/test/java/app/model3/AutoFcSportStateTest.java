/*
 * Builds a 40-byte little-endian report body, decodes it with AutoFcSportState and checks each
 * field. The layout is: group and message id bytes 12 and 2 plus two more bytes, two doubles, a
 * float, five shorts, two bytes and a final float, which is 4+16+4+10+2+4 = 40 bytes. The expected
 * values imply that roll, pitch and heading are stored in tenths. Roll 37 reads as 3 and pitch -15
 * as -1, both truncated toward zero, while heading 1234 reads as 123.4.
 */
package app.model3;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locale.AppContextHolder;
import protocol.frame.CommandFrame;

@RunWith(RobolectricTestRunner.class)
public class AutoFcSportStateTest {

    @Test
    public void decodeReadsTheReportFields() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        // The buffer is filled exactly, so array() below hands over all 40 bytes with no trailing
        // zeros.
        ByteBuffer body = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        body.put(new byte[]{12, 2, 0, 0});
        body.putDouble(113.25).putDouble(22.5).putFloat(35.5f);
        body.putShort((short) 12).putShort((short) -3).putShort((short) 37).putShort((short) -15)
                .putShort((short) 1234);
        // The two zero bytes sit before the home-distance float and are not asserted.
        body.put((byte) 0).put((byte) 0).putFloat(120.5f);
        CommandFrame frame = new CommandFrame();
        frame.getBody().writeBytes(body.array());

        AutoFcSportState state = new AutoFcSportState();
        state.decode(frame);

        assertEquals(12, state.getGroupId());
        assertEquals(2, state.getMsgId());
        assertEquals(113.25, state.getLongitude(), 0);
        assertEquals(22.5, state.getLatitude(), 0);
        assertEquals(35.5f, state.getHeight(), 0);
        assertEquals(12, state.getGroupSpeed());
        assertEquals(-3, state.getDownVelocity());
        assertEquals(3, state.getRollAngle());
        assertEquals(-1, state.getPitchAngle());
        assertEquals(123.4f, state.getHeading(), 0.001f);
        assertEquals(120.5f, state.getHomeDistance(), 0);
    }
}
