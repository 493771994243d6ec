// Stand-in of the kd.bos platform: the values kept under one session id.
package kd.bos.session;

public interface SessionDAO {

    String getAttribute(String key);

    void setAttribute(String key, String value);
}
