// Stand-in of the kd.bos platform: a label.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        print("text " + getKey() + ": " + text);
    }
}
