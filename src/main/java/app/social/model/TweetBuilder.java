/*
 * Makes a changed copy of a Tweet. copyFrom takes every field the Tweet constructor stores, the
 * setters change favorited or id, and build passes everything back through that constructor.
 * Fields never set keep Java defaults, except id, which starts at -1.
 */
package app.social.model;

import java.util.List;
import java.util.Objects;

public class TweetBuilder {

  private String createdAt;
  private Object currentUserRetweet;
  private Entities entities;
  private Entities extendedEntities;
  private String filterLevel;
  private List<Integer> displayTextRange;
  private Integer favoriteCount;
  private User user;
  private String inReplyToScreenName;
  private String inReplyToStatusIdStr;
  private long inReplyToStatusId;
  private String inReplyToUserIdStr;
  private long inReplyToUserId;
  private String text;
  private long quotedStatusId;
  private String quotedStatusIdStr;
  private String source;
  /**
   * Because id starts at -1, a tweet built without copyFrom or setId has id -1, and any two such
   * tweets are equal under Tweet.equals.
   */
  private long id = -1;
  private String idStr;
  private String lang;
  private Object scopes;
  private String withheldScope;
  private Tweet retweetedStatus;
  private Tweet quotedStatus;
  private List<String> withheldInCountries;
  private boolean truncated;
  private boolean possiblySensitive;
  private boolean withheldCopyright;
  private boolean retweeted;
  private boolean favorited;
  private int retweetCount;

  public TweetBuilder copyFrom(Tweet tweet) {
    // A null tweet throws NullPointerException before any field is touched, so the builder is left
    // as it was.
    Objects.requireNonNull(tweet);
    this.createdAt = tweet.createdAt;
    this.currentUserRetweet = tweet.currentUserRetweet;
    // References are taken as they are, so lists and nested tweets are shared with the source
    // tweet rather than copied at this step.
    this.entities = tweet.entities;
    this.extendedEntities = tweet.extendedEntities;
    this.filterLevel = tweet.filterLevel;
    this.favoriteCount = tweet.favoriteCount;
    this.favorited = tweet.favorited;
    this.idStr = tweet.idStr;
    this.id = tweet.id;
    this.inReplyToScreenName = tweet.inReplyToScreenName;
    this.inReplyToStatusIdStr = tweet.inReplyToStatusIdStr;
    this.inReplyToStatusId = tweet.inReplyToStatusId;
    this.inReplyToUserId = tweet.inReplyToUserId;
    this.inReplyToUserIdStr = tweet.inReplyToUserIdStr;
    this.text = tweet.text;
    this.quotedStatusId = tweet.quotedStatusId;
    this.quotedStatusIdStr = tweet.quotedStatusIdStr;
    this.source = tweet.source;
    this.lang = tweet.lang;
    this.scopes = tweet.scopes;
    this.withheldScope = tweet.withheldScope;
    this.retweetedStatus = tweet.retweetedStatus;
    this.quotedStatus = tweet.quotedStatus;
    this.withheldInCountries = tweet.withheldInCountries;
    this.truncated = tweet.truncated;
    this.possiblySensitive = tweet.possiblySensitive;
    this.withheldCopyright = tweet.withheldCopyright;
    this.retweeted = tweet.retweeted;
    this.retweetCount = tweet.retweetCount;
    this.displayTextRange = tweet.displayTextRange;
    this.user = tweet.user;
    return this;
  }

  public Tweet build() {
    // view, place and coordinates go in as null. If entities were never set, the constructor
    // substitutes Entities.EMPTY, and an unset favoriteCount stays null.
    return new Tweet(null, createdAt, currentUserRetweet, entities, extendedEntities, favoriteCount, favorited, filterLevel,
        id, idStr, inReplyToScreenName, inReplyToStatusId, inReplyToStatusIdStr, inReplyToUserId, inReplyToUserIdStr,
        lang, null, possiblySensitive, scopes, quotedStatusId, quotedStatusIdStr,
        quotedStatus, retweetCount, retweeted, retweetedStatus, source, text, displayTextRange, truncated,
        user, withheldCopyright, withheldInCountries, withheldScope, null);
  }

  /**
   * For example, new TweetBuilder().copyFrom(t).setFavorited(true).build() gives a tweet with
   * favorited true that still equals t, because the ids match.
   */
  public TweetBuilder setFavorited(boolean value) {
    favorited = value;
    return this;
  }

  public TweetBuilder setId(long id) {
    this.id = id;
    return this;
  }
}
