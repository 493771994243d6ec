/*
 * Drives the app list page through its host and checks the text the host prints and the values the
 * page keeps. The tests cover which version-control toolbar shows for the settings, the session
 * and app chosen on open, the app detail link, ISV and code settings, the DCS project and account
 * flows, and the gates and dialogs of the creation toolbar. Each test changes settings with set
 * before the open or event they affect, then opens the page and raises an event. It then answers
 * the child form that event shows with ret, close or answer, and checks the output, the page cache
 * or the model.
 */
package kd.bos.custom.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;

/** The page, navigation, settings and the creation toolbar. */
public class CustomAppListPageTest extends AppListTestBase {

    @Test
    public void vectorFollowsCodeManageType() {
        // With default settings the DCS and SVN icons are hidden and the Git icon's menu metadata
        // starts with gitset and includes gitexport.
        has(open(), "visible=false: dcsicon", "visible=false: svnicon", "metadata giticon: {\"items\":[{\"key\":\"gitset\"",
                "\"key\":\"gitexport\"");
        set("codeManageType", "svn");
        // After codeManageType becomes svn and the page is reopened, Git hides and the SVN icon
        // gets a menu starting with svnSet, so each open renders from the settings current at that
        // moment.
        has(open(), "visible=false: giticon", "metadata svnicon: {\"items\":[{\"key\":\"svnSet\"", "\"key\":\"update_app\"");
        set("dcsEnable", true);
        // dcsEnable wins over the code manage type: DCS shows and both Git and SVN hide, though
        // codeManageType is still svn.
        has(open(), "visible=true: dcsicon", "visible=false: giticon,svnicon", "metadata dcsicon: {\"items\":[{\"key\":\"dcsapppull\"");
    }

    @Test
    public void restoresSessionIdFromClientStorage() {
        // The session id is put in client storage before open, so the page must read it while
        // opening to cache it under gitSessionId.
        Host.clientStorage().put("gitmsg", "g7");
        open();
        assertEquals("g7", cache("gitSessionId"));
    }

    @Test
    public void selectsTheAppAskedFor() {
        // App 2002 is in row 1 of the entry grid, so asking for it on open selects that row, and
        // the marketAppId cache entry is expected gone afterwards.
        has(open("marketAppId", "2002"), "select entryentity 1");
        assertEquals(1, list.getModel().getEntryCurrentRowIndex("entryentity"));
        assertNull(cache("marketAppId"));
    }

    @Test
    public void opensAppDetailAndRecordsItsPage() {
        open();
        // The link in row 0 opens app 2001 of cloud 1001 in a new main tab.
        String out = out(() -> Host.link("entryentity", 0));
        has(out, "show custom_appdetail", "MainNewTabPage params={\"bizappid\":\"2001\",\"bizcloudid\":\"1001\"}");
        // The detail page id is cached under a key built from the app id, AppDetailPageId2001, and
        // must equal the page now on top.
        assertEquals(Host.top().getPageId(), cache("AppDetailPageId2001"));
        Host.tab("custom_applist");
        // Back on the list, a selection with row -1 is reported as bad client data for
        // changeTabToDev instead of switching tabs.
        has(out(() -> Host.select("entryentity", -1, true)), "error: changeTabToDev方法接收前端数据传递异常。");
    }

    @Test
    public void isvRegistration() {
        open();
        has(click("isvset"), "show bos_isv_register", "callback=isv_closecallback");
        // The registration form returns 1, and its callback is expected to fill the isv field with
        // abc.
        ret("1");
        assertEquals("abc", list.getModel().getValue("isv"));
    }

    @Test
    public void codeSettings() {
        open();
        has(click("codeset"), "show bos_cdp_codeset", "callback=devSet_closecallback");
        // Closing the code settings form with no return value still refreshes the page: the branch
        // panel and Git URL label show, and codeurl and branch get the demo repository and master.
        has(close(), "visible=true: branchflexpanelap,giturllabel");
        assertEquals("http://localhost/git/demo.git", list.getModel().getValue("codeurl"));
        assertEquals("master", list.getModel().getValue("branch"));
    }

    @Test
    public void pullDcsProjectAfterLogin() {
        set("dcsEnable", true);
        open();
        out(() -> Host.select("entryentity1", 0, false));
        // The first pull asks for a GitLab login; after a successful login the same button opens
        // the warehouse form with project demo_project.
        has(click("dcsprojectpull"), "show bos_devp_dcsgitlogin", "callback=dcsGitLoginCallback");
        ret(json("{\"success\":true,\"gitEmail\":\"dev@localhost\"}"));
        has(click("dcsprojectpull"), "show dcsplat_warehousemanage", "callback=dcsprojectpullCallback",
                "params={\"projectNumber\":\"demo_project\"}");
        close();
        // Closing that form links the project: its number lands in row 0 and dcsProjectLinked is
        // cached as the text true.
        assertEquals("demo_project", value("projectnumber", 0));
        assertEquals("true", cache("dcsProjectLinked"));
    }

    @Test
    public void dcsGitAccountOfTheLoginMade() {
        set("dcsEnable", true);
        open();
        has(click("dcsgitaccountset"), "show bos_devp_dcsgitlogin \"GitLab账号登录\"", "callback=dcsgitaccountsetCallback");
        // A failed login leaves dcsgitaccount empty even though an email came back.
        ret(json("{\"success\":false,\"gitEmail\":\"bad@abc.com\"}"));
        assertNull(list.getModel().getValue("dcsgitaccount"));
        set("dcsProjects", Collections.singletonList(Collections.singletonMap("number", "p1")));
        // With one project p1 configured, a successful login both stores the new email and lists
        // p1 in row 0.
        click("dcsgitaccountset");
        ret(json("{\"success\":true,\"gitEmail\":\"new@abc.com\"}"));
        assertEquals("new@abc.com", list.getModel().getValue("dcsgitaccount"));
        assertEquals("p1", value("projectnumber", 0));
    }

    @Test
    public void dcsProjectManagerLinksTheProjects() {
        set("dcsEnable", true);
        set("dcsProjects", Collections.emptyList());
        set("dcsLogin", Collections.singletonMap("gitEmail", "dev@localhost"));
        // With DCS on, no projects and a saved login, opening asks for confirmation under the key
        // dcsprojectmgr before the project manager form.
        has(open(), "confirm [dcsprojectmgr]");
        has(answer(MessageBoxResult.OK), "show dcsplat_projectmgr", "callback=dcsprojectmgrclosecallback");
        // The manager form returns a JSON array of projects; the first project's number fills row
        // 0 and the saved login's email fills dcsgitaccount.
        ret(json("[{\"number\":\"p1\",\"name\":\"项目一\"}]"));
        assertEquals("p1", value("projectnumber", 0));
        assertEquals("dev@localhost", list.getModel().getValue("dcsgitaccount"));
    }

    @Test
    public void dcsAppPullNeedsSelectionAndLogin() {
        open();
        // dcsapppull first needs a selected row, then a login, and only then calls DCS with the
        // selected app id 2001.
        has(item("dcsapppull"), "tip: 请选择一条记录。");
        select(0);
        has(item("dcsapppull"), "show bos_devp_dcsgitlogin");
        ret(json("{\"success\":true,\"gitEmail\":\"dev@localhost\"}"));
        has(item("dcsapppull"), "dcs dcsapppull 2001");
    }

    @Test
    public void createAppSelectsIt() {
        open();
        // The new app form opens in ADDNEW state; its return of app 2002 selects row 1, the row of
        // that app.
        has(item("bar_newapp"), "show bos_cdp_app_layout \"新建应用\"", "status=ADDNEW", "callback=entranceAppWindowClose");
        has(ret(json("{\"bizappId\":\"2002\"}")), "select entryentity 1");
    }

    @Test
    public void creationGates() {
        open();
        // After the first deny the page reports a missing add permission; after the second deny it
        // reports an error about developer-platform rights instead.
        deny("47156aff000000ac");
        has(item("bar_newapp"), "message: 没有新增权限，请先添加新增权限后再试。");
        deny("47150e89000000ac");
        has(item("bar_newapp"), "error: 当前用户没有开发平台权限，请联系管理员。");
        set("productEnv", true);
        // Setting productEnv makes bar_newapp fail with an error that metadata may not be edited
        // in production.
        has(item("bar_newapp"), "error: 为保证环境稳定，生产环境暂不允许编辑元数据");
    }

    @Test
    public void createCloud() {
        open();
        has(item("bar_newcloud"), "show bos_devp_bizcloud_layout \"新建业务云\"", "callback=cloudWindowClose");
        // Closing the new cloud form reloads the tree treeviewap.
        has(close(), "tree treeviewap");
        // The addcloud group menu opens the form for existing cloud 1001, but for unknown cloud
        // 9999 asks the user to choose a cloud first.
        has(group("1001", "addcloud"), "show bos_devp_bizcloud_layout \"新建业务云\"");
        close();
        has(group("9999", "addcloud"), "tip: 请先选择云。");
    }

    @Test
    public void entranceOpensDetailAndDesigner() {
        open();
        has(item("bar_newobject"), "show bos_cdp_entrance \"新建业务对象\"", "params={\"pageType\":\"0\"}");
        // The entrance form returns app 2001 and page 3001: the page selects app row 0, opens the
        // app detail on that page and then the form designer for page 3001.
        has(ret(json("{\"bizAppId\":\"2001\",\"bizPageId\":\"3001\"}")), "select entryentity 0",
                "show custom_appdetail", "params={\"bizappid\":\"2001\",\"bizpageid\":\"3001\"}",
                "show custom_formdesigner", "params={\"id\":\"3001\"");
        Host.tab("custom_applist");
        // From the list again, bar_newlayout opens the same entrance form with pageType 4 instead
        // of 0.
        has(item("bar_newlayout"), "show bos_cdp_entrance page=", "params={\"pageType\":\"4\"}");
        close();
        // With that permission item denied, bar_newpage is refused with a plain no-permission
        // message.
        deny("47156aff000000ac");
        has(item("bar_newpage"), "message: 没有权限，请添加权限后再试。");
    }

    @Test
    public void newObjectGuide() {
        open();
        has(item("bar_newobj"), "show bos_cdp_pagenewguide \"新建对象\"", "callback=homePage_close");
    }

    @Test
    public void extensionGuideNeedsModifyItem() {
        open();
        // The extension guide still opens after the first deny; only denying the second item
        // refuses it.
        deny("47156aff000000ac");
        has(item("bar_extendobject"), "show bos_cusdev_extguide \"扩展业务对象\"", "callback=homePage_close");
        close();
        deny("4715a0df000000ac");
        has(item("bar_extendobject"), "message: 没有权限，请添加权限后再试。");
    }

    @Test
    public void inheritObject() {
        open();
        has(item("bar_inheritobj"), "show bos_cdp_inheritobj \"继承对象\"", "callback=homePage_close");
    }

    @Test
    public void extendAppChosenFromLookup() {
        open();
        // The lookup lists apps except id 2003 and devtype 2; returning app 2001 opens the layout
        // form as an EXTEND_APP of 2001.
        has(item("bar_extendapp"), "show bos_cdp_apptreelistf7 \"扩展应用\"", "list=bos_cdp_bizapp lookup=true",
                "filters=[id not in [2003], devtype != 2]", "callback=selectExtendAppListClose");
        has(ret(Collections.singletonList("2001")), "show bos_cdp_app_layout \"扩展应用\"",
                "\"apptype\":\"EXTEND_APP\",\"bizappid\":\"2001\"", "callback=appExtendsWindowClose");
    }

    @Test
    public void noCloudWithPermission() {
        open();
        set("verifyPermission", true);
        set("devDenied", Arrays.asList("1001", "1002", "1003"));
        // With permission checks on and clouds 1001, 1002 and 1003 denied for development, the
        // lookup has nothing to offer and the page tips so instead of opening.
        has(item("bar_extendapp"), "tip: 没有符合条件的结果，请检查过滤条件设置。");
    }

    @Test
    public void patchGuideInProduction() {
        open();
        set("productEnv", true);
        // In production bar_extendapp opens the patch guide and reports no error, unlike the
        // creation items.
        String out = item("bar_extendapp");
        has(out, "show ide_secdev_patch_guide");
        assertFalse(out.contains("error"));
    }
}
