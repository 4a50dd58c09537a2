// Stand-in for twitter-core's Callback (scrambled c7 name, not served): the sign-in result callback TwitterLogin passes.
package c7;

public abstract class TwitterCallback<T> {

    public abstract void success(TwitterResult<T> result);

    public abstract void failure(TwitterSdkException exception);
}
