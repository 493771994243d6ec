// Stand-in of the kd.bos platform: a Toolbar control.
package kd.bos.form.control;

public class Toolbar extends Control {
}
