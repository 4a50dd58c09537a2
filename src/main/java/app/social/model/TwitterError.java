/*
 * Holds a numeric error code read from an error response.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

public class TwitterError {

  @SerializedName("code")
  public int code;

}
