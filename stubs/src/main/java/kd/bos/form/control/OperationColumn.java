// Stand-in of the kd.bos platform: a OperationColumn control.
package kd.bos.form.control;

public class OperationColumn extends Control {
}
