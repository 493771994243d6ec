// Stand-in of the kd.bos platform: an image.
package kd.bos.form.control;

public class Image extends Control {

    public void setUrl(String url) {
        print("image " + getKey() + ": " + url);
    }
}
