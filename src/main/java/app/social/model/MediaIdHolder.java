/*
 * Carries the string form of a media id read from JSON.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

public class MediaIdHolder {

  @SerializedName("media_id_string")
  public String mediaIdString;
}
