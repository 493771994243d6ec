// Stand-in of the kd.bos platform: a user text passed on by id (operation log names).
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {

    private final String text;

    public MultiLangEnumBridge(String text, String resId, String project) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
