/*
 * Tests of the form designer custom_formdesigner, driven through Host, which opens forms, switches
 * designer pages with nav, sends designer events with custom, clicks toolbar buttons and records
 * every output line. Each test opens a form or layout by id under app 2001, acts on the designer
 * control, and then reads the printed lines, the page cache, the designer's meta content or the
 * saved record in the "designer" data section. Keys put into Data.settings switch the environment
 * the plugin reads: production, tenant upgrade, gray group, ISV id, denied permission items, form
 * locks, denied apps and DCS login.
 */
package kd.bos.custom.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.designer.property.alias.PropertyConverterFactory;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.CustomDesigner;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Data;
import kd.bos.host.Host;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;

public class CusDevDesignerPluginTest {

    /**
     * Runs before every test and loads the demo data set, so stored records and settings begin
     * from that data.
     */
    @Before
    public void setUp() {
        Host.start("stubs/data/demo.json", null);
    }

    /**
     * Opens the designer for metadata id under app 2001. It returns whatever view is on top
     * afterwards, which is still the earlier view if the open fails.
     */
    private static FormView open(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("bizappid", "2001");
        Host.open("custom_formdesigner", params);
        return Host.top();
    }

    private static CustomDesigner designer() {
        return Host.top().getControl("customdesigner");
    }

    /**
     * Searches every line Host has printed since start, so a match may come from an earlier step
     * of the same test.
     */
    private static boolean printed(String text) {
        return Host.lines().stream().anyMatch(line -> line.contains(text));
    }

    private static String lastLine() {
        return Host.lines().get(Host.lines().size() - 1);
    }

    /**
     * Sends a setProperty event the way the client does. The JSON is built by concatenation, so
     * the values must not contain quotes or backslashes.
     */
    private static void edit(String metaType, String itemId, String property, String value) {
        Host.custom("customdesigner", "{\"event\":\"setProperty\",\"metaType\":\"" + metaType + "\",\"itemId\":\"" + itemId
                + "\",\"propertyName\":\"" + property + "\",\"value\":\"" + value + "\"}");
    }

    /**
     * Finds the item with the given Key in the Items of formmeta or entitymeta and returns null if
     * none matches. The content must hold that meta type with an Items list.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(Map<String, Object> content, String metaType, String key) {
        for (Map<String, Object> item : (List<Map<String, Object>>) ((Map<String, Object>) content.get(metaType)).get("Items")) {
            if (key.equals(item.get("Key"))) {
                return item;
            }
        }
        return null;
    }

    /**
     * The saved designer record for an id. Tests change it directly to imitate another user's save
     * or a locked source entity.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> stored(String id) {
        return (Map<String, Object>) Data.section("designer").get(id);
    }

    /** A plug-in of a custom menu page of the platform that notes the language switches it is told of. */
    public static class MenuPage extends AbstractFormPlugin implements CusDevDesignMenuView.MenuPagePlugin {
        /**
         * Holds "old>new" from the last langChanged call and stays null until the designer reports
         * a switch.
         */
        String langs;

        @Override
        public void langChanged(String oldLang, String newLang) {
            langs = oldLang + ">" + newLang;
        }
    }

    /**
     * Visits the menu page so it opens, looks its view up by the page id the designer keeps for
     * navId, and attaches a recorder plugin to that view.
     */
    private static MenuPage openMenuPage(String navId) {
        Host.nav(navId);
        FormView page = (FormView) SessionManager.getCurrent().getView(designer().getCustomPages().get(navId));
        MenuPage plugin = new MenuPage();
        page.getPlugins().add(plugin);
        return plugin;
    }

    /**
     * In production while the tenant is upgrading, save is hidden but its enabled state is never
     * set, and preview is hidden as well. An empty ISV id hides and disables save and asks for the
     * qualification file to be imported.
     */
    @Test
    public void productionOrUnreadableIsvGatesSave() {
        Data.settings().put("productEnv", true);
        Data.settings().put("tenantDeploying", true);
        FormView view = open("3001");
        assertEquals(false, view.getVisible().get("save"));
        assertNull(view.getEnabled().get("save"));
        assertTrue(printed("message: 平台正在进行系统升级"));
        assertTrue(printed("visible=false: preview"));

        Data.settings().put("productEnv", false);
        Data.settings().put("isvId", "");
        // Only the lines printed by this second open are joined, so the first open's output cannot
        // satisfy the check.
        int from = Host.lines().size();
        open("3001");
        String opening = String.join("\n", Host.lines().subList(from, Host.lines().size()));
        assertTrue(opening.contains("visible=false: save") && opening.contains("enable=false: save"));
        assertTrue(printed("error: 没有导入开发商资质文件，请重新导入开发商资质文件。"));
    }

    /**
     * Opening 3001 sets the caption, opens the BillFormModel designer on five pages with form
     * focused, and fills the page cache. A denied permission item still lets the form open but
     * prints CusDevDesignerPlugin_31.
     */
    @Test
    public void opensMetadataAndReportsMissingIdOrMetadata() {
        Data.settings().put("deniedItems", Collections.singletonList("4715a0df000000ac"));
        FormView view = open("3001");
        assertTrue(printed("client command setCaption [\"销售订单\"]"));
        assertTrue(printed("designer open BillFormModel pages=form,entityfield,list,mob,moblist"));
        assertEquals("form", designer().getFocusNavId());
        assertEquals("abc_order", view.getPageCache().get("number"));
        assertEquals("3001", view.getPageCache().get("entityId"));
        assertEquals("false", view.getPageCache().get("dcsMode"));
        assertEquals("true", view.getPageCache().get("isHaveMob"));
        assertEquals("销售订单", view.getModel().getValue("title"));
        assertEquals("zh_CN", view.getModel().getValue("lang"));
        assertNotNull(item(designer().getMetaContent(), "entitymeta", "abc_qty"));
        assertTrue(printed("error: CusDevDesignerPlugin_31"));

        // With no id, or with an id that has no metadata, the open throws and no view is pushed,
        // so the first view stays on top.
        Host.open("custom_formdesigner", new HashMap<>());
        assertTrue(lastLine().endsWith("exception: id is empty"));
        open("3999");
        assertTrue(lastLine().endsWith("exception: designerMetadata is null"));
        assertSame(view, Host.top());
    }

    /**
     * 3003 is an extension. The marked elements come from its XML in MetadataEditFinder's shape,
     * element type to oid to edited properties: field fa1 edits Name and the form root edits Key
     * and Name.
     */
    @Test
    public void marksElementsTheExtensionEdits() {
        open("3003");
        assertTrue(printed("sendMetadataEditContent"));
        assertTrue(printed("\"FieldAp\":{\"fa1\":[\"Name\"]}"));
        assertTrue(printed("\"BillFormAp\":{\"3003\":[\"Key\",\"Name\"]}"));
    }

    @Test
    public void showsAiPanel() {
        open("3001");
        assertTrue(Host.lines().stream().anyMatch(line -> line.matches("\\[custom_formdesigner\\] show bos_chat_ai_customcontrol page=\\S+ "
                + "InContainer params=\\{\"slideEnv\":\"BOS_DESIGNER\"}")));
    }

    /**
     * Visiting the page that already has focus prints nothing. A Name set on the form root is
     * copied to the entity root when entityfield is shown, and that page hides openentity and
     * preview.
     */
    @Test
    public void keepsOneRootNameAcrossFormAndEntity() {
        open("3001");
        int lines = Host.lines().size();
        Host.nav("form");
        assertEquals(lines, Host.lines().size());
        edit("formmeta", "3001", "Name", "订单");
        Host.nav("entityfield");
        assertEquals("订单", item(designer().getMetaContent(), "entitymeta", "abc_order").get("Name"));
        assertTrue(printed("visible=false: openentity,preview"));
        assertEquals("entityfield", designer().getFocusNavId());
    }

    /**
     * The list page sends an entity tree rooted at 3001, shows the outline and entity tree side
     * bars, and marks itself ListMeta. The refreshEntityData cache key is removed once it has been
     * used.
     */
    @Test
    public void listPageRebuildsFieldTree() {
        open("3001");
        Host.nav("list");
        assertTrue(printed("refreshEntityData [{\"entitytree\":[{\"id\":\"3001\""));
        assertTrue(printed("designer side bar outline,entitytree"));
        assertEquals("ListMeta", Host.top().getPageCache().get("designer"));
        assertNull(Host.top().getPageCache().get("refreshEntityData"));
    }

    /**
     * 3003 loads without mobile pages, so the first visit to mob pushes its content and sets
     * isHaveMob. Going back to mob pushes nothing more, which leaves exactly one matching line.
     */
    @Test
    public void mobilePagesMissingFromLoadArePushedOnce() {
        FormView view = open("3003");
        assertEquals("false", view.getPageCache().get("isHaveMob"));
        Host.nav("mob");
        Host.nav("form");
        Host.nav("mob");
        assertEquals(1, Host.lines().stream().filter(l -> l.contains("subDesignerContent [{\"name\":\"销售订单布局\",\"id\":\"mob\"")).count());
        assertEquals("true", view.getPageCache().get("isHaveMob"));
        assertEquals("MobMeta", view.getPageCache().get("designer"));
        assertNotNull(designer().getMetaContent().get("mob"));
    }

    /**
     * A custom menu page opens in a container with hasRight set, and its page id is kept in the
     * designer's custom pages. Returning to it reuses that id and only activates the page, so
     * custom_bizoperation is shown once.
     */
    @Test
    public void customMenuPageOpensOnceThenRefocuses() {
        open("3001");
        Host.nav("action");
        String pageId = designer().getCustomPages().get("action");
        FormView page = (FormView) SessionManager.getCurrent().getView(pageId);
        assertTrue(page instanceof CusDevDesignMenuView);
        assertTrue(page.getFormShowParameter().isHasRight());
        assertTrue(printed("show custom_bizoperation page=" + pageId + " InContainer"));
        Host.nav("form");
        Host.nav("action");
        assertEquals(pageId, designer().getCustomPages().get("action"));
        assertEquals(1, Host.lines().stream().filter(l -> l.contains("show custom_bizoperation")).count());
        assertTrue(lastLine().endsWith("designer active action"));
    }

    /**
     * While a menu page refuses with a message, leaving it prints the message and focus stays on
     * bizrule. An empty refusal list lets the switch through.
     */
    @Test
    public void menuPageVetoesLeavingOnlyWithMessage() {
        open("3001");
        Host.nav("bizrule");
        Host.menu("refuse", Collections.singletonList("规则未填写完整"));
        Host.nav("form");
        assertTrue(lastLine().endsWith("error: 规则未填写完整"));
        assertEquals("bizrule", designer().getFocusNavId());
        Host.menu("refuse", Collections.emptyList());
        Host.nav("form");
        assertEquals("form", designer().getFocusNavId());
    }

    /**
     * Saving writes the edited root Name, stores the current user 100001 as modifier, and copies
     * the stored modifyDate into the page cache for the next conflict check. No mob entry is
     * stored because the mobile pages were never opened, and an oplog row and a git_push row are
     * written. Reopening shows the saved name in both content and caption.
     */
    @Test
    public void savesMetadataAndItsLogs() {
        FormView view = open("3001");
        edit("formmeta", "3001", "Name", "订单");
        Host.click("save", null);
        assertTrue(lastLine().endsWith("success: 保存成功。"));
        assertEquals("订单", ((Map<?, ?>) stored("3001").get("formmeta")).get("Name"));
        assertEquals("100001", stored("3001").get("modifierId"));
        assertNull(stored("3001").get("mob"));
        assertEquals(String.valueOf(stored("3001").get("modifyDate")), view.getPageCache().get("modifyDate"));
        assertEquals("abc_order", Data.table("oplog").get(0).get("entity"));
        assertEquals("3001", Data.table("git_push").get(0).get("id"));
        open("3001");
        assertEquals("订单", item(designer().getMetaContent(), "formmeta", "abc_order").get("Name"));
        assertTrue(printed("setCaption [\"订单\"]"));
    }

    /**
     * Each gate is switched on only for one click and then off again. The order tested is gray
     * group, production, tenant upgrade, denied permission item, a lock held by another user, and
     * a primary key that already exists in the main table.
     */
    @Test
    public void saveRefusedByGates() {
        open("3001");
        String[][] gates = {{"grayGroup", "error: 灰度功能不允许编辑元数据。"}, {"productEnv", "error: 为保证环境稳定"},
                {"tenantDeploying", "error: 平台正在进行系统升级"}};
        for (String[] gate : gates) {
            Data.settings().put(gate[0], true);
            Host.click("save", null);
            assertTrue(gate[0], lastLine().contains(gate[1]));
            Data.settings().put(gate[0], false);
        }
        Data.settings().put("deniedItems", Collections.singletonList("4715a0df000000ac"));
        Host.click("save", null);
        assertTrue(lastLine().endsWith("error: CusDevDesignerPlugin_31"));
        Data.settings().put("deniedItems", new ArrayList<>());
        Data.settings().put("lockedForms", Collections.singletonMap("abc_order", "张三"));
        Host.click("save", null);
        assertTrue(lastLine().endsWith("tip: 该页面已被【张三】锁定。"));
        Data.settings().put("lockedForms", new HashMap<>());
        Data.section("primaryKeys").put("tk_abc_order", Collections.singletonList("FPKID"));
        Host.click("save", null);
        assertTrue(lastLine().endsWith("error: 保存失败，主表tk_abc_order中，已存在主键FPKID，请勿修改。"));
        // The stored modifyDate is still the loaded value, so none of the refused clicks wrote
        // anything.
        assertEquals("2026-12-01 10:00:00", stored("3001").get("modifyDate"));
    }

    /**
     * A stored save by another user with a later modifyDate is refused and names that user. The
     * modifier id 100009 gives the same refusal with nothing after the error prefix.
     */
    @Test
    public void saveRefusedAfterAnotherUsersSaveOrMerge() {
        open("3001");
        stored("3001").put("modifierId", "100002");
        stored("3001").put("modifyDate", "2026-12-01 10:00:05");
        Host.click("save", null);
        assertTrue(lastLine().contains("error: 保存失败，张三在"));
        stored("3001").put("modifierId", "100009");
        Host.click("save", null);
        assertTrue(lastLine().endsWith("error: "));
        stored("3001").put("modifierId", "100001");
        // A stored mergeVersion of 2 differs from the 1 cached at open, so the save is refused as
        // a version conflict even though the modifier is the current user.
        stored("3001").put("mergeVersion", "2");
        Host.click("save", null);
        assertTrue(lastLine().endsWith("error: 该表单元数据已经被其他用户保存，可能存在版本冲突，请刷新页面后修改。"));
        assertEquals("100001", stored("3001").get("modifierId"));
    }

    /**
     * kd_remark (f3) belongs to the platform ISV. CusDevMetaIsvChecker's results are shown in
     * bos_devp_metaisvcheck: editing it gives the modify message and deleting it gives the delete
     * message.
     */
    @Test
    public void saveRefusedByIsvRulesAndStoreErrors() {
        open("3001");
        edit("entitymeta", "f3", "Name", "说明");
        Host.click("save", null);
        assertTrue(printed("show bos_devp_metaisvcheck"));
        assertTrue(lastLine().contains("kd_remark属于开发商kingdee，不允许修改。"));
        Host.close();
        Host.delItem("f3", "kd_remark", false);
        Host.click("save", null);
        assertTrue(lastLine().contains("kd_remark属于开发商kingdee，不允许删除。"));
        Host.close();
        // On layout 3003, renaming f2 to the existing key abc_billno makes the save send the
        // designer an errors list and show the duplicate key message, and 3001's record is left as
        // loaded.
        open("3003");
        edit("entitymeta", "f2", "Key", "abc_billno");
        Host.click("save", null);
        assertTrue(printed("designer errors [{") && printed("\"error\":\"标识abc_billno重复。\""));
        assertTrue(lastLine().endsWith("error: 标识abc_billno重复。"));
        assertEquals("2026-12-01 10:00:00", stored("3001").get("modifyDate"));
    }

    /**
     * A menu page's check errors are joined with newlines and refuse the save, and focus moves to
     * that page. A cancel message from the page refuses the save in the same way.
     */
    @Test
    public void menuPagesCheckAndCancelSave() {
        open("3001");
        Host.nav("action");
        Host.menu("errors", Arrays.asList("缺少操作", "缺少规则"));
        Host.nav("form");
        Host.click("save", null);
        assertTrue(lastLine().endsWith("error: 缺少操作\n缺少规则"));
        assertEquals("action", designer().getFocusNavId());
        Host.menu("errors", Collections.emptyList());
        Host.menu("cancel", Collections.singletonList("操作未配置"));
        Host.nav("form");
        Host.click("save", null);
        assertTrue(lastLine().endsWith("error: 操作未配置"));
        assertEquals("action", designer().getFocusNavId());
    }

    /**
     * After the root Key changes, saving moves the bos_billtype rows to the new form number and
     * updates openformnumber in the page cache.
     */
    @Test
    public void renamedKeyMovesBillTypesOnFirstSave() {
        open("3001");
        edit("formmeta", "3001", "Key", "abc_order2");
        Host.click("save", null);
        assertEquals("abc_order2", Data.table("bos_billtype").get(0).get("billformid"));
        assertEquals("abc_order2", Host.top().getPageCache().get("openformnumber"));
    }

    /**
     * Check-in is refused in production and while another user holds the lock. Otherwise it saves
     * first and only then shows bos_devp_dcscheckin.
     */
    @Test
    public void dcsCheckInOnlyAfterSave() {
        Data.settings().put("productEnv", true);
        Data.settings().put("dcsLogin", Collections.singletonMap("user", "dev"));
        open("3001");
        Host.click("dcscheckin", null);
        assertTrue(lastLine().contains("error: 为保证环境稳定"));
        Data.settings().put("productEnv", false);
        Data.settings().put("lockedForms", Collections.singletonMap("abc_order", "张三"));
        Host.click("dcscheckin", null);
        assertTrue(lastLine().endsWith("tip: 该页面已被【张三】锁定。"));
        Data.settings().put("lockedForms", new HashMap<>());
        Host.click("dcscheckin", null);
        assertTrue(printed("success: 保存成功。"));
        assertTrue(lastLine().contains("show bos_devp_dcscheckin"));
    }

    /**
     * Opened with plmstart, check-out is allowed in production. Choosing push leads to the
     * dcsPushCallback dialog, and an empty result from that dialog reports success.
     */
    @Test
    public void dcsCheckOutInProductionFromPlmAndItsCallbacks() {
        Data.settings().put("productEnv", true);
        Data.settings().put("dcsLogin", Collections.singletonMap("user", "dev"));
        Map<String, Object> params = new HashMap<>();
        params.put("id", "3001");
        params.put("plmstart", "true");
        Host.open("custom_formdesigner", params);
        Host.click("dcscheckout", null);
        assertTrue(lastLine().contains("callback=pushPullSelectCallback"));
        Host.returnData(Host.returnValue("{\"action\":\"push\"}"));
        assertTrue(lastLine().contains("callback=dcsPushCallback"));
        Host.returnData(Host.returnValue("{}"));
        assertTrue(lastLine().endsWith("推送成功。"));
    }

    /**
     * On the form page, preview opens the form modally with the current edit language. After
     * switching to the list page it opens the list of abc_order instead.
     */
    @Test
    public void previewsFormOrList() {
        open("3001");
        Host.click("preview", null);
        assertTrue(lastLine().contains("show abc_order page=") && lastLine().contains("Modal params={\"formConfigShowLang\":\"zh_CN\"}"));
        Host.close();
        Host.nav("list");
        Host.click("preview", null);
        assertTrue(lastLine().contains("list=abc_order") && lastLine().contains("Modal"));
    }

    /**
     * The mobile preview opens cos_component for MobileBillFormModel.
     */
    @Test
    public void previewsMobileComponent() {
        open("3001");
        Host.custom("showMobileCtrl", null);
        assertTrue(lastLine().contains("show cos_component") && lastLine().contains("\"modelType\":\"MobileBillFormModel\""));
    }

    /**
     * History opens the metadata log with metadataMergeCallBack. A failed restore shows its
     * message, a successful one refreshes the page, and a lock held by another user stops the
     * dialog from opening.
     */
    @Test
    public void historyRestoreOrLock() {
        open("3001");
        Host.click("history", null);
        assertTrue(lastLine().contains("show bos_devp_metalog_new") && lastLine().contains("callback=metadataMergeCallBack"));
        assertTrue(lastLine().contains("\"currentIsvIsBank\":false,\"isvIsSame\":true"));
        Host.returnData(Host.returnValue("{\"action\":\"restore\",\"status\":\"failed\",\"message\":\"版本冲突\"}"));
        assertTrue(lastLine().endsWith("error: 还原失败：版本冲突。"));
        Host.click("history", null);
        Host.returnData(Host.returnValue("{\"action\":\"restore\",\"status\":\"success\"}"));
        assertTrue(lastLine().endsWith("client action f5Refresh null"));
        Data.settings().put("lockedForms", Collections.singletonMap("abc_order", "张三"));
        Host.click("history", null);
        assertTrue(lastLine().endsWith("tip: 该页面已被【张三】锁定。"));
    }

    /**
     * The XML view is read-only and holds both the form and the entity XML. Denying app 2001 on
     * the developer platform replaces it with a tip.
     */
    @Test
    public void showsXmlUnlessNoAppPermission() {
        open("3001");
        Host.click("xml", null);
        assertTrue(lastLine().contains("show ide_metadataxml") && lastLine().contains("\"readonly\":true"));
        assertTrue(lastLine().contains("<FormMetadata>") && lastLine().contains("<EntityMetadata>") && lastLine().contains("<Key>abc_qty</Key>"));
        Host.close();
        Data.settings().put("devDenied", Collections.singletonList("2001"));
        Host.click("xml", null);
        assertTrue(lastLine().endsWith("tip: 您没有开发平台上该应用的权限，请联系管理员。"));
    }

    /**
     * Switching to en_US reloads the translated names, keeps focus on the list page, stores
     * preview_lang, and tells the open menu page's plugin old and new language. mergeVersion stays
     * 1 because the switch saves nothing.
     */
    @Test
    public void switchesEditLanguageOnFocusedPage() {
        FormView view = open("3001");
        MenuPage page = openMenuPage("perm");
        Host.nav("list");
        Host.set("lang", "en_US", -1);
        assertEquals("Bill no.", item(designer().getMetaContent(), "entitymeta", "abc_billno").get("Name"));
        assertEquals("list", designer().getFocusNavId());
        assertEquals("en_US", view.getPageCache().get("preview_lang"));
        assertEquals("zh_CN>en_US", page.langs);
        assertEquals("1", view.getPageCache().get("mergeVersion"));
    }

    /**
     * Unsaved edits to translated texts made in zh_CN survive a round trip through en_US.
     */
    @Test
    public void keepsUnsavedEditsOfTranslatedTextsOnSwitchAndBack() {
        open("3001");
        edit("entitymeta", "f1", "Name", "单据号");
        edit("formmeta", "3001", "Name", "订单");
        Host.set("lang", "en_US", -1);
        Host.set("lang", "zh_CN", -1);
        assertEquals("单据号", item(designer().getMetaContent(), "entitymeta", "abc_billno").get("Name"));
        assertEquals("订单", item(designer().getMetaContent(), "formmeta", "abc_order").get("Name"));
    }

    /**
     * Only an editor that has a converter answers a getPropertyAlias request. Here ide_noconverter
     * adds no line and ide_entityselect adds one, so the count grows by exactly one, and that line
     * carries the alias PropertyConverterFactory gives for 3002.
     */
    @Test
    public void sendsPropertyAliasOfEditorsConverter() {
        open("3001");
        int lines = Host.lines().size();
        for (String editor : new String[]{"ide_noconverter", "ide_entityselect"}) {
            Host.custom("customdesigner", "{\"event\":\"getPropertyAlias\",\"itemId\":\"f1\",\"metaType\":\"entitymeta\","
                    + "\"propertyName\":\"BaseEntityId\",\"param\":{\"form\":{\"formId\":\"" + editor + "\"},\"value\":\"3002\"}}");
        }
        assertEquals(lines + 1, Host.lines().size());
        Object alias = PropertyConverterFactory.create("ide_entityselect").convert("3002");
        assertTrue(lastLine().endsWith("designer set entitymeta f1.BaseEntityId=3002 (" + alias + ")"));
    }

    /**
     * A property button opens its editor with hasRight and fromProFormDesigner set. isPC is false
     * because the mob page has focus.
     */
    @Test
    public void propertyEditorGetsDesignerParameters() {
        open("3001");
        Host.nav("mob");
        Host.custom("customdesigner", "{\"event\":\"propertyButtonClick\",\"itemId\":\"f1\",\"metaType\":\"entitymeta\","
                + "\"propertyName\":\"BasdataNumber\",\"param\":{\"form\":{\"formId\":\"ide_entityselect\"}}}");
        FormView editor = Host.top();
        assertEquals("ide_entityselect", editor.getFormShowParameter().getFormId());
        assertTrue(editor.getFormShowParameter().isHasRight());
        assertEquals("true", editor.getFormShowParameter().getCustomParam("fromProFormDesigner"));
        assertEquals(false, editor.getFormShowParameter().getCustomParam("isPC"));
    }

    /**
     * A field added through the dialog gets the abc_ prefix, FieldName fk_ plus its key, IsvFlag
     * abc from the current ISV, and the parent 3001. The flag survives a save and reopen.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void addsFieldThroughDialogAndSavesIt() {
        open("3001");
        Host.addItem("field", "3001", false);
        assertEquals("custom_addentityfield", Host.top().getFormShowParameter().getFormId());
        Host.set("txtfieldnumber", "remark", -1);
        Host.set("txtfieldname", "备注二", -1);
        Host.click("btnok", null);
        Map<String, Object> field = item(designer().getMetaContent(), "entitymeta", "abc_remark");
        assertEquals("备注二", field.get("Name"));
        assertEquals("fk_abc_remark", field.get("FieldName"));
        assertEquals("abc", field.get("IsvFlag"));
        assertEquals("3001", field.get("ParentId"));
        Host.click("save", null);
        open("3001");
        assertEquals("abc", item(designer().getMetaContent(), "entitymeta", "abc_remark").get("IsvFlag"));

        ((Map<String, Object>) stored("3001").get("entitymeta")).put("OtherConfig", Collections.singletonMap("AddField", "lock"));
        // The AddField lock is written to the stored record after the designer was opened, yet
        // adding is refused with a tip and no dialog opens, so the check reads the stored entity
        // at the moment of adding.
        Host.addItem("field", "3001", false);
        assertTrue(lastLine().endsWith("tip: 源单已开启扩展控制，扩展单禁止新增字段。"));
        assertEquals("custom_formdesigner", Host.top().getFormShowParameter().getFormId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void exchangeRateGroupAddsItsFieldsWithUniqueKeys() {
        // A field keyed abc_rate_curr is stored first, so the group's currency field has to take
        // abc_rate_curr1 while lcurr and rate keep the plain suffixes.
        Map<String, Object> taken = new HashMap<>();
        taken.put("Id", "f9");
        taken.put("Key", "abc_rate_curr");
        taken.put("ParentId", "3001");
        ((List<Map<String, Object>>) ((Map<String, Object>) stored("3001").get("entitymeta")).get("Items")).add(taken);
        open("3001");
        Host.addItem("field", "3001", false);
        Host.set("cmbfieldtype", "ExchangeRateGroupField", -1);
        Host.set("txtfieldnumber", "rate", -1);
        Host.set("txtfieldname", "汇率组", -1);
        Host.click("btnok", null);
        Map<String, Object> content = designer().getMetaContent();
        Map<String, Object> group = item(content, "entitymeta", "abc_rate");
        assertEquals("ExchangeRateGroupField", group.get("_Type_"));
        assertEquals("abc_rate_curr1", group.get("CurrencyField"));
        assertEquals("abc_rate_lcurr", group.get("LocalCurrencyField"));
        Map<String, Object> rate = item(content, "entitymeta", "abc_rate_rate");
        assertEquals("ExchangeRateField", rate.get("_Type_"));
        // The rate field's name is the group name followed by its own label, and it gets FieldName
        // and IsvFlag like any added field.
        assertEquals("汇率组汇率", rate.get("Name"));
        assertEquals("fk_abc_rate_rate", rate.get("FieldName"));
        assertEquals("abc", rate.get("IsvFlag"));
    }

    /**
     * An unreferenced field is deleted directly. Deleting the entry needs a confirm first, and
     * after OK its references are listed in custom_entitrefresult while the entry stays in the
     * content.
     */
    @Test
    public void deletesItemUnlessReferenced() {
        open("3001");
        CustomDesigner designer = designer();
        Host.delItem("f3", "kd_remark", false);
        assertTrue(lastLine().endsWith("doDelete [{\"id\":\"f3\",\"key\":\"kd_remark\"}]"));
        assertNull(item(designer.getMetaContent(), "entitymeta", "kd_remark"));
        Host.delItem("e1", "abc_entry", true);
        assertTrue(lastLine().contains("confirm [callback_deleteentry]  删除选中的实体后将无法恢复，确定删除吗？ (OKCancel)"));
        Host.answer(MessageBoxResult.OK);
        assertTrue(lastLine().contains("show custom_entitrefresult") && lastLine().contains("明细（abc_entry）"));
        assertNotNull(item(designer.getMetaContent(), "entitymeta", "abc_entry"));
    }

    /**
     * From layout 3003, deleting the entry or a field checks every form of the entity, both
     * abc_order and abc_order_layout, including the list. A referenced item is reported and never
     * deleted.
     */
    @Test
    public void onLayoutChecksEveryFormOfItsEntity() {
        open("3003");
        Host.delItem("e1", "abc_entry", true);
        Host.answer(MessageBoxResult.OK);
        assertTrue(lastLine().contains("show custom_entitrefresult"));
        assertTrue(lastLine().contains("销售订单（abc_order）：表单") && lastLine().contains("销售订单布局（abc_order_layout）：表单"));
        Host.close();
        Host.delItem("f1", "abc_billno", false);
        assertTrue(lastLine().contains("销售订单（abc_order）：列表\\\":[\\\"单据编号（lc_billno）"));
        assertTrue(lastLine().contains("销售订单布局（abc_order_layout）：表单\\\":[\\\"订单号（abc_billno）"));
        assertFalse(printed("doDelete"));
    }

    /**
     * From layout 3003, openentity opens the designer of entity 3001, and openentity is hidden
     * there.
     */
    @Test
    public void opensEntityDesignerFromLayout() {
        FormView layout = open("3003");
        assertEquals(true, layout.getVisible().get("openentity"));
        Host.click("openentity", null);
        assertEquals("3001", Host.top().getFormShowParameter().getCustomParam("id"));
        assertEquals(false, Host.top().getVisible().get("openentity"));
    }

    @Test
    public void opensHelp() {
        open("3001");
        Host.click("help", null);
        assertTrue(lastLine().endsWith("open url /help/custom-devportal/designer.html"));
    }
}
