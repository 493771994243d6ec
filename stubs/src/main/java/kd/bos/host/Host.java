// Stand-in of the kd.bos platform: the host's part: the open forms, the browser's local storage, and the
// user's actions dispatched to the form on top as the platform would. The console and the tests drive it.
package kd.bos.host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.cache.ThreadCache;
import kd.bos.custom.designer.CusDevDesignMenuView;
import kd.bos.custom.designer.event.DesignerMenuSwitchEvent;
import kd.bos.custom.designer.event.MetaSaveEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.CustomDesigner;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;

public final class Host {

    private static final List<FormView> STACK = new ArrayList<>();

    private static final Map<String, String> CLIENT_STORAGE = new LinkedHashMap<>();

    private static final List<String> LINES = new ArrayList<>();

    private static PrintStream out;

    private static FormView main;

    private static int pageCount;

    private Host() {
    }

    /** Loads the data file and starts with no form open; what the forms do is printed to out (may be null). */
    public static void start(String dataPath, PrintStream printTo) {
        Data.load(dataPath);
        out = printTo;
        STACK.clear();
        CLIENT_STORAGE.clear();
        LINES.clear();
        SessionManager.getCurrent().clear();
        pageCount = 0;
        FormShowParameter mainPage = new FormShowParameter();
        mainPage.setFormId("main");
        main = new FormView(mainPage, null);
        SessionManager.getCurrent().put(main);
    }

    public static String newPageId() {
        return "page" + (++pageCount);
    }

    public static Map<String, String> clientStorage() {
        return CLIENT_STORAGE;
    }

    /** Every line printed since the start. */
    public static List<String> lines() {
        return LINES;
    }

    public static void print(IFormView view, String text) {
        String line = "[" + (view == null ? "host" : view.getFormShowParameter().getFormId()) + "] " + text;
        LINES.add(line);
        if (view instanceof FormView) {
            ((FormView) view).getLog().add(text);
        }
        if (out != null) {
            out.println(line);
        }
    }

    /**
     * Shows a form: the parent prints what it shows; a form of this project then opens with its plug-ins.
     * A form whose load throws is not left open.
     */
    public static FormView show(FormShowParameter parameter, IFormView parent) {
        FormView view = parameter.createView(parent);
        print(parent, "show " + describe(parameter));
        SessionManager.getCurrent().put(view);
        if (parameter.getOpenStyle() == null || parameter.getOpenStyle().getShowType() != ShowType.InContainer) {
            STACK.add(view);
        }
        try {
            view.load();
        } catch (RuntimeException e) {
            closed(view);
            throw e;
        }
        return view;
    }

    private static String describe(FormShowParameter p) {
        StringBuilder text = new StringBuilder(p.getFormId());
        if (p.getCaption() != null) {
            text.append(" \"").append(p.getCaption()).append('"');
        }
        text.append(" page=").append(p.getPageId());
        if (p.getStatus() != null) {
            text.append(" status=").append(p.getStatus());
        }
        if (p instanceof BaseShowParameter && ((BaseShowParameter) p).getPkId() != null) {
            text.append(" pk=").append(((BaseShowParameter) p).getPkId());
        }
        if (p instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) p;
            text.append(" list=").append(list.getBillFormId()).append(" lookup=").append(list.isLookUp())
                    .append(" filters=").append(list.getListFilterParameter().getQFilters());
        }
        if (p.getOpenStyle() != null && p.getOpenStyle().getShowType() != null) {
            text.append(' ').append(p.getOpenStyle().getShowType());
        }
        if (p.getCloseCallBack() != null) {
            text.append(" callback=").append(p.getCloseCallBack().getActionId());
        }
        if (!p.getCustomParams().isEmpty()) {
            text.append(" params=").append(SerializationUtils.toJsonString(p.getCustomParams()));
        }
        return text.toString();
    }

    public static void closed(FormView view) {
        STACK.remove(view);
        SessionManager.getCurrent().remove(view.getPageId());
    }

    /** The form on top, which the user's actions go to. */
    public static FormView top() {
        if (STACK.isEmpty()) {
            throw new UserError("no form is open");
        }
        return STACK.get(STACK.size() - 1);
    }

    /** Runs one user action, then what the browser does after it. An error is shown, as the platform does. */
    private static void request(Runnable action) {
        IFormView view = STACK.isEmpty() ? main : top();
        ThreadCache.clear();
        try {
            action.run();
            boolean busy = true;
            for (int i = 0; busy && i < 100; i++) {
                busy = false;
                for (FormView open : new ArrayList<>(STACK)) {
                    busy |= open.afterRequest();
                }
            }
        } catch (UserError e) {
            print(null, e.getMessage());
        } catch (KDException e) {
            print(view, "exception: " + e.getMessage());
        } catch (RuntimeException e) {
            print(view, "exception: " + e);
            e.printStackTrace();
        }
    }

    private static Control control(String key) {
        Control control = top().getControl(key);
        if (control == null) {
            throw new UserError("no control " + key + " on " + top().getFormShowParameter().getFormId());
        }
        return control;
    }

    // ---------------------------------------------------------------- the user's actions

    public static void open(String formId, Map<String, Object> params) {
        request(() -> {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(formId);
            parameter.setCustomParams(params);
            show(parameter, main);
        });
    }

    public static void set(String field, Object value, int row) {
        request(() -> {
            FormView view = top();
            int index = row;
            String entryKey = view.getMeta() == null ? null : view.getMeta().entryOf(field);
            if (entryKey != null && row < 0) {
                index = view.getModel().getEntryCurrentRowIndex(entryKey);
            }
            view.fireBeforePropertyChanged(field, view.getModel().getValue(field, index), value);
            view.getModel().setValue(field, value, index);
        });
    }

    public static void click(String key, Map<String, Object> params) {
        request(() -> {
            Control control = control(key);
            ClickEvent event = new ClickEvent(control, params);
            for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
                listener.click(event);
            }
        });
    }

    public static void item(String itemKey, String barKey) {
        request(() -> {
            List<String> bars = barKey != null ? Collections.singletonList(barKey)
                    : top().getMeta() == null ? Collections.emptyList() : top().getMeta().barsOf(itemKey);
            if (bars.isEmpty()) {
                throw new UserError("no toolbar holds item " + itemKey);
            }
            Control bar = control(bars.get(0));
            ItemClickEvent event = new ItemClickEvent(bar, itemKey);
            for (ItemClickListener listener : new ArrayList<>(bar.getItemClickListeners())) {
                listener.itemClick(event);
            }
        });
    }

    public static void select(String entryKey, int row, boolean doubleClick) {
        request(() -> {
            EntryGrid grid = (EntryGrid) control(entryKey);
            grid.selectRows(row);
            RowClickEvent event = new RowClickEvent(grid, row);
            for (RowClickEventListener listener : new ArrayList<>(grid.getRowClickListeners())) {
                if (doubleClick) {
                    listener.entryRowDoubleClick(event);
                } else {
                    listener.entryRowClick(event);
                }
            }
        });
    }

    public static void link(String entryKey, int row) {
        request(() -> {
            EntryGrid grid = (EntryGrid) control(entryKey);
            HyperLinkClickEvent event = new HyperLinkClickEvent(grid, row);
            for (HyperLinkClickListener listener : new ArrayList<>(grid.getHyperLinkListeners())) {
                listener.hyperLinkClick(event);
            }
        });
    }

    public static void node(String treeKey, String nodeId) {
        request(() -> {
            TreeView tree = (TreeView) control(treeKey);
            tree.focusNodeWithoutChildren(tree.findNode(nodeId));
            TreeNodeEvent event = new TreeNodeEvent(tree, nodeId);
            for (TreeNodeClickListener listener : new ArrayList<>(tree.getTreeNodeClickListeners())) {
                listener.treeNodeClick(event);
            }
        });
    }

    public static void answer(MessageBoxResult result) {
        request(() -> top().answer(result));
    }

    /** The form on top hands data to its parent and closes (a platform form, played by the user). */
    public static void returnData(Object data) {
        request(() -> {
            FormView view = top();
            view.returnDataToParent(selectedRows(view, data));
            PlatformForms.returned(view.getFormShowParameter().getFormId(), data);
            view.close();
        });
    }

    /** A lookup list returns the rows picked ([pk, ...], a pk, or rows with an id) as a ListSelectedRowCollection. */
    private static Object selectedRows(FormView view, Object data) {
        if (data == null || !(view.getFormShowParameter() instanceof ListShowParameter)
                || !((ListShowParameter) view.getFormShowParameter()).isLookUp()) {
            return data;
        }
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object row : data instanceof List ? (List<?>) data : Collections.singletonList(data)) {
            Object pk = row instanceof Map ? ((Map<?, ?>) row).get("id") : row;
            rows.add(new ListSelectedRow(pk == null ? null : pk.toString()));
        }
        return rows;
    }

    /** The user switches to the tab of an open form (the last one opened with that form id). */
    public static void tab(String formId) {
        request(() -> {
            for (int i = STACK.size() - 1; i >= 0; i--) {
                if (formId.equals(STACK.get(i).getFormShowParameter().getFormId())) {
                    STACK.add(STACK.remove(i));
                    print(top(), "tab");
                    return;
                }
            }
            throw new UserError("no open form " + formId);
        });
    }

    public static void close() {
        request(() -> top().close());
    }

    public static void custom(String key, String args) {
        request(() -> {
            CustomEventArgs event = new CustomEventArgs(control(key), key, args);
            for (IFormPlugin plugin : new ArrayList<>(top().getPlugins())) {
                plugin.customEvent(event);
            }
        });
    }

    // ---------------------------------------------------------------- the designer (control customdesigner)

    private static CustomDesigner designer() {
        return (CustomDesigner) control("customdesigner");
    }

    /** Clicks a navigation entry of the designer. */
    public static void nav(String navId) {
        request(() -> designer().fireNavMenuClick(navId));
    }

    /** Asks the designer to add an entity item of a type under a parent (std: a standard item). */
    public static void addItem(String type, String parentId, boolean std) {
        request(() -> designer().fireRegisterEntityItem(type, parentId, std));
    }

    /** Deletes an entity item in the designer (entry: the item is an entry). */
    public static void delItem(String itemId, String key, boolean entry) {
        request(() -> designer().fireDeleteEntityItem(itemId, key, entry));
    }

    /**
     * The designer's focused custom menu page (a platform page, its plug-ins played by the user) answers with
     * these texts from now on: refuse (to lose the focus, with the texts as message), errors (its data check
     * at save) or cancel (the save, with the texts as reasons); no texts withdraw that answer.
     */
    public static void menu(String answer, List<String> texts) {
        request(() -> {
            if (!Arrays.asList("refuse", "errors", "cancel").contains(answer)) {
                throw new UserError("menu refuse|errors|cancel [text ...]");
            }
            CustomDesigner designer = designer();
            IFormView page = SessionManager.getCurrent().getView(designer.getCustomPages().get(designer.getFocusNavId()));
            if (!(page instanceof CusDevDesignMenuView)) {
                throw new UserError("no custom menu page is focused");
            }
            List<IFormPlugin> plugins = ((CusDevDesignMenuView) page).getPlugins();
            MenuPageAnswer plugin = plugins.stream().filter(MenuPageAnswer.class::isInstance).map(MenuPageAnswer.class::cast)
                    .findFirst().orElseGet(MenuPageAnswer::new);
            if (!plugins.contains(plugin)) {
                plugins.add(plugin);
            }
            plugin.texts.put(answer, texts);
        });
    }

    /** The plug-in of a custom menu page, answering as the user told it (command menu). */
    private static final class MenuPageAnswer extends AbstractFormPlugin implements CusDevDesignMenuView.MenuPagePlugin {

        private final Map<String, List<String>> texts = new LinkedHashMap<>();

        private List<String> texts(String answer) {
            return texts.getOrDefault(answer, Collections.emptyList());
        }

        @Override
        public void beforeMenuFocusLost(DesignerMenuSwitchEvent event) {
            if (!texts("refuse").isEmpty()) {
                event.setCancel(true);
                event.setCancelMsg(String.join("\n", texts("refuse")));
            }
        }

        @Override
        public List<ErrorInfo> checkData() {
            List<ErrorInfo> errors = new ArrayList<>();
            texts("errors").forEach(text -> errors.add(new ErrorInfo(null, text)));
            return errors;
        }

        @Override
        public void beforeSaveMeta(MetaSaveEvent event) {
            if (!texts("cancel").isEmpty()) {
                event.setCancel(true);
                texts("cancel").forEach(text -> event.getInfos().add(new ErrorInfo(null, text)));
            }
        }
    }

    /** Prints the model of the form on top: its header fields, or the rows of an entry. */
    public static void show(String entryKey) {
        FormView view = top();
        if (entryKey == null) {
            Map<String, Object> values = ((kd.bos.mvc.form.FormModel) view.getModel()).getDataEntity().getValues();
            print(view, "fields " + SerializationUtils.toJsonString(values));
            print(view, "page cache " + SerializationUtils.toJsonString(((kd.bos.mvc.form.PageCache) view.getPageCache()).getAll()));
            return;
        }
        List<DynamicObject> rows = view.getModel().getEntryEntity(entryKey);
        print(view, entryKey + ": " + rows.size() + " rows, current " + view.getModel().getEntryCurrentRowIndex(entryKey));
        for (int i = 0; i < rows.size(); i++) {
            print(view, entryKey + "[" + i + "] " + SerializationUtils.toJsonString(rows.get(i).getValues()));
        }
    }

    /** A value typed by the user: [..] is a list, true/false a Boolean, '' or "" the empty text, anything else text. */
    public static Object value(String text) {
        if ("''".equals(text) || "\"\"".equals(text)) {
            return "";
        }
        if (text.startsWith("[")) {
            return SerializationUtils.fromJsonString(text, List.class);
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        return text;
    }

    /** Data a form returns: {..} is a JSON object (also a Map), [..] a JSON array, '..' or "..." text. */
    public static Object returnValue(String text) {
        if (text.startsWith("{") || text.startsWith("[")) {
            return JSON.parse(text);
        }
        if (text.length() >= 2 && (text.startsWith("'") && text.endsWith("'") || text.startsWith("\"") && text.endsWith("\""))) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /** A console action that cannot be done (no form open, no such control, ...): told to the user, no trace. */
    public static final class UserError extends RuntimeException {

        public UserError(String message) {
            super(message);
        }
    }
}
