/*
 * An immutable tweet whose public final fields map to JSON keys. It is built either by Gson or
 * through the long constructor, which TweetBuilder calls. Identity rests on the numeric id alone:
 * two tweets with the same id are equal and hash alike, whatever else differs. When built through
 * the constructor, a null entity group is replaced with Entities.EMPTY.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tweet {

    /**
     * Gson uses this no-argument constructor before setting fields from JSON, so a key missing
     * from the JSON keeps the value given here. Entities and extendedEntities stay Entities.EMPTY,
     * the id strings stay "0", numbers stay 0 and booleans stay false.
     */
    private Tweet() {
        this(null, null, null, Entities.EMPTY, Entities.EMPTY, 0, false, null,
                0, "0", null, 0,
                "0", 0, "0", null,
                null, false, null, 0,
                "0", null, 0, false,
                null, null, null, null,
                false, null, false, null,
                null, null);
    }

    /**
     * Returns true if the other tweet has the same id.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof Tweet)) {
            return false;
        }
        Tweet otherTweet = (Tweet) other;
        // Only id is compared, so a copy made with a different favorited flag still equals the
        // original.
        return id == otherTweet.id;
    }

    public long getId() {
        return id;
    }

    /**
     * Return the id, casted as an integer.
     */
    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits, so id 4294967297 (2^32 + 1) hashes to 1, the same as id
        // 1, although the two tweets are not equal.
        return (int) id;
    }


    public Tweet(ParamView view, String createdAt, Object currentUserRetweet, Entities entities, Entities extendedEntities, Integer favoriteCount, boolean javafavorited, String filterLevel, long id, String idStr, String inReplyToScreenName, long inReplyToStatusId,
                 String inReplyToStatusIdStr, long inReplyToUserId, String inReplyToUserIdStr, String lang, Placeholder place, boolean possiblySensitive, Object scopes, long quotedStatusId, String quotedStatusIdStr, Tweet quotedStatus, int retweetCount,
                 boolean retweeted, Tweet retweetedStatus, String source, String text, List<Integer> displayTextRange, boolean truncated,
                 User user, boolean withheldCopyright, List<String> withheldInCountries, String withheldScope, LinePoint coordinates) {


        this.createdAt = createdAt;
        this.currentUserRetweet = currentUserRetweet;
        // Through this constructor a null entity group becomes Entities.EMPTY, so tweets from
        // TweetBuilder never hold null here.
        this.entities = entities == null ? Entities.EMPTY : entities;
        this.extendedEntities = extendedEntities == null ? Entities.EMPTY : extendedEntities;
        // An Integer that may be null, for example when TweetBuilder never set it.
        this.favoriteCount = favoriteCount;
        this.favorited = javafavorited;
        this.filterLevel = filterLevel;
        this.id = id;
        this.idStr = idStr;
        this.inReplyToScreenName = inReplyToScreenName;
        this.inReplyToStatusId = inReplyToStatusId;
        this.inReplyToStatusIdStr = inReplyToStatusIdStr;
        this.inReplyToUserId = inReplyToUserId;
        this.inReplyToUserIdStr = inReplyToUserIdStr;
        this.lang = lang;
        this.possiblySensitive = possiblySensitive;
        this.scopes = scopes;
        this.quotedStatusId = quotedStatusId;
        this.quotedStatusIdStr = quotedStatusIdStr;
        this.quotedStatus = quotedStatus;
        this.retweetCount = retweetCount;
        this.retweeted = retweeted;
        this.retweetedStatus = retweetedStatus;
        this.source = source;
        this.text = text;
        this.displayTextRange = ListUtils.copyOf(displayTextRange);
        this.truncated = truncated;
        this.user = user;
        this.withheldCopyright = withheldCopyright;
        this.withheldInCountries = ListUtils.copyOf(withheldInCountries);
        this.withheldScope = withheldScope;
    }


    @SerializedName("created_at")
    public final String createdAt;

    @SerializedName("current_user_retweet")
    public final Object currentUserRetweet;

    @SerializedName("entities")
    public final Entities entities;

    @SerializedName("extended_entities")
    public final Entities extendedEntities;

    @SerializedName("favorite_count")
    public final Integer favoriteCount;

    @SerializedName("favorited")
    public final boolean favorited;

    @SerializedName("filter_level")
    public final String filterLevel;

    /**
     * The only field that equals and hashCode use.
     */
    @SerializedName("id")
    public final long id;

    @SerializedName("id_str")
    public final String idStr;

    @SerializedName("in_reply_to_screen_name")
    public final String inReplyToScreenName;

    @SerializedName("in_reply_to_status_id")
    public final long inReplyToStatusId;

    @SerializedName("in_reply_to_status_id_str")
    public final String inReplyToStatusIdStr;

    @SerializedName("in_reply_to_user_id")
    public final long inReplyToUserId;

    @SerializedName("in_reply_to_user_id_str")
    public final String inReplyToUserIdStr;

    @SerializedName("lang")
    public final String lang;

    @SerializedName("possibly_sensitive")
    public final boolean possiblySensitive;

    @SerializedName("scopes")
    public final Object scopes;

    @SerializedName("quoted_status_id")
    public final long quotedStatusId;

    @SerializedName("quoted_status_id_str")
    public final String quotedStatusIdStr;

    /**
     * A nested tweet of the same type, read recursively by Gson; it stays null when the key is
     * missing.
     */
    @SerializedName("quoted_status")
    public final Tweet quotedStatus;


    @SerializedName("retweet_count")
    public final int retweetCount;

    @SerializedName("retweeted")
    public final boolean retweeted;

    @SerializedName("retweeted_status")
    public final Tweet retweetedStatus;

    @SerializedName("source")
    public final String source;

    /**
     * Read from either "text" or "full_text", whichever the JSON holds; when Gson writes the
     * tweet, it uses "text".
     */
    @SerializedName(value = "text", alternate = "full_text")
    public final String text;

    @SerializedName("display_text_range")
    public final List<Integer> displayTextRange;

    @SerializedName("truncated")
    public final boolean truncated;

    @SerializedName("user")
    public final User user;

    @SerializedName("withheld_copyright")
    public final boolean withheldCopyright;

    @SerializedName("withheld_in_countries")
    public final List<String> withheldInCountries;

    @SerializedName("withheld_scope")
    public final String withheldScope;

}
