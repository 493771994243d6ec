// Stand-in of the kd.bos platform: the look of a confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
