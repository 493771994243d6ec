// Stand-in of the kd.bos platform: whether the ISV parameters of this request are to be read (and cached);
// the console reads no ISV parameters, so nothing is kept.
package kd.bos.isv;

public class IsvParamCache {

    public static void setIsvParam(boolean value) {
    }

    public static void remove() {
    }
}
