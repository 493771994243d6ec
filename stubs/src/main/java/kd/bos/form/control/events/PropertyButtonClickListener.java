// Stand-in of the kd.bos platform: told by a designer about its property editors: a property's button
// was clicked, or the display alias of a property value is wanted.
package kd.bos.form.control.events;

public interface PropertyButtonClickListener {

    void propertyButtonClick(PropertyEvent e);

    void getPropertyAlias(PropertyEvent e);
}
