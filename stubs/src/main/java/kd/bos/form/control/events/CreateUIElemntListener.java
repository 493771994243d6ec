// Stand-in of the kd.bos platform: told by a designer when an element is dropped from its toolbox (the
// console does not drop elements).
package kd.bos.form.control.events;

public interface CreateUIElemntListener {
}
