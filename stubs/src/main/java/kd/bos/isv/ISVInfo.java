// Stand-in of the kd.bos platform: the developer (ISV) qualification of this installation.
package kd.bos.isv;

public class ISVInfo {

    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
