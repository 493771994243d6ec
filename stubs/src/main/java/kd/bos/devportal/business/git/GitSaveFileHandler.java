// Stand-in of the kd.bos platform: writing pulled Git files to the local copy; the call is recorded.
package kd.bos.devportal.business.git;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;

public class GitSaveFileHandler {

    public void handler(GitContext context, AbstractFormPlugin plugin) {
        Host.print(plugin.getView(), "git: pulled files saved to the local copy");
    }
}
