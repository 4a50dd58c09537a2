package app.social.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped account of the signed-in user: display name and avatar URL.
 */
public class TwitterUser {

  @SerializedName("name")
  public String name;

  @SerializedName("profile_image_url_https")
  public String imageUrl;

}
