// Stand-in of the kd.bos platform: the button that closed a confirm box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, OK, Cancel
}
