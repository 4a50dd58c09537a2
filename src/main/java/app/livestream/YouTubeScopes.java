package app.livestream;

/**
 * OAuth scopes for the credential; the second gives access to the YouTube account.
 */
public class YouTubeScopes {
  public static final String[] SCOPES = new String[] {
    "profile",
    "https://www.googleapis.com/auth/youtube"
  };
}
