/*
 * Tests for the app list page (custom_applist) build on this base. Each test restarts the host
 * from the demo data set, opens the page with key/value parameters and then drives it through
 * selection, clicks, menu items, returned data, closing and message-box answers. Every driver
 * helper runs its action inside out, so it returns only the log lines that action produced, and
 * has asserts on that slice. The opened view is kept in list, which cache and value read, so open
 * must run before either of them.
 */
package kd.bos.custom.home;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;

import com.alibaba.fastjson.JSON;

import kd.bos.form.MessageBoxResult;
import kd.bos.host.Data;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

/** Drives the app list page (custom_applist) through the stand-in engine; each helper returns what it printed. */
public abstract class AppListTestBase {

    protected FormView list;

    @Before
    public void start() {
        Host.start("stubs/data/demo.json", null);
    }

    protected String open(String... params) {
        Map<String, Object> map = new HashMap<>();
        // Parameters are read as key, value pairs, and the loop bound drops an odd trailing key:
        // open("a", "1", "b") puts only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        String out = out(() -> Host.open("custom_applist", map));
        // Host.top() is the page just opened, so tests that open another page later still read the
        // list through this field.
        list = Host.top();
        return out;
    }

    protected static String out(Runnable action) {
        // The log size is taken before the action runs, so the slice holds only new lines; an
        // action that prints nothing yields an empty string.
        int from = Host.lines().size();
        action.run();
        return String.join("\n", Host.lines().subList(from, Host.lines().size()));
    }

    protected static void set(String key, Object value) {
        Data.settings().put(key, value);
    }

    protected static void deny(String... items) {
        set("deniedItems", Arrays.asList(items));
    }

    protected static Object json(String text) {
        return JSON.parse(text);
    }

    protected static String select(int row) {
        return out(() -> Host.select("entryentity", row, false));
    }

    protected static String click(String key) {
        return out(() -> Host.click(key, new HashMap<>()));
    }

    protected static String item(String key) {
        return out(() -> Host.item(key, null));
    }

    /**
     * A card group is keyed by its cloud id, and operateId chooses the group operation, such as
     * editcloud, viewcloud or delcloud.
     */
    protected static String group(String cloudId, String operateId) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", cloudId);
        params.put("operateId", operateId);
        return out(() -> Host.click("entryentity", params));
    }

    protected static String ret(Object data) {
        return out(() -> Host.returnData(data));
    }

    protected static String close() {
        return out(Host::close);
    }

    protected static String answer(MessageBoxResult result) {
        return out(() -> Host.answer(result));
    }

    protected static void has(String out, String... texts) {
        for (String text : texts) {
            // The failure message carries the whole output so a missing line can be found in
            // context.
            assertTrue("expected <" + text + "> in:\n" + out, out.contains(text));
        }
    }

    protected String cache(String key) {
        return list.getPageCache().get(key);
    }

    protected Object value(String field, int row) {
        return list.getModel().getValue(field, row);
    }
}
