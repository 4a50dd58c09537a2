// Stand-in for twitter-core's Result (not served): holds the answered value.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
