// Stand-in of the kd.bos platform: a column of a card list.
package kd.bos.metadata.list;

import kd.bos.metadata.form.ControlAp;

public class CardListColumnAp extends ControlAp<CardListColumnAp> {

    public String getListFieldId() {
        return text("ListFieldId");
    }
}
