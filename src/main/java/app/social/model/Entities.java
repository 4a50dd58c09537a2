package app.social.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Entities {

  /**
   * One shared instance, built with every list null. Tweet falls back to it whenever an entity set
   * is null.
   */
  static final Entities EMPTY = new Entities(null, null, null, null, null);

  /**
   * Each list goes through ListUtils.copyOf, so later changes to the caller's lists are not taken
   * in.
   */
  public Entities(List<app.social.model.UrlEntity> urls, List<MentionEntity> userMentions, List<MediaEntity> media,
                  List<HashtagEntity> hashtags, List<SymbolEntity> symbols) {
    this.urls = ListUtils.copyOf(urls);
    this.userMentions = ListUtils.copyOf(userMentions);
    this.media = ListUtils.copyOf(media);
    this.hashtags = ListUtils.copyOf(hashtags);
    this.symbols = ListUtils.copyOf(symbols);
  }

  /**
   * Urls in the <code>Tweet</code> text.
   */
  @SerializedName("urls")
  public final List<UrlEntity> urls;

  /**
   * User mentions in the <code>Tweet</code> text,
   */
  @SerializedName("user_mentions")
  public final List<MentionEntity> userMentions;

  /**
   * Media elements associated with the <code>Tweet</code> text.
   */
  @SerializedName("media")
  public final List<MediaEntity> media;

  /**
   * Hashtags in the <code>Tweet</code> text.
   */
  @SerializedName("hashtags")
  public final List<HashtagEntity> hashtags;

  /**
   * Symbols in the <code>Tweet</code> text.
   */
  @SerializedName("symbols")
  public final List<SymbolEntity> symbols;
}
