// Stand-in of the kd.bos platform: user texts; the default text is the only language here.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    /** A text known only by its id: with no resource bundle here, the id stands for it. */
    public static String getKDString(String resId, String project, Object... args) {
        return resId;
    }
}
