/*
 * Exercises the action handlers of the app list. Most tests select a card row, trigger an icon,
 * label or toolbar item, and match the printed lines. The expected rows follow the demo data
 * order: 2001, 2002, 2003, then 2004. Denials come from the deniedItems and devDenied settings and
 * from productEnv. Follow-ups run through ret, close or answer, and the tests also check effects
 * in the store, the page cache and the op log.
 */
package kd.bos.custom.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.host.Data;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** Actions on the selected app and on a cloud's card group. */
public class CustomAppActionsTest extends AppListTestBase {

    @Test
    public void extendSelectedAppOnce() {
        open();
        select(0);
        // The extension window carries the selected app's cloud id and number and reports back
        // through appExtendsWindowClose.
        has(item("bariteextends"), "show bos_cdp_app_layout \"扩展应用\"", "\"bizcloudid\":\"1001\",\"bizcloudnumber\":\"abc_cloud\"",
                "callback=appExtendsWindowClose");
        close();
        select(2);
        // App 2003 already has extension 2004, so a second extension is refused.
        has(click("extendicon"), "tip: 该应用只允许扩展1次。");
    }

    @Test
    public void editApp() {
        open();
        has(click("editicon"), "tip: 请先选择应用。");
        select(0);
        has(click("editicon"), "show bos_cdp_app_layout \"修改应用\"", "status=EDIT pk=2001", "callback=appWindowClose");
        // Returning the edited app id selects that app's row again, here row 0.
        has(ret(json("{\"bizappId\":\"2001\"}")), "select entryentity 0");
        deny("4715a0df000000ac");
        has(click("editicon"), "message: 您没有修改权限，请添加权限后再试。");
        // The app is removed from the store after the list loaded, so the edit check reads the
        // store at click time rather than the listed rows.
        Store.delete("bos_devportal_bizapp", new Object[]{"2001"});
        has(click("editicon"), "error: 应用已删除，请刷新后操作。");
    }

    @Test
    public void viewExtensionApps() {
        open();
        select(0);
        has(click("viewlabel"), "message: 当前应用暂无扩展应用。");
        select(2);
        has(item("view"), "show bos_devp_bizappview", "params={\"bizappid\":\"2003\"}", "callback=viewcallback");
        // The returned bizappid 2004 selects its row, index 3.
        has(ret(json("{\"bizappid\":\"2004\"}")), "select entryentity 3");
    }

    @Test
    public void previewApp() {
        open();
        select(0);
        has(click("previewicon"), "show abc_order", "NewWindow params={\"appid\":\"abc_sales\"}");
        close();
        select(2);
        // Row 2's preview opens a URL instead of a form, and row 1, which is not visible or not
        // enabled, only gets a tip.
        has(item("preview"), "open url http://localhost:8080/ierp/fi");
        select(1);
        has(click("previewlabel"), "tip: 不可见或未启用的应用不可预览。");
    }

    @Test
    public void deleteApp() {
        open();
        select(1);
        has(click("deleteicon"), "show bos_devp_delappconfirm", "callback=deleteAllAPPCallBack");
        ret("{\"delapp\":\"2002\"}");
        assertNull(Store.row("bos_devportal_bizapp", "2002"));
        // Four rows minus 2002 leaves three, and 2003 moves up from row 2 to row 1.
        assertEquals(3, list.getModel().getEntryRowCount("entryentity"));
        assertEquals("2003", value("cardid", 1));
    }

    @Test
    public void deleteGates() {
        open();
        // Opening row 0 through its link adds a tab; switching back to the list then makes
        // deletion refuse the open app.
        out(() -> Host.link("entryentity", 0));
        Host.tab("custom_applist");
        select(0);
        has(click("deletelabel"), "tip: 应用已在页签中打开，不能删除。");
        select(1);
        deny("4715e1f1000000ac");
        has(item("baritedelete"), "message: 没有删除权限，请先添加删除权限后再试。");
    }

    @Test
    public void collectToggles() {
        open();
        select(0);
        // Matches this user's app-level shortcut for 2001; the page field holds a single space.
        QFilter[] mine = {new QFilter("user", "=", 100001L), new QFilter("bizapp", "=", "2001"), new QFilter("bizpage", "=", " ")};
        has(click("collecticon"), "success: 收藏成功。", "properties entryentity row 0: {\"collecticon\":{\"collected\":true}");
        assertEquals(1, Store.rows("bos_devportal_shortcut", mine).size());
        has(click("collectlabel"), "success: 收藏已取消。");
        assertTrue(Store.rows("bos_devportal_shortcut", mine).isEmpty());
        // One shortcut row remains after the toggle removes only this one.
        assertEquals(1, Data.table("bos_devportal_shortcut").size());
    }

    @Test
    public void enableRestylesFromDeployStatus() {
        open();
        select(1);
        has(click("enableicon"), "show bos_devportal_uploadapp \"启用应用\"", "\"message\":\"确定启用库存管理吗？\"",
                "callback=refreshapplistcallback");
        // The deploy status changes after the window opened; the refresh on close restyles row 1
        // from the store and swaps the enable and disable icons.
        Store.row("bos_devportal_bizapp", "2002").put("deploystatus", "2");
        has(close(), "properties entryentity row 1: {\"enableicon\":{\"visible\":false},\"disableicon\":{\"visible\":true}}");
        has(click("disableicon"), "show bos_devportal_uploadapp \"禁用应用\"");
        close();
        select(0);
        has(click("enableicon"), "tip: 当前应用已启用。");
        select(3);
        // Row 3 is the extension app 2004, so disabling it asks for the source app.
        has(click("disableicon"), "tip: 请选择源应用");
    }

    @Test
    public void exportApp() {
        open();
        select(0);
        has(click("exporticon"), "show bos_devp_madeapppack_inh1 \"应用导出向导\"", "\"checkTempAttUrlPerm\":true",
                "callback=madeappdeploycallback");
        // The export is written to the op log before the wizard returns.
        assertEquals("export", Data.table("oplog").get(0).get("opkey"));
        has(ret("success"), "success: 应用工具包制作成功。");
        has(item("exportapp"), "show bos_devp_madeapppack_inh1");
        // Any other returned string is shown as the failure reason.
        has(ret("disk full"), "error: 应用导出失败，错误原因：disk full");
        select(2);
        has(click("exporticon"), "tip: 没有权限，该资源不属于当前开发商。");
    }

    @Test
    public void scriptManagement() {
        open();
        select(0);
        has(click("scriptmgmticon"), "show bos_devp_kde", "NewWindow params={\"bizappid\":\"2001\",\"bizcloudid\":\"1001\"");
        close();
        set("devDenied", Collections.singletonList("2001"));
        has(click("scriptmgmticon"), "tip: 您没有该应用的开发权限。");
    }

    @Test
    public void menuManagement() {
        open();
        select(0);
        String out = click("menuicon");
        has(out, "show bos_devp_appmenu", "params={\"bizappid\":\"2001\",\"bizappname\":\"销售管理\"}");
        assertFalse(out.contains("status=VIEW"));
        close();
        select(2);
        // App 2003 belongs to another developer, so its menu opens read-only.
        has(click("menuicon"), "show bos_devp_appmenu page=", "status=VIEW");
        close();
        deny("4715a0df000000ac");
        has(click("menuicon"), "message: 没有修改权限，请先添加修改权限后再试。");
    }

    @Test
    public void editCloud() {
        open();
        has(group("1001", "editcloud"), "show bos_devp_bizcloud_layout \"修改业务云\"", "status=EDIT pk=1001", "callback=cloudWindowClose");
        // Closing the cloud edit window rebuilds the tree.
        has(close(), "tree treeviewap");
        has(group("1002", "editcloud"), "error: 不可编辑。");
        set("devDenied", Collections.singletonList("1001"));
        has(group("1001", "editcloud"), "tip: 您没有该云的开发权限。");
    }

    @Test
    public void viewCloudInProduction() {
        open();
        set("productEnv", true);
        has(group("1001", "editcloud"), "error: 为保证环境稳定，生产环境暂不允许编辑元数据");
        String out = group("1002", "viewcloud");
        has(out, "show bos_devp_bizcloud_layout \"查看业务云\"", "status=VIEW pk=1002");
        // The view window opens without a callback.
        assertFalse(out.contains("callback"));
    }

    @Test
    public void deleteCloud() {
        open();
        has(group("1001", "delcloud"), "message: 当前业务云下存在应用，不允许删除。");
        has(group("1002", "delcloud"), "message: 金蝶原厂云不可删除。");
        // Cloud 1001 still holds apps, 1002 is a built-in cloud, and only the empty cloud 1003
        // gets a confirmation.
        has(group("1003", "delcloud"), "confirm [cloudDeleteCallBack] 确定删除空云吗？");
        answer(MessageBoxResult.No);
        // Answering No leaves the cloud in the store.
        assertNotNull(Store.row("bos_devportal_bizcloud", "1003"));
        group("1003", "delcloud");
        has(answer(MessageBoxResult.Yes), "cache cleared: cloud permissions of user 100001", "message: 删除成功。");
        assertNull(Store.row("bos_devportal_bizcloud", "1003"));
        // After deletion the page cache no longer holds a selected cloud id.
        assertNull(cache("bizcloudid"));
        assertEquals("删除业务云", Data.table("oplog").get(0).get("desc"));
    }
}
