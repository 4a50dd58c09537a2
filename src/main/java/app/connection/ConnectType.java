/*
 * Names the two link transports that LinkManager.open can create: TCP or USB accessory (AOA).
 */
package app.connection;

public enum ConnectType {
    Tcp,
    Aoa

}
