// Stand-in of the kd.bos platform: the buttons of a confirm box.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo, OKCancel, OK
}
