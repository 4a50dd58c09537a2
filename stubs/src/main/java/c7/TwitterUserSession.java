// Stand-in for twitter-core's TwitterSession (scrambled c7 name, not served): a signed-in user's token and id.
package c7;

public class TwitterUserSession {

    private final String token;
    private final long userId;

    public TwitterUserSession(String token, long userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }
}
