package app.midaro.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.briritor.app.x8s21.R;

import app.aircraft.DroneManager;
import app.connection.CommandResult;
import app.dispatch.PacketDispatcher;
import app.drone.command.BaseCommandBuilder.ModuleType;
import app.locale.AppContextHolder;
import channel.Handler2;
import channel.Sender;
import protocol.frame.CommandFrame;

@RunWith(RobolectricTestRunner.class)
public class LeftToolsBarTest {

    static class Link implements Sender, Handler2 {
        @Override
        public void enqueue(CommandResult command) {
        }

        @Override
        public void sendDirect(CommandResult command) {
        }

        @Override
        public void sendMessage(int group, int msgId, CommandResult command) {
        }
    }

    @Test
    public void errorCodeReportIsListedInTheLeftTools() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        DroneManager.getInstance().getFcManager().setReady(true);
        DroneManager.getInstance().getAlarmManager().reset();
        DroneManager.getInstance().getAlarmManager().setCodeE(0);
        PacketDispatcher dispatcher = new PacketDispatcher();
        dispatcher.setListener((group, msgId, deviceId, frame) -> false);
        dispatcher.setCallback(new Link());
        // FC error-code report 12/4: first word with bit 2 set, the other three clear.
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_FC.ordinal());
        frame.getHeader().setDestModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getBody().writeBytes(new byte[]{12, 4, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        dispatcher.receive(frame.buildFrame());

        FrameLayout main = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout tools = new FrameLayout(main.getContext());
        tools.setId(R.id.main_left_tools);
        main.addView(tools);
        LeftToolsBar bar = new LeftToolsBar(main);
        bar.updateErrorCodes(DroneManager.getInstance().getAlarmManager().getErrorCodes());

        RecyclerView list = (RecyclerView) tools.getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = ((ViewGroup) list.getChildAt(i)).findViewById(R.id.tv_error_text);
            shown.add(item.getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("E0-2"));
    }
}
