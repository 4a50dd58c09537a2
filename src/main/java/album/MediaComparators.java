/*
 * Supplies a comparator that sorts media models by create date, latest first.
 */
package album;

import com.briritor.album.entity.MediaModel;

import java.util.Comparator;

public class MediaComparators {

    // Orders media by creation date, newest first.
    public static Comparator dateComparator() {
        return new Comparator<MediaModel>() {

            @Override
            public int compare(MediaModel o1, MediaModel o2) {
                Long create = o1.getCreateDate();
                long otherCreate = o2.getCreateDate();
                // Comparing o2's date with o1's reverses the natural order: dates 100 and 200 give
                // a positive result, so 200 sorts first.
                return Long.valueOf(otherCreate).compareTo(create);
            }
        };
    }
}
