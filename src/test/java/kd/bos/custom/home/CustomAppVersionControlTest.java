/*
 * Drives the app list page through check-in, update, commit, push, pull, export and import of the
 * selected app or a cloud, checking host output and cached values after each step. Each flow is a
 * chain: an item or group click opens a login or choice form, and ret hands that form's return,
 * JSON or text, to its callback. That callback opens the next form or calls the SVN, Git or DCS
 * host, so the steps must come in the order the callbacks expect. Settings set before open pick
 * the SVN, legacy Git or newGit path, and gitLocalPath points Git at a temporary folder.
 */
package kd.bos.custom.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.form.MessageBoxResult;
import kd.bos.host.Data;
import kd.bos.host.Host;

/** Cloud check-in, SVN and Git of the selected app, and the app package import. */
public class CustomAppVersionControlTest extends AppListTestBase {

    /**
     * MessageFormat pattern: the quoted '{' and '}' are literal braces and {0} takes the SVN path,
     * so svnLogin yields the login form's JSON return.
     */
    private static final String SVN_LOGIN = "'{'\"username\":\"dev\",\"password\":\"pw\",\"svnpath\":\"{0}\",\"ischecked\":true'}'";

    /**
     * Left without its closing brace so a test can append the Git operation fields before closing
     * it.
     */
    private static final String GIT_LOGIN = "{\"bizappid\":\"2001\",\"username\":\"u\",\"password\":\"p\",\"gitmsg\":\"g1\","
            + "\"giturl\":\"http://localhost/git/demo.git\",\"gitbranch\":\"master\",\"ischecked\":true";

    /**
     * Return of the Git commit form asking to commit and push app 2001.
     */
    private static final String COMMIT_AND_PUSH = "{\"result\":\"success_commitandpush\",\"id\":\"2001\",\"type\":\"app\",\"bizappid\":\"2001\"}";

    /**
     * A fresh folder per test, deleted after it, used as the Git local path.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String svnLogin(String svnPath) {
        return java.text.MessageFormat.format(SVN_LOGIN, svnPath);
    }

    /**
     * Builds the SVN check-in form's return; pageIds goes inside a JSON string, so the Java
     * literal "[\\\"3001\\\"]" is the text [\"3001\"], which decodes to ["3001"].
     */
    private static String checkIn(String pageIds, boolean appFlag) {
        return "{\"annotation\":\"fix\",\"checkinappflag\":" + appFlag + ",\"pageids\":\"" + pageIds
                + "\",\"scriptids\":\"[]\",\"pageUnits\":\"{}\"}";
    }

    @Test
    public void svnCloudCheckInOpensDiff() {
        set("codeManageType", "svn");
        open();
        // Cloud check-in of 1001 first asks for an SVN login.
        has(group("1001", "svnclcommit"), "show bos_devp_svnlogin", "callback=svnlogincloudcallback");
        // The login's return opens the diff form titled with the cloud name, for cloud 1001 and
        // its app 2001.
        has(ret(svnLogin("http://localhost/svn/demo/abc_sales")), "show bos_devp_svndiff \"签入业务云\"abc_cloud\"\"",
                "\"id\":\"1001\"", "\"type\":\"cloud\"", "\"bizappid\":\"2001\"");
        // The login is saved to client storage as svnmsg, and the cached cloudid is expected
        // cleared after use.
        assertNotNull(Host.clientStorage().get("svnmsg"));
        assertNull(cache("cloudid"));
        close();
        // Cloud 1003 is expected refused for lacking a bound base app, and cloud 1002 for
        // belonging to another developer.
        has(group("1003", "svnclcommit"), "tip: 业务云会签入到当前云的基础应用svn路径下，请先在业务云中绑定基础应用。");
        has(group("1002", "svnclcommit"), "tip: 没有权限，该资源不属于当前开发商。");
    }

    @Test
    public void gitCloudPushConfirmed() {
        open();
        // Pushing a cloud asks to confirm first; Yes opens the Git login with the cloud id and
        // push as the operation.
        has(group("1001", "gitclpush"), "confirm [gitOperateCallBack]");
        has(answer(MessageBoxResult.Yes), "show bos_devp_gitlogin", "\"gitoperateid\":\"1001\"", "\"gitoperatekey\":\"push\"",
                "callback=gitlogincallback");
        assertNull(cache("gitinfo"));
    }

    @Test
    public void codeManagement() {
        set("codeManageType", "none");
        // With no code manage type, svnSet on row 3, app 2004, first opens a chooser whose return
        // picks SVN or Git.
        open();
        select(3);
        has(item("svnSet"), "callback=codemanagecallback");
        has(ret("svn"), "show bos_devp_svnmanage", "\"bizappid\":\"2004\"", "callback=svnmanagecallback");
        // Saving SVN management with session s9 caches it, reloads the tree and reports success.
        has(ret(json("{\"result\":\"success\",\"svnSessionId\":\"s9\"}")), "success: SVN管理保存成功。", "tree treeviewap");
        assertEquals("s9", cache("svnSessionId"));
        set("codeManageType", "none");
        // codeManageType is reset to none beforehand so svnSet opens the chooser again, this time
        // for Git.
        select(3);
        has(item("svnSet"), "callback=codemanagecallback");
        has(ret("git"), "show bos_devp_gitmanage", "callback=gitmanageclosecallback");
        // Closing Git management returns gitmanage; the page then reads gitmsg, g2, from client
        // storage into gitSessionId.
        Host.clientStorage().put("gitmsg", "g2");
        ret("gitmanage");
        assertEquals("g2", cache("gitSessionId"));
    }

    @Test
    public void svnCheckIn() {
        set("codeManageType", "svn");
        open();
        select(3);
        // Check-in of row 3 logs in with the abc_fi_ext path, then opens the check-in form.
        has(item("checkinapp"), "show bos_devp_svnlogin", "callback=svnlogincallback");
        has(ret(svnLogin("http://localhost/svn/demo/abc_fi_ext")), "show bos_devp_svncheckin", "callback=svncheckincallback");
        // Returning page 3001 with the app flag reports success with the SVN path from the login.
        has(ret(checkIn("[\\\"3001\\\"]", true)), "success: 元数据已签入http://localhost/svn/demo/abc_fi_ext。");
        assertNull(cache("bizappid"));
        // A second check-in opens the check-in form again; with no pages and no app flag it only
        // tips that nothing changed.
        has(item("checkinapp"), "show bos_devp_svncheckin");
        has(ret(checkIn("[]", false)), "tip: 未成功签入，可能原因：元数据无变化。");
    }

    @Test
    public void svnCheckInRefused() {
        set("codeManageType", "svn");
        set("unitTestFailed", Collections.singletonList("3001"));
        set("svnReadOnlyUsers", Collections.singletonList("dev"));
        // Page 3001 failing its unit test and dev being a read-only SVN user make the check-ins
        // below fail in turn.
        open();
        select(3);
        item("checkinapp");
        ret(svnLogin("http://localhost/svn/demo/abc_fi_ext"));
        // The unit test failure is reported with the failing page id.
        has(ret(checkIn("[\\\"3001\\\"]", true)), "error: 签入失败。失败原因：单元测试未通过：3001");
        item("checkinapp");
        // A check-in with no failing pages meets the read-only user and asks to confirm logging in
        // again; Yes reopens the SVN login.
        has(ret(checkIn("[]", true)), "confirm [svnAuthCallBack]");
        has(answer(MessageBoxResult.Yes), "show bos_devp_svnlogin \"登录SVN\"", "callback=svnlogincallback");
        close();
        // Row 2's app belongs to another developer, so check-in is refused with a tip.
        select(2);
        has(item("checkinapp"), "tip: 没有权限，该资源不属于当前开发商。");
    }

    @Test
    public void svnUpdateUsesSavedLogin() {
        set("codeManageType", "svn");
        open();
        select(0);
        // App 2001 in row 0 has no SVN path configured, so update only tips.
        has(item("update_app"), "tip: 请先在svn管理中配置svn路径。");
        select(3);
        // Update of row 3 logs in and asks for the source; appmeta asks to confirm, and Yes
        // reverts app 2004 through SVN.
        has(item("update_app"), "show bos_devp_svnlogin \"登录SVN\"", "callback=synchrnoizedsvnlogincallback");
        has(ret(svnLogin("http://localhost/svn/demo/abc_fi_ext")), "show bos_devp_sourceselect", "callback=sourceselectcallback");
        has(ret("appmeta"), "confirm [svnUpdateCallBack]");
        has(answer(MessageBoxResult.Yes), "svn svnrevert app 2004", "callback=synchronizedcallback");
        // The synchronized callback gets the app path and trace id path of the reverted app.
        ret("{\"apppath\":\"abc_fi_ext\",\"traceidpath\":\"x/metadata/t\"}");
        select(3);
        // The next update is expected to reach the source choice, and formmeta shows the form
        // metadata display for user dev.
        has(item("update_app"), "show bos_devp_sourceselect");
        has(ret("formmeta"), "show bos_devp_formmetadisplay", "\"username\":\"dev\"");
    }

    @Test
    public void newGitFlow() {
        set("newGit", true);
        open();
        select(0);
        // With newGit on, an item click goes straight to the gitOperate host call with app 2001
        // and the item as the operation key.
        has(item("commit"), "git gitOperate {\"bizappid\":\"2001\",\"type\":\"app\",\"gitoperatekey\":\"commit\"}");
        // Each Git form's return is handed to its named new-flow callback; confirming commit and
        // push calls gitCommitAndPushConfirmBack with an empty payload.
        has(ret(json("{\"commitandpush\":true}")), "git gitCommitNewCallBack {\"commitandpush\":true}");
        has(answer(MessageBoxResult.Yes), "git gitCommitAndPushConfirmBack \"\"");
        has(ret(json("{\"pushed\":true}")), "git gitPushNewCallBack {\"pushed\":true}");
        item("pull");
        // A pull return asking to update metadata and export to local does both.
        has(ret("{\"pullUpdate\":true,\"exportToLocal\":true}"), "git: metadata updated", "git: pulled files saved");
        item("revert");
        has(ret(json("{\"restored\":true}")), "git gitRestoreCallBack {\"restored\":true}");
        set("gitPullConflict", true);
        // With gitPullConflict set, the pull's return goes to the conflict callback instead.
        item("pull");
        has(ret(json("{\"resolved\":true}")), "git gitPullConflictCallBack {\"resolved\":true}");
        // Denying that item refuses push with a missing modify permission message.
        deny("4715a0df000000ac");
        has(item("push"), "message: 没有修改权限，请先添加修改权限后再试。");
    }

    @Test
    public void legacyGitCommitOfTheClickedApp() throws IOException {
        set("gitLocalPath", folder.getRoot().getPath());
        // gitLocalPath is the temporary folder, and abc_sales/app.xml in it is the one file the
        // push later lists.
        new File(folder.newFolder("abc_sales"), "app.xml").createNewFile();
        open();
        // gitset is opened on row 1 and closed before row 0 is selected, so commit must act on the
        // app selected last, 2001.
        select(1);
        item("gitset");
        close();
        select(0);
        has(item("commit"), "show bos_devp_gitlogin", "callback=callback_app_git_login");
        // The login return saves g1 as gitmsg in client storage and opens the check-in form.
        has(ret(GIT_LOGIN + "}"), "client storage gitmsg=g1", "show bos_devp_gitcheckin", "callback=callback_app_git_check_in");
        // The check-in return becomes the commit form's parameters, with the annotation kept as
        // escaped JSON.
        has(ret("{\"bizappid\":\"2001\",\"username\":\"u\",\"password\":\"p\",\"annotation\":\"a\",\"pageids\":\"[]\",\"scriptids\":\"[]\","
                + "\"unittestids\":\"[]\",\"checkinappflag\":true,\"type\":\"app\",\"gitoperatekey\":\"commit\",\"gitmsg\":\"g1\"}"),
                "show bos_devp_gitcommit", "\"gitoperateid\":\"2001\"", "\\\"annotation\\\":\\\"a\\\"");
        // Commit and push from the commit form pushes app 2001, listing app.xml from the folder.
        has(ret(COMMIT_AND_PUSH), "git push app 2001", "[\"app.xml\"]");
        has(item("push"), "callback=gitlogincallback");
        // Push asks for a login; its return with push as the key pushes to the repository URL as
        // user u.
        has(ret(GIT_LOGIN + ",\"gitoperatekey\":\"push\",\"gitoperateid\":\"2001\",\"gitoperatetype\":\"app\"}"),
                "git push app 2001 on http://localhost/git/demo.git by u");
        // log followed by a commit login leads to a commit whose conflict result is reported as a
        // commit failure.
        item("log");
        ret(GIT_LOGIN + ",\"gitoperatekey\":\"commit\",\"gitoperateid\":\"2001\",\"gitoperatetype\":\"app\"}");
        has(ret("{\"result\":\"conflict\"}"), "error: 提交失败：conflict");
    }

    @Test
    public void nothingToPush() {
        set("gitLocalPath", folder.getRoot().getPath());
        open();
        select(0);
        item("log");
        ret(GIT_LOGIN + ",\"gitoperatekey\":\"commit\",\"gitoperateid\":\"2001\",\"gitoperatetype\":\"app\"}");
        String out = ret(COMMIT_AND_PUSH);
        // Unlike the test above, the folder holds no app files, and commit and push is expected to
        // stop at preparing the push.
        has(out, "git prepare push app 2001");
        assertFalse(out, out.contains("git push"));
    }

    @Test
    public void gitExport() {
        open();
        select(0);
        // Export opens its choice form while gitLocalPath is set.
        has(item("gitexport"), "show bos_devp_export \"GIT导出选择\"", "callback=git_export");
        close();
        // With the path removed from the settings, export only tips to configure it.
        Data.settings().remove("gitLocalPath");
        has(item("gitexport"), "tip: 请先配置导出路径。");
    }

    @Test
    public void gitImport() throws IOException {
        set("gitLocalPath", folder.getRoot().getPath());
        open();
        select(0);
        // Import tips while the folder has no files for the app, and opens the import choice once
        // abc_sales/app.xml exists.
        has(item("gitimport"), "tip: 请确认文件路径是否正确，或者是否有可导入的文件。");
        new File(folder.newFolder("abc_sales"), "app.xml").createNewFile();
        has(item("gitimport"), "show bos_devp_import \"GIT导入选择\"", "callback=git_import");
    }

    @Test
    public void importAppIntoFocusedCloud() {
        open();
        // Import needs a focused cloud; focusing node 1001 in the tree passes it as bizcloudid.
        has(item("importapp"), "tip: 请先选择云。");
        out(() -> Host.node("treeviewap", "1001"));
        has(item("importapp"), "show bos_devp_installapp", "params={\"bizcloudid\":\"1001\"}", "callback=installappCallBack");
        // The import is logged to oplog with opkey import when the form opens, before it returns.
        assertEquals("import", Data.table("oplog").get(0).get("opkey"));
        // An installmsg return shows the install result form, and closing it reloads the tree.
        has(ret(json("{\"installmsg\":{\"abc_x\":[{\"msg\":\"ok\"}]}}")), "show bos_devp_installappmsg \"应用安装结果\"",
                "callback=appinstallcallback");
        has(close(), "tree treeviewap");
        item("importapp");
        // An ERROR key in the return reports the import failure with its text.
        has(ret(json("{\"ERROR\":\"bad package\"}")), "error: 应用导入失败，错误原因：bad package");
        // Denying that item refuses import with a missing import permission message; with
        // productEnv also set, the production error is expected instead.
        deny("4730fc9f000003ae");
        has(item("importapp"), "message: 没有导入权限，请先添加导入权限后再试。");
        set("productEnv", true);
        has(item("importapp"), "error: 为保证环境稳定，生产环境暂不允许编辑元数据");
    }
}
