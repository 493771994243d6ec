// Stand-in of the kd.bos platform: an entry of the entity placed on a form.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<EntryAp> {

    public String getEntryId() {
        return text("EntryId");
    }
}
