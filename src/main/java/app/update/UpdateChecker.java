/*
 * Asks a version service whether a newer build of the running app exists, and reports the result
 * as a download URL or null through UpdateCallback. checkForUpdate looks up the package name and
 * sends it through a fresh ApkVersionManager. The reply arrives in a Callback2 wrapped in
 * Request2. That callback parses the reply as a NetModel, parses its data as an ApkVersionEntity,
 * and compares newVersion with the installed versionCode. The callback field is read only when the
 * reply arrives, so setCallback must run before then or the result is dropped.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.briritor.apk.entity.ApkVersionEntity;
import com.briritor.network.ApkVersionManager;
import com.briritor.network.entity.NetModel;

import app.locale.AppContextHolder;

import task.callback.Callback2;
import task.callback.Request2;

import updateui.UpdateView;

public class UpdateChecker {

    private Context context;

    private UpdateView view;

    private UpdateCallback callback;

    private ApkVersionManager versionManager = new ApkVersionManager();

    public UpdateChecker(Context context, UpdateView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Reads the package name through the application context held by AppContextHolder, not the
     * constructor's context; returns an empty string when the lookup throws.
     */
    private String currentPackageName() {
        Context ctx = AppContextHolder.getAppContext();
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        if (info == null)
            return "";
        return info.packageName;

    }

    /**
     * Returns the installed versionCode, or 0 when the lookup fails, in which case any positive
     * newVersion (for example 3 > 0) counts as newer.
     */
    private int currentVersionCode() {
        PackageManager manager = AppContextHolder.getAppContext().getPackageManager();
        try {
            return manager.getPackageInfo(currentPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            return 0;
        }

    }

    public void checkForUpdate() {
        String pkgName = currentPackageName();

        ApkVersionManager manager = new ApkVersionManager();
        Callback2 taskCallback = new Callback2() {
            @Override
            public void onSuccess(Object object) {

                // The raw reply is turned back into text and parsed as JSON; its data field is
                // parsed a second time as the version entity.
                NetModel netModel = JSON.parseObject(object.toString(), NetModel.class);
                if (netModel.isSuccess()) {
                    // A successful reply with null data reaches no branch that calls the callback,
                    // so nothing is reported.
                    if (netModel.getData() != null) {
                        ApkVersionEntity apkVersionEntity = JSON.parseObject(netModel.getData().toString(), ApkVersionEntity.class);
                        if (apkVersionEntity != null) {
                            // Example: newVersion 12 against installed 11 reports the open URL;
                            // against installed 12 it reports null.
                            if (apkVersionEntity.getNewVersion() > currentVersionCode()) {
                                if (callback != null) {
                                    callback.onUpdateUrl(apkVersionEntity.getOpenUrl());
                                }
                            } else {
                                if (callback != null) {
                                    callback.onUpdateUrl(null);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onUpdateUrl(null);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onUpdateUrl(null);
                    }
                }

            }

            @Override
            public void onFailure(Object object) {
                // Network or service failure is reported the same way as "no update": a null URL.
                if (callback != null) {
                    callback.onUpdateUrl(null);
                }
            }
        };

        manager.getOnlineNewApkFileInfo(pkgName, new Request2(taskCallback), false);

    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    private UpdateListener listener;

    public interface UpdateListener {

    }

    /**
     * Receives either the URL of a newer build or null when there is none or the check failed.
     */
    public interface UpdateCallback {
        public void onUpdateUrl(String url);
    }

}
