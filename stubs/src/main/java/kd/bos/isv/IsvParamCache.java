// Stand-in of the kd.bos platform: whether the ISV parameters of this request are to be read (and cached).
package kd.bos.isv;

public class IsvParamCache {

    private static Boolean isvParam;

    public static void setIsvParam(boolean value) {
        isvParam = value;
    }

    public static Boolean getIsvParam() {
        return isvParam;
    }

    public static void remove() {
        isvParam = null;
    }
}
