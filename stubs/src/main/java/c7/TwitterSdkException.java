// Stand-in for twitter-core's TwitterException (scrambled c7 name, not served).
package c7;

public class TwitterSdkException extends RuntimeException {

    public TwitterSdkException(String message) {
        super(message);
    }
}
