/*
 * Finds URL spans in text and returns them as Entity records with start and end offsets.
 * extractEntities runs the UrlPatterns.URL regex left to right, keeps each match that passes a
 * group check, and may trim it to its authority part before recording it. requiresDot is the only
 * shared state: it picks the quick pre-check character and whether the prefix check applies.
 */
package text.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

public class TextEntityExtractor {
    /**
     * When true, text with no '.' is rejected up front, and a match without group 4 is kept only
     * if group 2 does not fully match INVALID_PREFIX. When false, the pre-check looks for ':' and
     * only matches with group 4 are kept.
     */
    protected boolean requiresDot = true;


    public  static class Entity {
        public enum EntityType {
            URL, HASHTAG, MENTION, CASHTAG
        }

        protected int start;
        protected int end;
        protected final String value;
        protected final String rawText;
        protected final EntityType type;
        protected String displayUrl = null;
        protected String expandedUrl = null;

        public Entity(int start, int end, String text, EntityType type) {
            this(start, end, text, null, type);
        }

        public Entity(int start, int end, String value, String rawText, EntityType type) {
            this.start = start;
            this.end = end;
            this.value = value;
            this.rawText = rawText;
            this.type = type;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Entity)) {
                return false;
            }

            final Entity other = (Entity) obj;
            // Equality ignores rawText, displayUrl and expandedUrl, so two entities with the same
            // type, span and value are equal even if their raw text differs; hashCode sums the
            // same four fields.
            return type.equals(other.type) && start == other.start && end == other.end && value.equals(other.value);
        }

        @Override
        public int hashCode() {
            return type.hashCode() + value.hashCode() + start + end;
        }

        @Override
        public String toString() {
            return value + "(" + type + ") [" + start + "," + end + "]";
        }
    }

    /**
     * 字符检测
     */
    public List<Entity> extractEntities(String text) {
        // Cheap pre-check before the regex runs: with requiresDot true, "see example" holds no
        // '.', so the shared immutable empty list is returned; every other path returns a new
        // ArrayList.
        if (text == null || text.length() == 0 || text.indexOf(requiresDot?'.':':') == -1) {
            return Collections.emptyList();
        }

        final List<Entity> processedEntities = new ArrayList<Entity>();

        final Matcher matcher = UrlPatterns.URL.matcher(text);
        while (matcher.find()) {
            if (matcher.group(4) != null || (requiresDot && !UrlPatterns.INVALID_PREFIX.matcher(matcher.group(2)).matches())) {
                String url = matcher.group(3);
                int urlStart = matcher.start(3);
                int urlEnd = matcher.end(3);
                final Matcher authority_matcher = UrlPatterns.AUTHORITY.matcher(url);
                // If the authority pattern is found, only its matched text is kept and the end is
                // recomputed from the unchanged start: a URL at offset 5 whose authority match is
                // 11 characters gets end 16.
                if (authority_matcher.find()) {
                    url = authority_matcher.group();
                    urlEnd = urlStart + url.length();
                }
                processedEntities.add(new Entity(urlStart, urlEnd, url, Entity.EntityType.URL));

            }
        }


        return processedEntities;
    }
}
