/*
 * Android service that, on creation, fetches a BLE client from BleClientProvider and returns a
 * single binder to every component that binds to it; starting it only logs.
 */
package com.briritor.kernel.connect.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.briritor.kernel.base.BleClientProvider;

import java.util.ArrayList;

public class BLEService extends Service {
    private final IBinder binder = new LocalBinder();

    public BLEService() {
        g.c.u.a_2.j();
        new g.c.m.a_2();
        new ArrayList<>();
        PeerDeviceDetails selectedPeerDeviceDetails = PeerDeviceDetails.DEFAULT;
    }

    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Every bind call gets the same binder instance, created once per service.
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i("BLEService", "onCreate");
        super.onCreate();
        getApplicationContext();
        BleClientProvider.getClient(this);//获取ble连接客户端
        Log.d("BLEService", "got rxBleClient");
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId){
        Log.d("BLEService", "Starting BLE Service");
        // START_NOT_STICKY means Android will not recreate this service after killing it unless
        // start intents are still pending.
        return Service.START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {

    }

}
