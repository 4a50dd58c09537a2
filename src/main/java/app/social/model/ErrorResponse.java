package app.social.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An error response carrying a list of errors.
 */
public class ErrorResponse {

  /**
   * Gson can use this no-arg constructor and then sets errors from the JSON.
   */
  private ErrorResponse() {
    this(null);
  }

  public ErrorResponse(List<TwitterError> errors) {
    this.errors = ListUtils.copyOf(errors);
  }

  @SerializedName("errors")
  public final List<TwitterError> errors;
}
