package services;

import e8.b_2;
import e8.d_2;
import e8.e_2;
import e8.l_2;
import e8.m_2;
import h8.a_2;
import s7.h_2;

import java.util.concurrent.Callable;

/**
 * Service handles are static, so they are created once, when this class is first initialized.
 */
public final class LazyServices {

    /**
     * No holder instance is built here; each is built only when some supplier's call method reads
     * its holder.
     */
    static final h_2 audioService = a_2.h(new AudioServiceSupplier());
    static final h_2 cameraService = a_2.e(new CameraServiceSupplier());
    static final h_2 mediaService = a_2.f(new MediaServiceSupplier());
    static final h_2 sharedService = m_2.e();
    static final h_2 gpsService = a_2.g(new GpsServiceSupplier());

    static final class GpsServiceSupplier implements Callable<h_2> {

        @Override
        public h_2 call() throws Exception {
            return CameraHolder.instance;
        }
    }

    static final class AudioServiceSupplier implements Callable<h_2> {

        @Override
        public h_2 call() throws Exception {
            return GpsHolder.instance;
        }
    }

    static final class CameraServiceSupplier implements Callable<h_2> {

        @Override
        public h_2 call() throws Exception {
            return AudioHolder.instance;
        }
    }

    static final class MediaServiceSupplier implements Callable<h_2> {

        @Override
        public h_2 call() throws Exception {
            return MediaHolder.instance;
        }
    }

    // Each holder creates its instance on first access.
    static final class GpsHolder {
        /**
         * The JVM runs this initializer once under its class-initialization lock, so concurrent
         * first reads share one instance.
         */
        static final h_2 instance = new l_2();
    }

    static final class AudioHolder {
        static final h_2 instance = new b_2();
    }

    static final class CameraHolder {
        static final h_2 instance = new e_2();
    }

    static final class MediaHolder {
        static final h_2 instance = new d_2();
    }

    public static h_2 getAudioService() {
        return a_2.k(cameraService);
    }

    public static h_2 getMediaService() {
        return a_2.m(mediaService);
    }
}
