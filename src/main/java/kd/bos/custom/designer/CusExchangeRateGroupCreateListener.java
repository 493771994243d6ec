/*
 * Expands an exchange-rate group field returned by the add-field dialog into the elements the designer
 * adds: the group itself and the fields it groups, the source currency, the local currency and the
 * exchange rate. Their keys are the group key with a suffix, kept unique among the entity's items by a
 * trailing number. The property updates give each element its Key, Name, IsvFlag (the current ISV) and
 * FieldName (the group's as returned, if any; for the grouped fields fk_ for a third-party ISV, f
 * otherwise, with the key, cut to 25 characters), and link the group to its fields.
 */
package kd.bos.custom.designer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.custom.util.CusDevMetaIsvChecker;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.designer.ExchangeRateGroupCreateUIElemntListener;
import kd.bos.isv.ISVService;

/**
 * 汇率组字段自动创建
 */
public class CusExchangeRateGroupCreateListener extends ExchangeRateGroupCreateUIElemntListener {

    private static final String PROJECT = "bos-custom-devportal-plugin";
    private static final String META_TYPE = "entitymeta";
    private static final int MAX_FIELDNAME_LENGTH = 25;

    /**
     * Grouped fields: key suffix, element type and the group property that points at the field.
     */
    private static final String[][] GROUP_FIELDS = new String[][]{
            {"curr", "CurrencyField", "CurrencyField"},
            {"lcurr", "CurrencyField", "LocalCurrencyField"},
            {"rate", "ExchangeRateField", "ExchangeRateField"}};

    /**
     * 生成汇率组及其字段
     */
    public void createEntityElements(Map<String, Object> ret, List<Map<String, Object>> entityItems, List<Map<String, Object>> addFieldActs, List<Map<String, Object>> appendPropActs) {
        String groupKey = (String) ret.get("Key");
        String groupName = (String) ret.get("Name");
        String groupId = (String) ret.get("Id");
        Set<String> keys = new HashSet<>();
        if (entityItems != null) {
            for (Map<String, Object> item : entityItems) {
                if (item.get("Key") != null) {
                    keys.add(item.get("Key").toString().toLowerCase());
                }
            }
        }

        keys.add(groupKey.toLowerCase());
        addFieldActs.add(buildField(groupId, groupKey, groupName, (String) ret.get("_Type_")));
        appendElementProps(appendPropActs, groupId, groupKey, groupName, (String) ret.get("FieldName"));
        String[] names = new String[]{
                ResManager.loadKDString("原币", "CusExchangeRateGroupCreateListener_0", PROJECT),
                ResManager.loadKDString("本位币", "CusExchangeRateGroupCreateListener_1", PROJECT),
                ResManager.loadKDString("汇率", "CusExchangeRateGroupCreateListener_2", PROJECT)};
        for (int i = 0; i < GROUP_FIELDS.length; i++) {
            String key = groupKey + "_" + GROUP_FIELDS[i][0];
            for (int suffix = 1; keys.contains(key.toLowerCase()); suffix++) {
                key = groupKey + "_" + GROUP_FIELDS[i][0] + suffix;
            }

            keys.add(key.toLowerCase());
            String id = Uuid16.create();
            String name = groupName + names[i];
            addFieldActs.add(buildField(id, key, name, GROUP_FIELDS[i][1]));
            String fieldName = (CusDevMetaIsvChecker.isThirdIsv() ? "fk_" : "f") + key;
            appendElementProps(appendPropActs, id, key, name, fieldName.length() > MAX_FIELDNAME_LENGTH ? fieldName.substring(0, MAX_FIELDNAME_LENGTH) : fieldName);
            appendPropActs.add(buildProp(groupId, GROUP_FIELDS[i][2], key));
        }
    }

    private Map<String, Object> buildField(String id, String key, String name, String type) {
        Map<String, Object> field = new HashMap<>(8);
        field.put("fieldNumber", key);
        field.put("fieldName", name);
        field.put("fieldType", type);
        field.put("Id", id);
        field.put("id", id);
        return field;
    }

    private void appendElementProps(List<Map<String, Object>> appendPropActs, String id, String key, String name, String fieldName) {
        appendPropActs.add(buildProp(id, "Key", key));
        appendPropActs.add(buildProp(id, "Name", name));
        if (fieldName != null) {
            appendPropActs.add(buildProp(id, "FieldName", fieldName));
        }

        appendPropActs.add(buildProp(id, "IsvFlag", ISVService.getISVInfo().getId()));
    }

    private Map<String, Object> buildProp(String itemId, String propertyName, Object value) {
        Map<String, Object> prop = new HashMap<>(4);
        prop.put("itemId", itemId);
        prop.put("metaType", META_TYPE);
        prop.put("propertyName", propertyName);
        prop.put("value", value);
        return prop;
    }
}
