// Stand-in of the kd.bos platform: a drop-down list field.
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> items) {
        print("items " + getKey() + ": " + items.stream().map(i -> i.getCaption() + "=" + i.getValue()).collect(Collectors.joining(", ")));
    }
}
