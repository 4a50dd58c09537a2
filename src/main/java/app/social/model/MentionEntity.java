/*
 * A user mention's screen name, together with its position taken from IndexedEntity.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

public class MentionEntity extends IndexedEntity {

  @SerializedName("screen_name")
  public String screenName;
}
