// Stand-in of the kd.bos platform: where a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, NewWindow, InContainer, MainNewTabPage
}
