/*
 * Backs a dialog for adding a field to a bill or base-data entity and hands the new field's
 * description back to the opening form. On new data it fills the field-type combo from the domain
 * model's visible Field categories, honouring an auto-create whitelist passed as a custom
 * parameter. It also seeds the field number with the ISV prefix when the current developer is a
 * third-party ISV. Every edit to the number is lowercased and, for a third-party ISV, re-prefixed
 * and de-duplicated against the keys parsed from the "entityContext" JSON. On OK, doOk validates
 * number, name and type, builds a map for the new field, returns it to the parent and closes.
 */
package kd.bos.custom.designer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.custom.util.CusDevMetaIsvChecker;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.metadata.domainmodel.Category;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.Property;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;

/**
 * 单据和基础资料实体添加字段页面插件
 */
public class CusDevAddEntityFieldPlugin extends AbstractFormPlugin {

    private static final String KEY_BTNOK = "btnok";
    private static final String KEY_BTNCANCEL = "btncancel";

    private static final String KEY_FIELDTYPE = "cmbfieldtype";
    private static final String KEY_FIELDNAME = "txtfieldname";
    private static final String KEY_FIELDNUMBER = "txtfieldnumber";
    private static final String ENTITY_ID = "entityId";
    private static final String IS_STD = "isStd";
    /**
     * Prefixes that startWithNumber rejects, so a number like "1abc" fails validation.
     */
    private static final String[] NUMBERS = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    @Override
    public void initialize() {
        // Only these two buttons get listeners; click dispatches on their keys.
        addClickListeners(KEY_BTNOK, KEY_BTNCANCEL);
    }

    /**
     * Any custom parameter that is not a List yields an empty list, so no create-type-1 field type
     * is offered and autoCreateType is always false. Elements go through String.valueOf so they
     * compare as strings with element type ids.
     */
    private List<String> getAutoCreateWhiteList() {
        Object data = getView().getFormShowParameter().getCustomParam("autoCreateWhiteList");
        List<String> list = new ArrayList<>();
        if (data instanceof List) {
            List<Object> items = (List<Object>) data;
            for (Object it : items) {
                list.add(String.valueOf(it));
            }
        }
        return list;
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        // 设置字段类型
        ComboEdit comboFieldType = getControl(KEY_FIELDTYPE);

        List<ComboItem> comboItems = new ArrayList<>(10);
        DomainModelType domainModelType = DomainModelTypeFactory.getDomainModelType(getModelType(), true);
        List<String> whites = getAutoCreateWhiteList();
        for (Category category : domainModelType.getCategories()) {
            // Only visible categories whose base type is Field feed the combo; doOk's lookup later
            // skips the visibility test.
            if (!category.isVisible() || !"Field".equalsIgnoreCase(category.getBaseType())) {
                continue;
            }
            for (ElementType elementType : category.getElementTypes()) {
                // 创建类型为1的字段仅在白名单内时可选
                if(elementType.getCreateType() != 1
                        || whites.contains(elementType.getId())){
                    ComboItem comboItem = new ComboItem();
                    comboItem.setCaption(elementType.getName());
                    comboItem.setValue(elementType.getId());
                    comboItems.add(comboItem);
                }

            }
        }
        comboFieldType.setComboItems(comboItems);

        // 设置字段标识为默认前缀
        getModel().setValue(KEY_FIELDNUMBER, this.createDefKey());

        // The first item is preselected; if no type qualifies the type stays blank and doOk
        // rejects it.
        if (!comboItems.isEmpty()) {
            getModel().setValue(KEY_FIELDTYPE, comboItems.get(0).getValue());
        }
        // Runs last so a caller-supplied type overrides the default selection; it is not checked
        // against the combo items.
        setAndHideFieldType();
    }

    /**
     * 如果前端传入字段类型，则默认设置并且隐藏字段类型选择器
     */
    private void setAndHideFieldType() {
        String fieldType = (String)getView().getFormShowParameter().getCustomParam("fieldType");
        if(StringUtils.isNotBlank(fieldType)){
            getView().setVisible(false, new String[]{KEY_FIELDTYPE});
            getModel().setValue(KEY_FIELDTYPE, fieldType);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        if (KEY_FIELDNUMBER.equals(args.getProperty().getName())) {
            // Only the first entry of the change set is read.
            Object v = args.getChangeSet()[0].getNewValue();
            if (v != null && !StringUtils.isBlank(v)) {
                v = v.toString().toLowerCase(Locale.ENGLISH);
            }

            String isv = ISVService.getISVInfo().getId();
            if (this.isThirdIsv()) {
                // The write-back is made between beginInit and endInit so it is applied as
                // initialization rather than as a further user edit of this property.
                getModel().beginInit();
                if (v != null && !StringUtils.isBlank(v)) {
                    // The prefix test ignores case. Example with ISV id "abc": typing "Name" gives
                    // "name", which becomes "abc_name". A number already starting with "abc_" is
                    // kept as typed, with no duplicate check.
                    if (!StringUtils.startsWithIgnoreCase(v.toString(), isv + "_")) {
                        getModel().setValue(KEY_FIELDNUMBER, this.appendIsvPrefix(v.toString()));
                    } else {
                        getModel().setValue(KEY_FIELDNUMBER, v);
                    }
                } else {
                    // Clearing the number restores the bare prefix.
                    getModel().setValue(KEY_FIELDNUMBER, createDefKey());
                }

                getModel().endInit();
            } else if (StringUtils.isNotBlank(v)) {
                getModel().beginInit();
                getModel().setValue(KEY_FIELDNUMBER, v);
                getModel().endInit();
            }

        }
    }

    private String createDefKey() {
        boolean thirdIsv = this.isThirdIsv();
        String defKey = "";
        if (thirdIsv) {
            defKey = ISVService.getISVInfo().getId() + "_";
        }

        return defKey;
    }

    /**
     * Builds the lowercased, optionally prefixed key and cuts it to 25 characters. While that key
     * matches an existing item key, it appends 1, 2, … to the truncated base. Example: if
     * "abc_name" exists and "abc_name1" does not, "abc_name1" is returned.
     */
    private String appendIsvPrefix(String v) {
        boolean thirdIsv = this.isThirdIsv();
        Set<String> keys = this.getEntityItemList().stream().map(t -> {
            return String.valueOf(t.get("Key")).toLowerCase();
        }).collect(Collectors.toSet());
        String defKey;
        if (thirdIsv) {
            defKey = ISVService.getISVInfo().getId() + "_" + v.toLowerCase(Locale.ENGLISH);
        } else {
            defKey = v.toLowerCase(Locale.ENGLISH);
        }

        defKey = this.truncate(25, defKey, 0);
        String orgin = defKey;

        int i;
        // The loop condition is tested before each suffix is tried, so a free base is returned
        // unchanged. Once i exceeds 200, the candidate just built, with suffix 201, is returned
        // without being checked.
        for (i = 1; keys.contains(defKey); ++i) {
            defKey = this.truncate(25, orgin + i, (i + "").length());
            if (i > 200) {
                break;
            }
        }

        return defKey;
    }

    /**
     * maxSize is raised to at least 25, so smaller limits have no effect. An over-long value keeps
     * its first maxSize minus suffixLength characters plus its last suffixLength characters.
     * Example: a 27-character value with suffix "12" keeps 23 leading characters plus "12", 25 in
     * all. Otherwise the current millisecond time is returned as text.
     */
    private String truncate(int maxSize, String value, int suffixLength) {
        maxSize = Math.max(maxSize, 25);
        if (value.length() <= maxSize) {
            return value;
        }
        if (suffixLength < value.length() && suffixLength <= maxSize) {
            if (suffixLength == 0) {
                return value.substring(0, maxSize - suffixLength);
            } else {
                return value.substring(0, maxSize - suffixLength) + value.substring(value.length() - suffixLength);
            }
        }
        return System.currentTimeMillis() + "";
    }

    /**
     * Cache of the entity's existing items; null means not yet parsed. It is filled once per
     * plugin instance.
     */
    private List<Map<String, Object>> entityItemList = null;

    private List<Map<String, Object>> getEntityItemList() {
        if (entityItemList != null) {
            return entityItemList;
        }
        entityItemList = new ArrayList<>(10);
        Object context = getView().getFormShowParameter().getCustomParam("entityContext");
        // The context is expected to be JSON text whose "Items" list holds maps with a "Key"
        // entry; without it the list stays empty.
        if (StringUtils.isNotBlank(context)) {
            Map<String, Object> entityMeta = SerializationUtils.fromJsonString((String) context, Map.class);
            List<Map<String, Object>> items = (List<Map<String, Object>>) entityMeta.get("Items");
            if (items != null) {
                entityItemList.addAll(items);
            }
        }
        return entityItemList;
    }

    @Override
    public void click(EventObject evt) {
        Button btn = (Button) evt.getSource();
        // The key is lowercased so matching does not depend on the control key's case.
        switch (btn.getKey().toLowerCase(Locale.ENGLISH)) {
            case KEY_BTNOK:
                doOk();
                break;
            case KEY_BTNCANCEL:
                getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 获取模型类型，主要用于判断是否为基础资料或单据实体，然后获取对应的可添加字段类型
     *
     * @return 模型类型
     */
    private String getModelType() {
        // Defaults to "BillFormModel" when the caller passes no model type.
        String modelType = (String) getView().getFormShowParameter().getCustomParam("modelType");
        if (modelType == null) {
            modelType = "BillFormModel";
        }
        return modelType;
    }

    /**
     * 处理确认事件
     */
    private void doOk() {
        String fieldNumber = (String) getModel().getValue(KEY_FIELDNUMBER);
        String fieldName = (String) getModel().getValue(KEY_FIELDNAME);
        boolean thirdIsv = this.isThirdIsv();
        String isvId = ISVService.getISVInfo().getId();
        String isvPrefix = thirdIsv ? isvId + "_" : "";
        // A number counts as blank when it is whitespace only or, for a third-party ISV, equals
        // the bare prefix such as "abc_", ignoring case and surrounding spaces.
        boolean numberBlank = StringUtils.isBlank(fieldNumber) ||
                (thirdIsv && StringUtils.equalsIgnoreCase(fieldNumber.trim(), isvPrefix));
        boolean nameBlank = StringUtils.isBlank(fieldName);
        // Checks run in this order and the first failure shows its notification and returns with
        // the dialog still open.
        if (numberBlank && nameBlank) {
            getView().showErrorNotification(
                    ResManager.loadKDString("请输入标识和名称。", "CusDevAddEntityFieldPlugin_8", "bos-custom-devportal-plugin"));
            return;
        } else if (numberBlank) {
            getView().showErrorNotification(
                    ResManager.loadKDString("请输入标识。", "CusDevAddEntityFieldPlugin_0", "bos-custom-devportal-plugin"));
            return;
        } else if (StringUtils.endsWithIgnoreCase(fieldNumber, "_id")) {
            getView().showErrorNotification(
                    ResManager.loadKDString("标识不能以特殊字符“_id”结尾。", "CusDevAddEntityFieldPlugin_1", "bos-custom-devportal-plugin"));
            return;
        } else if (this.startWithNumber(fieldNumber)) {
            getView().showErrorNotification(
                    ResManager.loadKDString("标识不能以[0-9]数字开头。", "CusDevAddEntityFieldPlugin_2", "bos-custom-devportal-plugin"));
            return;
        } else if (!this.isValidIdentifier(fieldNumber)) {
            getView().showErrorNotification(
                    ResManager.loadKDString("标识只能包含英文字母、数字和下划线。", "CusDevAddEntityFieldPlugin_7", "bos-custom-devportal-plugin"));
            return;

        } else if (repeated(fieldNumber)) {
            getView().showErrorNotification(
                    ResManager.loadKDString("标识不能重复。", "CusDevAddEntityFieldPlugin_6", "bos-custom-devportal-plugin"));
            return;
        } else if (thirdIsv && !StringUtils.startsWithIgnoreCase(fieldNumber, isvId)) {
            getView().showErrorNotification(
                    ResManager.loadKDString("标识需要以开发商为前缀。", "CusDevAddEntityFieldPlugin_5", "bos-custom-devportal-plugin"));
            return;
        } else if (nameBlank) {
            getView().showErrorNotification(
                    ResManager.loadKDString("请输入名称。", "CusDevAddEntityFieldPlugin_3", "bos-custom-devportal-plugin"));
            return;
        }

        String fieldType = (String) getModel().getValue(KEY_FIELDTYPE);
        if (StringUtils.isBlank(fieldType)) {
            getView().showErrorNotification(
                    ResManager.loadKDString("请输入字段类型。", "CusDevAddEntityFieldPlugin_4", "bos-custom-devportal-plugin"));
            return;
        }

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Key and Name come from the form; ParentId and isStd are passed through from the caller's
        // parameters. isAdd marks the field as new, and Id is a freshly generated Uuid16.
        Map<String, Object> data = new HashMap<>();
        data.put("Key", fieldNumber);
        data.put("Name", fieldName);
        data.put("_Type_", fieldType);
        data.put("ParentId", formShowParameter.getCustomParam(ENTITY_ID));
        data.put(IS_STD, formShowParameter.getCustomParam(IS_STD));
        data.put("isAdd", true);
        data.put("Id", Uuid16.create().toString());

        // Finds the chosen type's "FieldName" property definition. The break leaves only the
        // current category's loop, so a later category with the same type id would replace the
        // result.
        Property propDefinition = null;
        DomainModelType domainModelType = DomainModelTypeFactory.getDomainModelType(getModelType(), true);
        for (Category category : domainModelType.getCategories()) {
            if ("Field".equalsIgnoreCase(category.getBaseType())) {
                for (ElementType elementType : category.getElementTypes()) {
                    if (StringUtils.equals(elementType.getId(), fieldType)) {
                        Optional<Property> propertyOptional = elementType.getProperties()
                                .stream()
                                .filter(t -> StringUtils.equalsIgnoreCase(t.getPropertyName(), "FieldName"))
                                .findFirst();
                        if (propertyOptional.isPresent()) {
                            propDefinition = propertyOptional.get();
                        }
                        break;
                    }
                }
            }
        }
        // 字段名属性未隐藏时，按字段标识生成默认字段名
        if (propDefinition != null && !isHide(propDefinition, fieldType)) {
            if (thirdIsv) {
                data.put("FieldName", this.truncate(25, "fk_" + fieldNumber, 0));
            } else {
                data.put("FieldName", this.truncate(25, "f" + fieldNumber, 0));
            }
        }

        // 设置是否可以自动创建
        List<String> whites = this.getAutoCreateWhiteList();
        // Whitelisted types are flagged for automatic creation.
        boolean isAutoCreate = whites.contains(fieldType);
        data.put("autoCreateType", isAutoCreate);

        // 返回父窗口
        getView().returnDataToParent(data);
        getView().close();
    }

    /**
     * With no hide config the property is shown. With a config but no type list, the "hide" flag,
     * which defaults to true, decides alone. With a list, hide true hides only the listed types,
     * while hide false hides every type except the listed ones. Example: {hide:false,
     * fieldTypes:["TextField"]} shows FieldName only for TextField.
     */
    private boolean isHide(Property property, String fieldType) {
        Map<String, Object> config = property.getHide();
        if (config == null) {
            return false;
        }
        // Going through String.valueOf lets both Boolean and "true"/"false" text values work; any
        // other value counts as false.
        boolean hide = Boolean.parseBoolean(String.valueOf(config.getOrDefault("hide", true)));
        Object fieldTypeList = config.get("fieldTypes");
        if (fieldTypeList == null) {
            return hide;
        }
        boolean includeType = false;
        // A fieldTypes value that is not a List matches no type.
        if (fieldTypeList instanceof List) {
            List<String> fieldTypes = (List) fieldTypeList;
            includeType = fieldTypes.stream()
                    .anyMatch(t -> StringUtils.equalsIgnoreCase(t, fieldType));
        }
        if (hide) {
            return includeType;
        }
        return !includeType;

    }

    private boolean repeated(String fieldNumber) {
        Optional optional = this.getEntityItemList()
                .stream().filter(item -> StringUtils.equalsIgnoreCase(fieldNumber, String.valueOf(item.get("Key"))))
                .findFirst();
        return optional.isPresent();
    }

    /**
     * Every ISV decision in the dialog goes through this single check.
     */
    private boolean isThirdIsv() {
        return CusDevMetaIsvChecker.isThirdIsv();
    }

    /**
     * 判断字段标识或实体标识是否以数字开头
     */
    private boolean startWithNumber(String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }
        // NUMBERS covers only ASCII digits, tested after trimming.
        return StringUtils.startsWithAny(value.trim(), NUMBERS);
    }

    /**
     * 判断标识是否合法，即只能由字母、数字、下划线（_）组成
     *
     * @param identifier 被判定字符串
     * @return true 是合法标识
     */
    private boolean isValidIdentifier(String identifier) {

        if (StringUtils.isBlank(identifier)) {
            return false;
        }

        // ASCII letters, digits and underscores only, and at least one character.
        return identifier.matches("^[a-zA-Z0-9_]+$");
    }
}
