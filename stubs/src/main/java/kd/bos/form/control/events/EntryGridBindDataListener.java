// Stand-in of the kd.bos platform: told when an entry's rows are sent to the browser.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {

    void entryGridBindData(EntryGridBindDataEvent e);
}
