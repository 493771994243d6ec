// Stand-in of the kd.bos platform: the data of an open form: header fields and entry rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    Object getValue(String field);

    Object getValue(String field, int row);

    void setValue(String field, Object value);

    void setValue(String field, Object value, int row);

    void beginInit();

    void endInit();

    DynamicObjectCollection getEntryEntity(String entryKey);

    void deleteEntryData(String entryKey);

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    int getEntryRowCount(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);
}
