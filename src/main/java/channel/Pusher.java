/*
 * Declares two boolean readiness checks, each taking an int key.
 */
package channel;

public interface Pusher {

    boolean isMediaReady(int key);

    boolean isUploadReady(int key);
}
