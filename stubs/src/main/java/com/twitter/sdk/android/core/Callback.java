// Stand-in for twitter-core's Callback (not served): the sign-in result callback TwitterLogin passes.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
