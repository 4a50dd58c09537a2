// Stand-in for a class of an unidentified BLE library (scrambled g.c.u name, not served): BLEService calls j() and ignores the result.
package g.c.u;

public class a_2 {

    public static Object j() {
        return null;
    }
}
