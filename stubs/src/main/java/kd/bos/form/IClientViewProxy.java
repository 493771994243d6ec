// Stand-in of the kd.bos platform: actions sent to the browser.
package kd.bos.form;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String method, Object... args);

    void addAction(String action, Object param);

    void getClientLocalStorage(String key);

    void setClientLocalStorage(String key, String value);
}
