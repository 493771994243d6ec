// Stand-in of the kd.bos platform: the list designer's listener for list elements dropped from the
// toolbox (not played by the console).
package kd.bos.newdevportal.form.designer;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.CreateUIElemntListener;

public class ListCreateUIElemntListener implements CreateUIElemntListener {

    public ListCreateUIElemntListener(IFormView view) {
    }

    public void setMobList(boolean mobList) {
    }
}
