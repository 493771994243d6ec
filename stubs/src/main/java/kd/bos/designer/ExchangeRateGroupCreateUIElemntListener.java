// Stand-in of the kd.bos platform: the designer's listener for exchange-rate group elements dropped from
// the toolbox (not played by the console).
package kd.bos.designer;

import kd.bos.form.control.events.CreateUIElemntListener;

public class ExchangeRateGroupCreateUIElemntListener implements CreateUIElemntListener {
}
