package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.locale.AppContextHolder;

import java.net.InetAddress;

/**
 * Resolves a host name on its own thread, so a caller can wait for it with a time limit; and
 * tells whether the phone has a connected network.
 */
public class HostResolver extends Thread {
    private final String host;
    private String resolvedHostAddress;

    public HostResolver(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            String address = InetAddress.getByName(host).getHostAddress();
            synchronized (this) {
                resolvedHostAddress = address;
            }
        } catch (Exception e) {
            // unresolved: the address stays null
        }
    }

    public synchronized String getResolvedHostAddress() {
        return resolvedHostAddress;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
