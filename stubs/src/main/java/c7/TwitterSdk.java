// Stand-in for twitter-core's TwitterCore (scrambled c7 name, not served): nobody can sign in here, so there is never an active session.
package c7;

public class TwitterSdk {

    private static final TwitterSdk INSTANCE = new TwitterSdk();

    private final SessionManager sessionManager = new SessionManager();

    public static TwitterSdk getInstance() {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public static class SessionManager {

        public TwitterUserSession getActiveSession() {
            return null;
        }
    }
}
