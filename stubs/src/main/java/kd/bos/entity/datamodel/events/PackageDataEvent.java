// Stand-in of the kd.bos platform: one cell of an entry row being sent to the browser.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {

    private final DynamicObject rowData;

    private final Object formatValue;

    private Map<String, Object> cellFmtMap;

    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue) {
        super(source);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public Map<String, Object> getCellFmtMap() {
        return cellFmtMap;
    }

    public void setCellFmtMap(Map<String, Object> cellFmtMap) {
        this.cellFmtMap = cellFmtMap;
    }
}
