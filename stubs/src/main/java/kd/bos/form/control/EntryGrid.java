// Stand-in of the kd.bos platform: the grid of an entry; its selection follows the entry's current row.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

    private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();

    private int[] selectRows = new int[0];

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        dataBindListeners.add(listener);
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }

    public List<HyperLinkClickListener> getHyperLinkListeners() {
        return hyperLinkListeners;
    }

    public List<EntryGridBindDataListener> getDataBindListeners() {
        return dataBindListeners;
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int row) {
        selectRows(row, true);
    }

    public void selectRows(int row, boolean focus) {
        selectRows = row < 0 ? new int[0] : new int[]{row};
        getView().getModel().setEntryCurrentRowIndex(getKey(), row);
        print("select " + getKey() + " " + row);
    }

    public void setCustomProperties(String key, int row, Map<String, Object> properties) {
        print("properties " + key + " row " + row + ": " + SerializationUtils.toJsonString(properties));
    }

    public void setColumnProperty(String column, String property, Object value) {
        print("column " + getKey() + "." + column + " " + property + "=" + value);
    }
}
