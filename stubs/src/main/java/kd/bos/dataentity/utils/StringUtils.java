// Stand-in of the kd.bos platform: string helpers.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean startsWithIgnoreCase(String value, String prefix) {
        return value != null && prefix != null && value.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWithIgnoreCase(String value, String suffix) {
        return value != null && suffix != null
                && value.regionMatches(true, value.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean startsWithAny(String value, String... prefixes) {
        if (value == null || prefixes == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (prefix != null && value.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
