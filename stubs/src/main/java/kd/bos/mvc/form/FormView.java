// Stand-in of the kd.bos platform: an open form: its show parameter, page cache, data model, the typed
// controls of its metadata and its plug-ins. What it does for the browser is printed through the Host.
package kd.bos.mvc.form;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.host.Host;
import kd.bos.mvc.SessionManager;

public class FormView implements IFormView {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.cardentry."};

    private final FormShowParameter parameter;

    private final IFormView parent;

    private final PageCache pageCache = new PageCache();

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final List<IFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Boolean> visible = new LinkedHashMap<>();

    private final Map<String, Boolean> enabled = new LinkedHashMap<>();

    private final Deque<ClientCallBackEvent> clientCallBacks = new ArrayDeque<>();

    private final Set<String> entriesToBind = new LinkedHashSet<>();

    private final List<String> log = new ArrayList<>();

    private final IClientViewProxy clientViewProxy = new ClientViewProxy();

    private FormMeta meta;

    private FormModel model;

    private Object returnData;

    private boolean closed;

    private ConfirmCallBackListener confirmListener;

    private String confirmCustomValue;

    public FormView(FormShowParameter parameter, IFormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        if (parameter.getPageId() == null) {
            parameter.setPageId(Host.newPageId());
        }
        this.meta = FormMeta.load(parameter.getFormId());
        this.model = new FormModel(this, meta);
    }

    /** Creates the plug-ins of the form's metadata and runs the opening events, as the platform does. */
    public void load() {
        if (meta == null) {
            return;
        }
        for (String className : meta.plugins()) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        EventObject event = new EventObject(this);
        // Only initialize, registerListener, afterCreateNewData and afterBindData are raised, in
        // that order. The platform raises more opening events, beforeBindData among them.
        plugins.forEach(IFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(event));
        model.beginInit();
        try {
            plugins.forEach(p -> p.afterCreateNewData(event));
            plugins.forEach(p -> p.afterBindData(event));
        } finally {
            model.endInit();
        }
        entriesToBind.addAll(meta.entries().keySet());
    }

    public FormMeta getMeta() {
        return meta;
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    /** What this form printed, without the form id. */
    public List<String> getLog() {
        return log;
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    public Map<String, Boolean> getEnabled() {
        return enabled;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    private void print(String text) {
        Host.print(this, text);
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && meta != null && meta.controlType(key) != null) {
            control = createControl(meta.controlType(key));
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    private static Control createControl(String type) {
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("unknown control type " + type);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // Any type other than IClientViewProxy gives null in this stub, while the platform's view
        // serves further service types.
        return type == IClientViewProxy.class ? (T) clientViewProxy : null;
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        // This returns the same view, with its plug-ins, as getView does, unlike the platform,
        // which gives a view without plug-in instances.
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Host.show(parameter, this);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        print("close");
        Host.closed(this);
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent instanceof FormView && callBack != null) {
            ((FormView) parent).fireClosedCallBack(callBack, returnData, this);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        print("return " + SerializationUtils.toJsonString(data));
    }

    @Override
    public void showMessage(String message) {
        print("message: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        print("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        print("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        // The duration is dropped in this stub and the tip prints like the one-argument call,
        // whereas the platform keeps the tip on screen for that many milliseconds.
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        print("success: " + message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        // The duration is ignored here, as with the tip overload above, while the platform uses it
        // as the display time.
        showSuccessNotification(message);
    }

    @Override
    public void showLoading(LocaleString text, int duration) {
        // Only the duration is printed and the LocaleString text is ignored, while the platform
        // shows that text on the loading mask.
        print("loading " + duration + "ms");
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // This overload leaves the confirm types and button names null. The full overload below
        // ignores both, so the box prints the same whatever is passed, whereas the platform uses
        // them for the kind of box and the button captions.
        showConfirm(message, null, options, null, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        confirmListener = listener;
        confirmCustomValue = customValue;
        print("confirm [" + (listener == null ? "" : listener.getCallBackId()) + "] " + message
                + (detail == null || detail.isEmpty() ? "" : " " + detail) + " (" + options + ")");
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        Arrays.stream(keys).forEach(key -> visible.put(key, value));
        print("visible=" + value + ": " + String.join(",", keys));
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        Arrays.stream(keys).forEach(key -> enabled.put(key, value));
        print("enable=" + value + ": " + String.join(",", keys));
    }

    @Override
    public void updateView(String key) {
        if (meta != null && meta.entries().containsKey(key)) {
            entriesToBind.add(key);
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        print("metadata " + key + ": " + SerializationUtils.toJsonString(config));
    }

    @Override
    public void openUrl(String url) {
        print("open url " + url);
    }

    @Override
    public void executeClientCommand(String command, Object... args) {
        print("client command " + command + " " + SerializationUtils.toJsonString(args));
    }

    @Override
    public void addClientCallBack(String name) {
        addClientCallBack(name, 0);
    }

    @Override
    public void addClientCallBack(String name, int delay) {
        // The delay is ignored and the callback joins the queue that afterRequest drains. The
        // platform asks the browser to call back after that many milliseconds instead.
        clientCallBacks.add(new ClientCallBackEvent(this, name, new LinkedHashMap<>()));
    }

    /**
     * This method is empty in this stub, so nothing is sent, whereas the platform pushes the given
     * view's pending actions to the browser.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    // ---------------------------------------------------------------- events sent to the plug-ins

    public void firePropertyChanged(String field, Object oldValue, Object newValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(field),
                new ChangeData[]{new ChangeData(oldValue, newValue)});
        new ArrayList<>(plugins).forEach(p -> p.propertyChanged(args));
    }

    public void fireBeforePropertyChanged(String field, Object oldValue, Object newValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(field),
                new ChangeData[]{new ChangeData(oldValue, newValue)});
        new ArrayList<>(plugins).forEach(p -> p.beforePropertyChanged(args));
    }

    /** A form shown by this one closed: its callback goes to the plug-in of the class it names. */
    public void fireClosedCallBack(CloseCallBack callBack, Object data, IFormView source) {
        ClosedCallBackEvent event = new ClosedCallBackEvent(source, callBack.getActionId(), data);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            if (plugin.getClass().getName().equals(callBack.getClassName())) {
                plugin.closedCallBack(event);
            }
        }
    }

    /** The user answered the confirm box of this form. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        if (listener == null) {
            throw new Host.UserError("no confirm box is open");
        }
        confirmListener = null;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), result, confirmCustomValue);
        if (listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(event);
        } else {
            new ArrayList<>(plugins).forEach(p -> p.confirmCallBack(event));
        }
    }

    /** What the browser does after a request: answers the callbacks asked for and binds changed entries. */
    public boolean afterRequest() {
        boolean busy = !clientCallBacks.isEmpty() || !entriesToBind.isEmpty();
        while (!clientCallBacks.isEmpty()) {
            ClientCallBackEvent event = clientCallBacks.poll();
            new ArrayList<>(plugins).forEach(p -> p.clientCallBack(event));
        }
        List<String> keys = new ArrayList<>(entriesToBind);
        entriesToBind.clear();
        keys.forEach(this::bindEntry);
        return busy;
    }

    /** Sends an entry's rows: the grid's bind listeners, then packageData for each cell. */
    private void bindEntry(String entryKey) {
        EntryGrid grid = getControl(entryKey);
        DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        List<RowDataEntity> rowData = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            rowData.add(new RowDataEntity(rows.get(i)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        EntryGridBindDataEvent bindEvent = new EntryGridBindDataEvent(grid, rowData, data);
        for (EntryGridBindDataListener listener : new ArrayList<>(grid.getDataBindListeners())) {
            listener.entryGridBindData(bindEvent);
        }
        if (!data.isEmpty()) {
            print("bind " + entryKey + ": " + SerializationUtils.toJsonString(data));
        }
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            for (String field : meta.entryFields(entryKey).keySet()) {
                PackageDataEvent event = new PackageDataEvent(getControl(field), row, row.get(field));
                plugins.forEach(p -> p.packageData(event));
                if (event.getCellFmtMap() != null && !event.getCellFmtMap().isEmpty()) {
                    print("cell " + entryKey + " row " + i + " " + field + ": " + SerializationUtils.toJsonString(event.getCellFmtMap()));
                }
            }
            for (Map.Entry<String, List<String>> column : meta.operationColumns(entryKey).entrySet()) {
                List<OperationColItem> items = column.getValue().stream().map(OperationColItem::new).collect(Collectors.toList());
                PackageDataEvent event = new PackageDataEvent(getControl(column.getKey()), row, items);
                plugins.forEach(p -> p.packageData(event));
                print("operations " + entryKey + " row " + i + " " + column.getKey() + ": "
                        + items.stream().filter(OperationColItem::isVisible).map(OperationColItem::getOperationKey).collect(Collectors.joining(",")));
            }
        }
    }

    /** The browser's side of this form. */
    private class ClientViewProxy implements IClientViewProxy {

        @Override
        public void invokeControlMethod(String key, String method, Object... args) {
            print("client invoke " + key + "." + method + " " + SerializationUtils.toJsonString(args));
            Control control = getControl(key);
            if (control != null) {
                control.invokeClientMethod(method, args);
            }
        }

        @Override
        public void addAction(String action, Object param) {
            print("client action " + action + " " + SerializationUtils.toJsonString(param));
        }

        @Override
        public void getClientLocalStorage(String key) {
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("actonResult", Host.clientStorage().get(key));
            clientCallBacks.add(new ClientCallBackEvent(FormView.this, key, param));
        }

        @Override
        public void setClientLocalStorage(String key, String value) {
            Host.clientStorage().put(key, value);
            print("client storage " + key + "=" + value);
        }
    }
}
