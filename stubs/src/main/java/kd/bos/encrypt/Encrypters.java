// Stand-in of the kd.bos platform: password encoding; the forms here hand passwords over as plain text.
package kd.bos.encrypt;

public class Encrypters {

    public static String decode(String text) {
        return text;
    }
}
