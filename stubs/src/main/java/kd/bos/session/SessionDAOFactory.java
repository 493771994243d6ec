// Stand-in of the kd.bos platform: the session store; values are kept per session id (in the data's
// "sessions" section, so a new start begins empty).
package kd.bos.session;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.Data;

public class SessionDAOFactory {

    @SuppressWarnings("unchecked")
    public static SessionDAO getSessionDAO(String sessionId) {
        Map<String, Object> values = (Map<String, Object>) Data.section("sessions")
                .computeIfAbsent(String.valueOf(sessionId), k -> new LinkedHashMap<String, Object>());
        return new SessionDAO() {
            public String getAttribute(String key) {
                Object value = values.get(key);
                return value == null ? null : value.toString();
            }

            public void setAttribute(String key, String value) {
                values.put(key, value);
            }
        };
    }
}
