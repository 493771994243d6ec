// Stand-in of the kd.bos platform: the ISV check of metadata changes and its results.
package kd.bos.newdevportal.form.designer;

public class MetaIsvCheck {

    /** An element whose change the current ISV may not make. */
    public static class IsvCheckResult {

        private final String id;

        private final String key;

        private final String isv;

        private final String message;

        public IsvCheckResult(String id, String key, String isv, String message) {
            this.id = id;
            this.key = key;
            this.isv = isv;
            this.message = message;
        }

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getIsv() {
            return isv;
        }

        public String getMessage() {
            return message;
        }
    }
}
