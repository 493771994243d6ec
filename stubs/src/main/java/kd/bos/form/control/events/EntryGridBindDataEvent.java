// Stand-in of the kd.bos platform: the rows of an entry being sent, and data sent along with them.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.RowDataEntity;

public class EntryGridBindDataEvent extends EventObject {

    private final List<RowDataEntity> rows;

    private final Map<String, Object> data;

    public EntryGridBindDataEvent(Object source, List<RowDataEntity> rows, Map<String, Object> data) {
        super(source);
        this.rows = rows;
        this.data = data;
    }

    public List<RowDataEntity> getRows() {
        return rows;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
