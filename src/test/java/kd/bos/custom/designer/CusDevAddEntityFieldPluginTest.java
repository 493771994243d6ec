/*
 * The add-field dialog (custom_addentityfield) driven through the stand-in form engine as the console does:
 * Opening, typing a number, OK with its checks, and cancel.
 */
package kd.bos.custom.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.Data;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class CusDevAddEntityFieldPluginTest {

    /**
     * Every test starts the host afresh from demo.json; tests that switch the ISV to kingdee do it
     * only after their ISV-prefix checks, and later opens then see no prefix.
     */
    @Before
    public void start() {
        Host.start("stubs/data/demo.json", null);
    }

    /**
     * Opens the dialog on entity E1, whose context already holds the keys abc_name and abc_name1
     * that the uniqueness rule counts. Extra params are key/value pairs put after the defaults, so
     * a repeated key replaces its default.
     */
    private FormView open(Object... params) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("entityId", "E1");
        map.put("entityContext", "{\"Items\":[{\"Key\":\"abc_name\"},{\"Key\":\"abc_name1\"}]}");
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        Host.open("custom_addentityfield", map);
        return Host.top();
    }

    private Object value(FormView view, String field) {
        return view.getModel().getValue(field);
    }

    /**
     * The newest log entry, where a failed OK leaves "error: " plus its message.
     */
    private String lastLine(FormView view) {
        return view.getLog().get(view.getLog().size() - 1);
    }

    @Test
    public void openOffersVisibleFieldTypesAndSeedsTheIsvPrefix() {
        FormView view = open();
        assertTrue(view.getLog().contains("items cmbfieldtype: 文本=TextField, 小数=DecimalField, 附件=AttachmentField"));
        assertEquals("TextField", value(view, "cmbfieldtype"));
        assertEquals("abc_", value(view, "txtfieldnumber"));

        // With the ISV id set to kingdee, no prefix is seeded. A white-listed type is added after
        // the standard ones, and a given fieldType is preselected with its combo hidden.
        Data.settings().put("isvId", "kingdee");
        view = open("autoCreateWhiteList", Arrays.asList("ExchangeRateGroupField"), "fieldType", "DecimalField");
        assertTrue(view.getLog().get(0).endsWith("附件=AttachmentField, 汇率组=ExchangeRateGroupField"));
        assertEquals("", value(view, "txtfieldnumber"));
        assertEquals("DecimalField", value(view, "cmbfieldtype"));
        assertEquals(Boolean.FALSE, view.getVisible().get("cmbfieldtype"));
    }

    @Test
    public void typedNumberIsLowercasedPrefixedAndMadeUnique() {
        FormView view = open();
        // "Name" is lowercased and prefixed to abc_name; abc_name and abc_name1 are taken, so it
        // becomes abc_name2.
        Host.set("txtfieldnumber", "Name", -1);
        assertEquals("abc_name2", value(view, "txtfieldnumber"));
        // A number that already carries the prefix is only lowercased, and here it stays abc_name
        // although that key exists.
        Host.set("txtfieldnumber", "abc_Name", -1);
        assertEquals("abc_name", value(view, "txtfieldnumber"));
        // The number is cut to 25 characters: the 4 of "abc_" plus the first 21 typed.
        Host.set("txtfieldnumber", "averyveryverylongfieldnumber", -1);
        assertEquals("abc_averyveryverylongfiel", value(view, "txtfieldnumber"));
        // Blank input falls back to the bare prefix.
        Host.set("txtfieldnumber", " ", -1);
        assertEquals("abc_", value(view, "txtfieldnumber"));

        Data.settings().put("isvId", "kingdee");
        view = open();
        // A kingdee developer gets the lowercased number with no prefix.
        Host.set("txtfieldnumber", "Name", -1);
        assertEquals("name", value(view, "txtfieldnumber"));
    }

    @Test
    public void okShowsTheFirstFailedCheck() {
        FormView view = open();
        // Each row holds a number, a name and the one message expected. Both blank gives the
        // combined message, not two separate ones.
        String[][] cases = {
                {"", "", "请输入标识和名称。"},
                {"", "名称", "请输入标识。"},
                {"code_id", "名称", "标识不能以特殊字符“_id”结尾。"},
                {"a-b", "名称", "标识只能包含英文字母、数字和下划线。"},
                {"abc_name", "名称", "标识不能重复。"},
                {"code", "", "请输入名称。"}};
        for (String[] c : cases) {
            Host.set("txtfieldnumber", c[0], -1);
            Host.set("txtfieldname", c[1], -1);
            Host.click("btnok", new LinkedHashMap<>());
            assertEquals(c[2], "error: " + c[2], lastLine(view));
        }
        // Values set between beginInit and endInit skip the change handling, so "code" stays
        // unprefixed and OK rejects it for the missing prefix.
        view.getModel().beginInit();
        view.getModel().setValue("txtfieldnumber", "code");
        view.getModel().setValue("txtfieldname", "名称");
        view.getModel().endInit();
        Host.click("btnok", new LinkedHashMap<>());
        assertEquals("error: 标识需要以开发商为前缀。", lastLine(view));
        // Set through Host, "Code" is prefixed again, so the blank field type is now the first
        // failed check.
        Host.set("txtfieldnumber", "Code", -1);
        Host.set("cmbfieldtype", "", -1);
        Host.click("btnok", new LinkedHashMap<>());
        assertEquals("error: 请输入字段类型。", lastLine(view));
        // No failed OK closes the dialog.
        assertFalse(view.isClosed());

        Data.settings().put("isvId", "kingdee");
        view = open();
        // A number starting with a digit is rejected even when no prefix applies.
        Host.set("txtfieldnumber", "1abc", -1);
        Host.set("txtfieldname", "名称", -1);
        Host.click("btnok", new LinkedHashMap<>());
        assertEquals("error: 标识不能以[0-9]数字开头。", lastLine(view));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void okReturnsTheFieldAndCloses() {
        // isStd is passed straight through into the returned field.
        FormView view = open("isStd", true);
        Host.set("txtfieldnumber", "Qty", -1);
        Host.set("txtfieldname", "数量", -1);
        Host.click("btnok", new LinkedHashMap<>());
        Map<String, Object> data = (Map<String, Object>) view.getReturnData();
        assertTrue(view.isClosed());
        assertEquals("abc_qty", data.get("Key"));
        assertEquals("数量", data.get("Name"));
        assertEquals("TextField", data.get("_Type_"));
        assertEquals("E1", data.get("ParentId"));
        assertEquals(true, data.get("isStd"));
        assertEquals(true, data.get("isAdd"));
        // The new Id has 16 characters, and FieldName is "fk_" followed by the key.
        assertEquals(16, data.get("Id").toString().length());
        assertEquals("fk_abc_qty", data.get("FieldName"));
        assertEquals(false, data.get("autoCreateType"));

        // A type on the auto-create white list returns autoCreateType true and leaves FieldName
        // out.
        view = open("autoCreateWhiteList", Arrays.asList("AttachmentField"));
        Host.set("txtfieldnumber", "file", -1);
        Host.set("txtfieldname", "附件", -1);
        Host.set("cmbfieldtype", "AttachmentField", -1);
        Host.click("btnok", new LinkedHashMap<>());
        data = (Map<String, Object>) view.getReturnData();
        assertFalse(data.containsKey("FieldName"));
        assertEquals(true, data.get("autoCreateType"));
    }

    @Test
    public void cancelClosesWithoutData() {
        // Cancel returns null even after a name has been typed.
        FormView view = open();
        Host.set("txtfieldname", "名称", -1);
        Host.click("btncancel", new LinkedHashMap<>());
        assertTrue(view.isClosed());
        assertNull(view.getReturnData());
    }
}
