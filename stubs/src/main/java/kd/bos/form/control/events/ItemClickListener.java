// Stand-in of the kd.bos platform: told when a toolbar or drop-down item is clicked.
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent evt);
}
