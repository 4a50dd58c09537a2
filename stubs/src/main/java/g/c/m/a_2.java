// Stand-in for a class of an unidentified BLE library (scrambled g.c.m name, not served): BLEService only constructs it.
package g.c.m;

public class a_2 {
}
