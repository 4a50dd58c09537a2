/*
 * Extends Callback2 with a callback delivering a list of strings.
 */
package task.callback;

import java.util.ArrayList;

public interface ListCallback extends Callback2 {
    void onItems(ArrayList<String> items);
}
