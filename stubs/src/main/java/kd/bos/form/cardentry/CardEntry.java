// Stand-in of the kd.bos platform: an entry shown as cards; card group operations arrive as clicks on it.
package kd.bos.form.cardentry;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;

public class CardEntry extends EntryGrid {

    private final Map<Integer, Map<String, Boolean>> childVisible = new LinkedHashMap<>();

    public void addCardGroupOpsListeners(ClickListener listener) {
        addClickListener(listener);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        Map<String, Boolean> states = childVisible.computeIfAbsent(row, r -> new LinkedHashMap<>());
        for (String key : keys) {
            states.put(key, visible);
        }
        print("card " + getKey() + " row " + row + " visible=" + visible + ": " + String.join(",", Arrays.asList(keys)));
    }

    /** Which card children were shown or hidden, per row. */
    public Map<Integer, Map<String, Boolean>> getChildVisible() {
        return childVisible;
    }
}
