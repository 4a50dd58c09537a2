/*
 * Keeps a read-only view of extra key-value data; the no-argument form uses an empty map.
 */
package app.social.model;

import java.util.Collections;
import java.util.Map;

public class ExtraFields {

	private final Map<String, Object> extras;


	public ExtraFields() {
		this(Collections.<String, Object>emptyMap());
	}

	public ExtraFields(Map<String, Object> extras) {
		this.extras = Collections.unmodifiableMap(extras);
	}
}
