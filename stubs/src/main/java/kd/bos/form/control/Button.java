// Stand-in of the kd.bos platform: a Button control.
package kd.bos.form.control;

public class Button extends Control {
}
