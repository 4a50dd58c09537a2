package flightdata;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The battery in a flight log: the flight controller's battery report (group 12, message 5):
 * four cell bytes (hundredths of a volt above 2 V, 0 when the cell is absent), current and
 * total capacity, current (mA), temperature (tenths of a degree), remaining time (shorts), then
 * the remaining percent (byte), little-endian after the message header.
 */
public class BatteryStatus {
    private final int[] cells = new int[4];
    private int current;
    private int temperature;
    private int percent;

    public BatteryStatus(byte[] message) {
        ByteBuffer b = ByteBuffer.wrap(message, 4, message.length - 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4; i++) {
            cells[i] = b.get() & 0xFF;
        }
        b.getShort();
        b.getShort();
        current = b.getShort();
        temperature = b.getShort();
        b.getShort();
        percent = b.get();
    }

    public int getPercent() {
        return percent;
    }

    public float getTemperature() {
        return temperature / 10f;
    }

    /** In amperes. */
    public double getCurrent() {
        return current / 1000.0;
    }

    public double getVoltage1() {
        return voltage(0);
    }

    public double getVoltage2() {
        return voltage(1);
    }

    public double getVoltage3() {
        return voltage(2);
    }

    public double getVoltage4() {
        return voltage(3);
    }

    /** 0 when the pack has no fourth cell. */
    public int getFourthCellState() {
        return cells[3];
    }

    private double voltage(int cell) {
        return cells[cell] / 100.0 + 2;
    }
}
