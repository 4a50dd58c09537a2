/*
 * Adds a media item's numeric id, secure URL, type and alt text to the fields that UrlEntity
 * reads.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

public class MediaEntity extends UrlEntity {

  @SerializedName("id")
  public long id;

  @SerializedName("media_url_https")
  public String mediaUrlHttps;

  @SerializedName("type")
  public String type;

  @SerializedName("ext_alt_text")
  public String extAltText;

}
