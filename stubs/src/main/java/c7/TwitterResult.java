// Stand-in for twitter-core's Result (scrambled c7 name, not served): holds the answered value.
package c7;

public class TwitterResult<T> {

    public final T data;

    public TwitterResult(T data) {
        this.data = data;
    }
}
