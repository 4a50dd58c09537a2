/*
 * Creates RxJava schedulers in static fields when the class is first initialized, and exposes two
 * of them through RxJavaPlugins hooks. Each non-trampoline field goes through an RxJavaPlugins
 * init method with a supplier. An installed init handler receives that supplier and decides the
 * result; otherwise the supplier is called, and it reads a nested holder, which builds its
 * concrete scheduler. A null result makes the init method throw. The getters apply the matching
 * on-hook on every call, so a hook installed after initialization still changes what they return.
 */
package services;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class LazyServices {

    /**
     * Single-thread scheduler: AudioServiceSupplier returns the SingleScheduler held by GpsHolder.
     */
    static final Scheduler audioService = RxJavaPlugins.initSingleScheduler(new AudioServiceSupplier());
    static final Scheduler cameraService = RxJavaPlugins.initComputationScheduler(new CameraServiceSupplier());
    static final Scheduler mediaService = RxJavaPlugins.initIoScheduler(new MediaServiceSupplier());
    /**
     * Shared trampoline singleton that runs work on the calling thread, so no init hook or
     * supplier is involved.
     */
    static final Scheduler sharedService = TrampolineScheduler.instance();
    static final Scheduler gpsService = RxJavaPlugins.initNewThreadScheduler(new GpsServiceSupplier());

    static final class GpsServiceSupplier implements Callable<Scheduler> {

        @Override
        public Scheduler call() throws Exception {
            return CameraHolder.instance;
        }
    }

    static final class AudioServiceSupplier implements Callable<Scheduler> {

        @Override
        public Scheduler call() throws Exception {
            return GpsHolder.instance;
        }
    }

    static final class CameraServiceSupplier implements Callable<Scheduler> {

        @Override
        public Scheduler call() throws Exception {
            return AudioHolder.instance;
        }
    }

    static final class MediaServiceSupplier implements Callable<Scheduler> {

        @Override
        public Scheduler call() throws Exception {
            return MediaHolder.instance;
        }
    }

    // Each holder creates its instance on first access.
    static final class GpsHolder {
        static final Scheduler instance = new SingleScheduler();
    }

    static final class AudioHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class CameraHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }

    static final class MediaHolder {
        static final Scheduler instance = new IoScheduler();
    }

    public static Scheduler getAudioService() {
        // Hands out the computation scheduler stored in cameraService, after the computation hook.
        return RxJavaPlugins.onComputationScheduler(cameraService);
    }

    public static Scheduler getMediaService() {
        return RxJavaPlugins.onIoScheduler(mediaService);
    }
}
