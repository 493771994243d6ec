// Stand-in of the kd.bos platform: applying pulled Git metadata; the call is recorded.
package kd.bos.devportal.business.git;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;

public class GitOperationUtils {

    public static void updateMetadata(GitContext context, AbstractFormPlugin plugin) {
        Host.print(plugin.getView(), "git: metadata updated from the pull");
    }
}
