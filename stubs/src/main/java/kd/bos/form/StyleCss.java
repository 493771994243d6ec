// Stand-in of the kd.bos platform: the size of a shown form (the console shows no sizes).
package kd.bos.form;

public class StyleCss {

    public void setWidth(String width) {
    }

    public void setHeight(String height) {
    }
}
