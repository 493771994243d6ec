// Stand-in of the kd.bos platform: a Vector control.
package kd.bos.form.control;

public class Vector extends Control {
}
