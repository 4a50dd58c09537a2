package com.briritor.kernel.region;

/**
 * The server region the user chose, kept as JSON under "service_item_key". Outside the China
 * region accounts are registered by email first.
 */
public class ServiceItem {
    private static final String[] servicename = {"China", "International"};
    private int index;

    public static String[] getServicename() {
        return servicename;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int chinaIndex() {
        return 0;
    }
}
