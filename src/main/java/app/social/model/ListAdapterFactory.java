/*
 * Wraps Gson's next adapter for each type so that deserialised lists come out read-only and never
 * null; writing is left unchanged.
 */
package app.social.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ListAdapterFactory implements TypeAdapterFactory {

  @SuppressWarnings("unchecked")
  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    // getDelegateAdapter skips this factory, so the wrapper cannot pick itself up again and
    // recurse.
    final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
    return new TypeAdapter<T>() {
      @Override
      public void write(JsonWriter out, T value) throws IOException {
        delegate.write(out, value);
      }

      @Override
      public T read(JsonReader in) throws IOException {
        T deserialized = delegate.read(in);
        // Only List types are changed: a JSON null becomes an empty list and any other list is
        // wrapped as unmodifiable, while other types return as Gson read them.
        if (List.class.isAssignableFrom(type.getRawType())) {
          if (deserialized == null) {
            deserialized = (T) Collections.<String>emptyList();
          } else {
            deserialized = (T) Collections.unmodifiableList((List<?>) deserialized);
          }
        }
        return deserialized;
      }
    };
  }
}
