// Stand-in of the kd.bos platform: a form's data: header fields and entry rows. A change made outside
// beginInit/endInit is passed to the plug-ins' propertyChanged.
package kd.bos.mvc.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.FormMeta;

public class FormModel implements IDataModel {

    private final FormView view;

    private final FormMeta meta;

    private final DynamicObject header;

    private final Map<String, DynamicObjectCollection> entries = new LinkedHashMap<>();

    private final Map<String, Integer> currentRows = new LinkedHashMap<>();

    private int init;

    public FormModel(FormView view, FormMeta meta) {
        this.view = view;
        this.meta = meta;
        this.header = new DynamicObject(view.getFormShowParameter().getFormId());
        if (meta != null) {
            meta.fields().keySet().forEach(field -> header.set(field, null));
        }
    }

    public DynamicObject getDataEntity() {
        return header;
    }

    private String entryOf(String field) {
        return meta == null ? null : meta.entryOf(field);
    }

    private DynamicObject owner(String field, int row) {
        String entryKey = entryOf(field);
        if (entryKey == null) {
            return header;
        }
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public Object getValue(String field) {
        String entryKey = entryOf(field);
        return getValue(field, entryKey == null ? -1 : getEntryCurrentRowIndex(entryKey));
    }

    @Override
    public Object getValue(String field, int row) {
        DynamicObject owner = owner(field, row);
        return owner == null ? null : owner.get(field);
    }

    @Override
    public void setValue(String field, Object value) {
        String entryKey = entryOf(field);
        setValue(field, value, entryKey == null ? -1 : getEntryCurrentRowIndex(entryKey));
    }

    @Override
    public void setValue(String field, Object value, int row) {
        DynamicObject owner = owner(field, row);
        if (owner == null) {
            return;
        }
        Object old = owner.get(field);
        owner.set(field, value);
        // Only propertyChanged reaches the plug-ins here, and only after the value is stored. The
        // platform also raises beforePropertyChanged before the change.
        if (init == 0 && !Objects.equals(old, value)) {
            view.firePropertyChanged(field, old, value);
        }
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return entries.computeIfAbsent(entryKey, k -> new DynamicObjectCollection());
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.put(entryKey, -1);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        // The new row holds only nulls for the entry's fields, and no row event reaches the
        // plug-ins, whereas the platform fires afterAddRow to them.
        DynamicObject row = new DynamicObject(entryKey);
        if (meta != null) {
            meta.entryFields(entryKey).keySet().forEach(field -> row.set(field, null));
        }
        getEntryEntity(entryKey).add(row);
        return getEntryEntity(entryKey).size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, -1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }
}
