// Stand-in of the kd.bos platform: what a Git pull asks to do next (its JSON form travels between forms).
package kd.bos.devportal.business.git;

public class GitContext {

    private boolean pullUpdate;

    private boolean exportToLocal;

    public boolean getPullUpdate() {
        return pullUpdate;
    }

    public void setPullUpdate(boolean pullUpdate) {
        this.pullUpdate = pullUpdate;
    }

    public boolean isExportToLocal() {
        return exportToLocal;
    }

    public void setExportToLocal(boolean exportToLocal) {
        this.exportToLocal = exportToLocal;
    }
}
