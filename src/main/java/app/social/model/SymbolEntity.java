/*
 * A symbol's text, together with its position taken from IndexedEntity.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

public class SymbolEntity extends IndexedEntity {

  @SerializedName("text")
  public String text;
}
