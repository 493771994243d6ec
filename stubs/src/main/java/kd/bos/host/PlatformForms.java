// Stand-in of the kd.bos platform: what the platform's own forms keep when they return data (they are not
// rebuilt; the user plays them), whichever callback opened them: the DCS login form keeps a successful login
// (settings.dcsLogin), the DCS project manager links the projects it returns (settings.dcsProjects) and the
// code type choice keeps the type chosen, svn or git (settings.codeManageType).
package kd.bos.host;

import java.util.List;
import java.util.Map;

final class PlatformForms {

    private PlatformForms() {
    }

    static void returned(String formId, Object data) {
        switch (formId) {
            case "bos_devp_dcsgitlogin":
                if (data instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) data).get("success"))) {
                    Data.settings().put("dcsLogin", data);
                }
                break;
            case "dcsplat_projectmgr":
                if (data instanceof List) {
                    Data.settings().put("dcsProjects", data);
                }
                break;
            case "bos_devp_codemanagetype":
                if ("svn".equals(data) || "git".equals(data)) {
                    Data.settings().put("codeManageType", data);
                }
                break;
            default:
                break;
        }
    }
}
