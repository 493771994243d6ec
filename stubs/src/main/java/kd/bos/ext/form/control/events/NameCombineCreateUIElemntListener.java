// Stand-in of the kd.bos platform: the designer's listener for name-combination elements dropped from
// the toolbox (not played by the console).
package kd.bos.ext.form.control.events;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.CreateUIElemntListener;

public class NameCombineCreateUIElemntListener implements CreateUIElemntListener {

    public NameCombineCreateUIElemntListener(IFormView view) {
    }
}
