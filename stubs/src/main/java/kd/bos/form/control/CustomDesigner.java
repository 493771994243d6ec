// Stand-in of the kd.bos platform: the custom designer control. It keeps what the browser holds: the
// content (formmeta, entitymeta and the data of the sub-designer pages list/mob/moblist under their page
// ids), the focused navigation entry and the custom menu pages (nav id -> page id). The client methods
// addField, setProperty, doDelete and subDesignerContent change the content; the designer's events
// (navigation, entity items, property editors, property edits) are told to its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.customdesigner.DeleteEntityItemEvent;
import kd.bos.form.control.customdesigner.ICustomDesignerListener;
import kd.bos.form.control.customdesigner.NavBarClickEvent;
import kd.bos.form.control.customdesigner.RegisterEntityItemEvent;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.form.control.events.PropertyButtonClickListener;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.host.Designs;
import kd.bos.mvc.SessionManager;

public class CustomDesigner extends FormDesigner {

    private final Map<String, Object> content = new LinkedHashMap<>();

    private final Map<String, String> customPages = new LinkedHashMap<>();

    private final List<ICustomDesignerListener> listeners = new ArrayList<>();

    private final List<CreateUIElemntListener> createListeners = new ArrayList<>();

    private String focusNavId = "";

    public String getFocusNavId() {
        return focusNavId;
    }

    public void addNavBarListener(ICustomDesignerListener listener) {
        listeners.add(listener);
    }

    public void addCreateUIElemntListener(CreateUIElemntListener listener) {
        createListeners.add(listener);
    }

    /** The content the browser holds, as it comes with a request (the server's changes to it stay). */
    public Map<String, Object> getMetaContent() {
        return content;
    }

    public Map<String, String> getCustomPages() {
        return customPages;
    }

    @SuppressWarnings("unchecked")
    public void open(String modelType, Map<String, Object> options, List<Object> pages) {
        content.clear();
        content.put("formmeta", Designs.copy(options.get("formmeta")));
        content.put("entitymeta", Designs.copy(options.get("entitymeta")));
        List<String> ids = new ArrayList<>();
        for (Object page : pages) {
            Map<String, Object> p = (Map<String, Object>) page;
            ids.add((String) p.get("id"));
            if (!"form".equals(p.get("id")) && !"entityfield".equals(p.get("id"))) {
                content.put((String) p.get("id"), Designs.copy(p.get("data")));
            }
        }
        if (focusNavId.isEmpty() && !ids.isEmpty()) {
            focusNavId = ids.get(0);
        }
        print("designer open " + modelType + " pages=" + String.join(",", ids));
    }

    /**
     * Only prints the navigation ids here, with children in parentheses, while the platform's
     * designer control sends the items to the browser to build its side navigation.
     */
    public void setSideNavBar(List<Map<String, Object>> navItems) {
        print("designer nav " + navIds(navItems));
    }

    @SuppressWarnings("unchecked")
    private static String navIds(List<Map<String, Object>> items) {
        return items.stream().map(i -> i.get("children") instanceof List && !((List<?>) i.get("children")).isEmpty()
                ? i.get("id") + "(" + navIds((List<Map<String, Object>>) i.get("children")) + ")" : String.valueOf(i.get("id")))
                .collect(Collectors.joining(","));
    }

    /**
     * Here it only records the focused id and prints it, while the platform's designer also tells
     * the browser which navigation entry to activate.
     */
    public void activeNavBar(String navId) {
        focusNavId = navId;
        print("designer active " + navId);
    }

    /**
     * Only prints the bar names here, while the platform sends them to the designer in the
     * browser.
     */
    public void resetSideBar(String[] bars) {
        print("designer side bar " + String.join(",", bars));
    }

    /**
     * Only prints the property names, or none for null, while the platform sends the multilingual
     * properties to the designer in the browser.
     */
    public void sendMulLangProperty(Map<String, Map<String, Object>> properties) {
        print("designer locale properties " + (properties == null ? "none" : String.join(",", properties.keySet())));
    }

    /**
     * Only prints the locks as JSON here, while the platform sends them to the designer in the
     * browser.
     */
    public void sendFieldProsLock(Object locks) {
        print("designer property locks " + SerializationUtils.toJsonString(locks));
    }

    /** Opens a custom menu page inside the designer and focuses its navigation entry. */
    public void openCustomNavForm(String navId, FormShowParameter parameter) {
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(getKey());
        getView().showForm(parameter);
        customPages.put(navId, parameter.getPageId());
        focusNavId = navId;
    }

    public void releaseCustomPages() {
        if (!customPages.isEmpty()) {
            customPages.values().forEach(SessionManager.getCurrent()::remove);
            customPages.clear();
            print("designer custom pages released");
        }
    }

    /** Sets a property of an element: {itemId, metaType (formmeta/entitymeta), propertyName, value[, alias]}. */
    @SuppressWarnings("unchecked")
    public void setProperty(Map<String, Object> property) {
        Map<String, Object> item = item((String) property.get("metaType"), property.get("itemId"));
        if (item != null) {
            item.put((String) property.get("propertyName"), property.get("value"));
        }
        print("designer set " + property.get("metaType") + " " + property.get("itemId") + "." + property.get("propertyName")
                + "=" + property.get("value") + (property.get("alias") == null ? "" : " (" + property.get("alias") + ")"));
    }

    public void setProperty(List<Map<String, Object>> properties) {
        properties.forEach(this::setProperty);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> items(String metaType) {
        Object meta = content.get(metaType);
        Object items = meta instanceof Map ? ((Map<String, Object>) meta).get("Items") : null;
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<>();
    }

    private Map<String, Object> item(String metaType, Object id) {
        return items(metaType).stream().filter(i -> String.valueOf(id).equals(String.valueOf(i.get("Id")))).findFirst().orElse(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invokeClientMethod(String method, Object[] args) {
        Map<String, Object> arg = args.length > 0 && args[0] instanceof Map ? (Map<String, Object>) args[0] : new LinkedHashMap<>();
        switch (method) {
            case "addField":
                List<Map<String, Object>> entityItems = items("entitymeta");
                for (Map<String, Object> field : (List<Map<String, Object>>) arg.get("fields")) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("Id", field.get("Id"));
                    item.put("_Type_", field.get("fieldType"));
                    item.put("Key", field.get("fieldNumber"));
                    item.put("Name", field.get("fieldName"));
                    item.put("ParentId", arg.get("entityId"));
                    item.put("Index", (int) entityItems.stream().filter(i -> String.valueOf(arg.get("entityId")).equals(i.get("ParentId"))).count());
                    entityItems.add(item);
                }
                break;
            case "setProperty":
                setProperty(arg);
                break;
            case "doDelete":
                delete(String.valueOf(arg.get("id")));
                break;
            case "subDesignerContent":
                content.put((String) arg.get("id"), Designs.copy(arg.get("data")));
                break;
            default:
                break;
        }
    }

    /** Deletes an entity item with the items under it, and the form elements placed for them. */
    private void delete(String id) {
        List<Map<String, Object>> entityItems = items("entitymeta");
        List<String> ids = new ArrayList<>(Arrays.asList(id));
        for (int i = 0; i < ids.size(); i++) {
            String parent = ids.get(i);
            entityItems.stream().filter(item -> parent.equals(item.get("ParentId"))).forEach(item -> ids.add((String) item.get("Id")));
        }
        entityItems.removeIf(item -> ids.contains(item.get("Id")));
        items("formmeta").removeIf(item -> ids.contains(item.get("FieldId")) || ids.contains(item.get("EntryId")));
    }

    // ---------------------------------------------------------------- the designer's events

    public void fireNavMenuClick(String navId) {
        NavBarClickEvent event = new NavBarClickEvent(this, navId);
        new ArrayList<>(listeners).forEach(l -> l.navMenuClick(event));
    }

    public void fireRegisterEntityItem(String type, String parentId, boolean std) {
        RegisterEntityItemEvent event = new RegisterEntityItemEvent(this, type, parentId, std);
        new ArrayList<>(listeners).forEach(l -> l.registerEntityItem(event));
    }

    public void fireDeleteEntityItem(String itemId, String key, boolean entry) {
        DeleteEntityItemEvent event = new DeleteEntityItemEvent(this, itemId, key, entry);
        new ArrayList<>(listeners).forEach(l -> l.deleteEntityItem(event));
    }

    /**
     * An event of the designer in the browser, as JSON {event, itemId, metaType, propertyName, value, param}:
     * setProperty (the user edits a property), propertyButtonClick (a property's editor button) or
     * getPropertyAlias (the alias of a property value).
     */
    @SuppressWarnings("unchecked")
    public void fireClientEvent(String json) {
        Map<String, Object> args = SerializationUtils.fromJsonString(json, Map.class);
        if (args == null) {
            return;
        }
        String event = (String) args.get("event");
        if ("setProperty".equals(event)) {
            setProperty(args);
            return;
        }
        Map<String, Object> param = args.get("param") instanceof Map ? (Map<String, Object>) args.get("param") : new LinkedHashMap<>();
        PropertyEvent e = new PropertyEvent(this, (String) args.get("itemId"), (String) args.get("metaType"), (String) args.get("propertyName"), param);
        for (PropertyButtonClickListener listener : new ArrayList<>(getPropertyButtonClickListeners())) {
            if ("propertyButtonClick".equals(event)) {
                listener.propertyButtonClick(e);
            } else if ("getPropertyAlias".equals(event)) {
                listener.getPropertyAlias(e);
            }
        }
    }
}
