/*
 * Gives an entity's start and end offsets from its indices list: getStart reads element 0 and
 * getEnd reads element 1, and a null or shorter list throws.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

class IndexedEntity implements Serializable {

  public int getEnd() {
    return indices.get(1);
  }

  public int getStart() {
    return indices.get(0);
  }

  @SerializedName("indices")
  public List<Integer> indices;
}
