// Stand-in of the kd.bos platform: the development-language guide. This installation has no language to
// guide the developer to, so nothing is shown and no closed form is its own.
package kd.bos.devportal.business.devlang;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DevLangGuideChecker {

    public static void checkAndShowGuide(AbstractFormPlugin plugin) {
    }

    public static void handleDetectCallback(AbstractFormPlugin plugin, ClosedCallBackEvent e) {
    }
}
