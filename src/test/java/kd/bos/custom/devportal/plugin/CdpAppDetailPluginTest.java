package kd.bos.custom.devportal.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.cardentry.CardEntry;
import kd.bos.host.Data;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;

public class CdpAppDetailPluginTest {

    @Before
    public void setUp() {
        Host.start("stubs/data/demo.json", null);
    }

    private static FormView open(String... pairs) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (String pair : pairs) {
            params.put(pair.split("=")[0], pair.split("=")[1]);
        }
        Host.open("custom_appdetail", params);
        return Host.top();
    }

    private static boolean has(String text) {
        return Host.lines().contains("[custom_appdetail] " + text);
    }

    private static Object value(String field, int row) {
        return Host.top().getModel().getValue(field, row);
    }

    private static Map<String, Boolean> card(int row) {
        CardEntry cardEntry = Host.top().getControl("entryentity");
        return cardEntry.getChildVisible().get(row);
    }

    private static String cache(String key) {
        return Host.top().getPageCache().get(key);
    }

    private static List<String> unitIcons(String unitId) {
        JSONObject node = JSON.parseObject(cache("cacheTreeNode")).getJSONArray("children").stream()
                .map(JSONObject.class::cast).filter(n -> unitId.equals(n.getString("id"))).findFirst().get();
        return node.getJSONObject("suffixIconProps").getJSONArray("icons").stream()
                .map(icon -> ((JSONObject) icon).getString("id")).collect(Collectors.toList());
    }

    private static void settings(Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Data.settings().put((String) pairs[i], pairs[i + 1]);
        }
    }

    private static void dcsOn() {
        settings("dcsEnable", true, "dcsLogin", Collections.singletonMap("user", "dev"));
    }

    // Units nested by parent in seq order under "全部", focus and cache entries
    @Test
    public void openBuildsTheUnitTree() {
        Map<String, Object> child = new LinkedHashMap<>();
        child.put("id", "4009");
        child.put("bizapp", "2001");
        child.put("name", "子单元");
        child.put("parentid", "4002");
        child.put("unittype", "2");
        child.put("seq", 0);
        Data.table("bos_devportal_bizunit").add(child);
        open("bizappid=2001");
        JSONObject root = JSON.parseObject(cache("cacheTreeNode"));
        assertEquals("全部", root.getString("text"));
        assertEquals("4001", root.getJSONArray("children").getJSONObject(0).getString("id"));
        JSONObject unit = root.getJSONArray("children").getJSONObject(1);
        assertEquals("4009", unit.getJSONArray("children").getJSONObject(0).getString("id"));
        assertEquals("kdfont kdfont-kuo11", unit.getJSONArray("children").getJSONObject(0).getString("icon"));
        assertTrue(has("focus treeviewap: all"));
        assertEquals("1001", cache("bizCloudId"));
        assertEquals("all", cache("cacheFocusUnitId"));
    }

    // No app id gives the tip and no tree; an unknown app the error
    @Test
    public void missingOrUnknownAppBuildsNoTree() {
        open();
        assertTrue(has("tip: 请先创建业务应用。"));
        assertTrue(has("error: 请先创建业务应用。"));
        assertNull(cache("cacheTreeNode"));
        open("bizappid=9999");
        assertTrue(has("error: 业务应用不存在。应用 id：9999"));
        assertNull(cache("cacheTreeNode"));
    }

    // The owner in git mode gets code-manage, edit and delete on each unit; a foreign app offers none;
    // DCS mode (stored before the tree) drops code-manage; an extension app offers them on units of type 3 only
    @Test
    public void unitIconsFollowOwnerDcsAndUnitType() {
        open("bizappid=2001");
        assertEquals(Arrays.asList("codemanage", "editunit", "deleteunit"), unitIcons("4001"));
        open("bizappid=2003");
        assertEquals(Collections.emptyList(), unitIcons("4004"));
        Store.row("bos_devportal_bizunit", "4501").put("unittype", "1");
        open("bizappid=2004");
        assertEquals(Collections.emptyList(), unitIcons("4501"));
        dcsOn();
        open("bizappid=2001");
        assertEquals(Arrays.asList("editunit", "deleteunit"), unitIcons("4001"));
    }

    // Create buttons for an owned extension app, an owned app and a foreign app
    @Test
    public void createButtonsFollowOwnerAndAppType() {
        assertTrue(open("bizappid=2004").getVisible().get("extobj"));
        assertTrue(Host.top().getVisible().get("newobj"));
        assertFalse(open("bizappid=2001").getVisible().get("extobj"));
        assertTrue(Host.top().getVisible().get("newobj"));
        assertFalse(open("bizappid=2003").getVisible().get("newobj"));
    }

    // Both entries hold the app's forms by unit seq then number, with names, units and flags
    @Test
    public void openListsTheFormsInCardsAndGrid() {
        open("bizappid=2001");
        assertEquals(3, Host.top().getModel().getEntryRowCount("entryentity"));
        assertEquals("abc_order_layout", value("number", 1));
        assertEquals("PCLayout", value("modeltype", 1));
        assertEquals("abc_customer", value("gridnumber", 2));
        assertEquals("张三", value("gridmodifier", 2));
        assertEquals("http://localhost:8080/ierp/images/pc/emotion/default_person_82_82.png", value("gridmodifieravatar", 2));
        assertEquals("基础资料", value("gridbizunitname", 2));
        assertEquals(true, value("iscollected", 0));
        assertEquals(false, value("iscollected", 2));
        assertTrue(has("text nodatatip: 暂无对象，请新建对象"));
    }

    // The parent number of an extension form, and the extension app's no-data text
    @Test
    public void extensionFormShowsItsParentNumber() {
        open("bizappid=2004");
        assertEquals("kd_voucher", value("parentnumber", 0));
        assertEquals("2", value("gridsource", 0));
        assertTrue(has("text nodatatip: 暂无对象，请扩展、新建或继承对象"));
    }

    // A tree click narrows the list and the card groups to that unit
    @Test
    public void treeClickNarrowsToTheUnit() {
        open("bizappid=2001");
        assertTrue(has("bind entryentity: {\"groups\":[{\"id\":\"4001\",\"name\":\"订单\",\"ops\":[],\"rowIdxs\":[0,1]},"
                + "{\"id\":\"4002\",\"name\":\"基础资料\",\"ops\":[],\"rowIdxs\":[2]}]}"));
        Host.node("treeviewap", "4002");
        assertEquals(1, Host.top().getModel().getEntryRowCount("gridentryentity"));
        assertEquals("abc_customer", value("number", 0));
        assertTrue(has("bind entryentity: {\"groups\":[{\"id\":\"4002\",\"name\":\"基础资料\",\"ops\":[],\"rowIdxs\":[0]}]}"));
    }

    // A unit without forms gets no group
    @Test
    public void unitWithoutFormsHasNoGroup() {
        Store.row("bos_devportal_unitrelform", "5002").put("bizunit", "4001");
        open("bizappid=2001");
        assertTrue(has("bind entryentity: {\"groups\":[{\"id\":\"4001\",\"name\":\"订单\",\"ops\":[],\"rowIdxs\":[0,1,2]}]}"));
    }

    // The search keeps matching names or numbers (case-sensitive); none shows the no-data panel;
    // the empty text brings all back
    @Test
    public void searchFiltersByNameOrNumber() {
        open("bizappid=2001");
        Host.set("searchtext", "客户", -1);
        assertEquals(1, Host.top().getModel().getEntryRowCount("entryentity"));
        assertEquals("abc_customer", value("number", 0));
        Host.set("searchtext", "LAYOUT", -1);
        assertEquals(0, Host.top().getModel().getEntryRowCount("entryentity"));
        assertTrue(Host.top().getVisible().get("nodatatipflex"));
        assertFalse(Host.top().getVisible().get("gridentryentityflex"));
        Host.set("searchtext", Host.value("''"), -1);
        assertEquals(3, Host.top().getModel().getEntryRowCount("entryentity"));
    }

    // The form of bizpageid is selected and its index cached
    @Test
    public void givenFormIsFocused() {
        open("bizappid=2001", "bizpageid=3002");
        assertTrue(has("select entryentity 2"));
        assertEquals("2", cache("focusFormIndex"));
        Host.node("treeviewap", "4001");
        assertNull(cache("focusFormIndex"));
    }

    // Grid by default; btncard shows the cards and highlights its toggle
    @Test
    public void toggleSwitchesToCards() {
        open("bizappid=2001");
        assertEquals("gridiconflex", cache("currentEntryView"));
        Host.click("btncard", null);
        assertEquals("cardiconflex", cache("currentEntryView"));
        assertTrue(Host.top().getVisible().get("entryentity"));
        assertFalse(Host.top().getVisible().get("gridentryentityflex"));
        assertTrue(has("metadata cardiconflex: {\"bc\":\"#5582F3\"}"));
    }

    // Card icons of an owned form, a foreign form and an extension form
    @Test
    public void cardIconsFollowOwnerIsvAndType() {
        open("bizappid=2001");
        Map<String, Boolean> owned = card(0);
        assertTrue(owned.get("copy") && owned.get("morelayout") && owned.get("collected") && owned.get("gitoperate"));
        assertFalse(owned.get("uncollected") || owned.get("extlab") || owned.get("enable") || owned.get("dcsoperate"));
        assertTrue(has("metadata gitoperate: {\"items\":[{\"disabled\":false,\"key\":\"commit\",\"text\":\"提交\",\"visible\":true},"
                + "{\"disabled\":false,\"key\":\"push\",\"text\":\"推送\",\"visible\":true},{\"disabled\":false,\"key\":\"revert\","
                + "\"text\":\"还原\",\"visible\":true},{\"disabled\":false,\"key\":\"pull\",\"text\":\"拉取\",\"visible\":true},"
                + "{\"disabled\":false,\"key\":\"log\",\"text\":\"日志\",\"visible\":true}]}"));
        open("bizappid=2003");
        Map<String, Boolean> foreign = card(0);
        assertFalse(foreign.get("copy") || foreign.get("collected") || foreign.get("uncollected") || foreign.get("edit")
                || foreign.get("delete") || foreign.get("gitoperate") || foreign.get("moreop"));
        open("bizappid=2004");
        Map<String, Boolean> ext = card(0);
        assertTrue(ext.get("extlab") && ext.get("extend") && ext.get("enable") && ext.get("moreop"));
        assertFalse(ext.get("disable") || ext.get("inherit") || ext.get("copy") || ext.get("movepage"));
    }

    // SVN mode shows the svn menu and icon instead of git
    @Test
    public void svnModeOffersSvnOperations() {
        settings("codeManageType", "svn");
        open("bizappid=2001");
        assertTrue(card(0).get("svnoperate"));
        assertFalse(card(0).get("gitoperate"));
        assertTrue(Host.lines().stream().anyMatch(l -> l.startsWith("[custom_appdetail] metadata svnoperate: ")));
        assertTrue(has("column gridentryentity.gridsvnoperate vi=true"));
    }

    // Grid columns and per-row items for an owned and a foreign app
    @Test
    public void gridItemsFollowTheRules() {
        open("bizappid=2001");
        assertTrue(has("column gridentryentity.gridgitoperate vi=true"));
        assertTrue(has("operations gridentryentity row 0 gridmoreoperate: movepage,exportpage,copy,uncollected,delete"));
        assertTrue(has("operations gridentryentity row 1 gridformop: "));
        open("bizappid=2003");
        assertTrue(has("column gridentryentity.gridgitoperate vi=false"));
        assertTrue(has("operations gridentryentity row 0 gridmoreoperate: "));
    }

    // With form locking on, locked forms show lock and the others unlock; production hides both
    @Test
    public void lockIconsFollowTheLockSetting() {
        settings("dev_form_lock", true, "lockedForms", Collections.singletonMap("abc_order", "张三"));
        open("bizappid=2001");
        assertTrue(card(0).get("lock"));
        assertFalse(card(0).get("unlock"));
        assertTrue(card(1).get("unlock"));
        assertTrue(has("operations gridentryentity row 0 gridformop: morelayout,lock"));
        settings("productEnv", true);
        open("bizappid=2001");
        assertFalse(card(0).get("lock") || card(0).get("unlock"));
    }

    // In DCS mode the differing form's card gets the badge, the others none
    @Test
    public void dcsDiffFormGetsTheBadge() {
        dcsOn();
        settings("dcsDiffForms", Collections.singletonMap("2001", Collections.singletonList("abc_customer")));
        open("bizappid=2001");
        assertTrue(has("cell entryentity row 2 dcsdiff: {\"dcsoperate\":{\"dot\":true,\"canShowBadge\":true,\"offset\":[0,3],\"showZero\":true}}"));
        assertFalse(Host.lines().stream().anyMatch(l -> l.contains("cell entryentity row 0 dcsdiff")));
        assertTrue(card(0).get("dcsoperate"));
        assertTrue(has("column gridentryentity.griddcsoperate vi=true"));
    }

    // A differing app version shows the tip panel and caches the filter numbers
    @Test
    public void dcsVersionDiffShowsTheTip() {
        dcsOn();
        Map<String, Object> same = new LinkedHashMap<>();
        same.put("versionResult", 0);
        Map<String, Object> diff = new LinkedHashMap<>();
        diff.put("versionResult", 1);
        diff.put("projectNumber", "abc_proj");
        settings("dcsVersions", Collections.singletonMap("abc_sales", Arrays.asList(same, diff)));
        open("bizappid=2001");
        assertTrue(Host.top().getVisible().get("dcstipspanel"));
        assertEquals("abc_proj", cache("diffFilterProjectNumber"));
        assertEquals("abc_sales", cache("diffFilterAppNumber"));
    }

    // Without a DCS login the login form shows and the panel is left; no difference hides it
    @Test
    public void dcsTipNeedsLoginAndADifference() {
        settings("dcsEnable", true);
        FormView view = open("bizappid=2001");
        assertTrue(Host.lines().stream().anyMatch(l -> l.startsWith("[custom_appdetail] show bos_devp_dcsgitlogin")));
        assertNull(view.getVisible().get("dcstipspanel"));
        dcsOn();
        assertFalse(open("bizappid=2001").getVisible().get("dcstipspanel"));
    }

    // A double-click on a card or a grid row opens the designer of its form; no selected row opens nothing
    @Test
    public void doubleClickOpensTheFormInTheDesigner() {
        open("bizappid=2001");
        Host.select("entryentity", 0, true);
        assertEquals("custom_formdesigner", Host.top().getFormShowParameter().getFormId());
        assertEquals("3001", Host.top().getFormShowParameter().getCustomParam("id"));
        Host.tab("custom_appdetail");
        Host.select("gridentryentity", 1, true);
        assertEquals("3003", Host.top().getFormShowParameter().getCustomParam("id"));
        Host.tab("custom_appdetail");
        Host.select("gridentryentity", -1, true);
        assertEquals("[custom_appdetail] select gridentryentity -1", Host.lines().get(Host.lines().size() - 1));
    }
}
