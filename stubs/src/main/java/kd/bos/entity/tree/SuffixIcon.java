// Stand-in of the kd.bos platform: an operation icon behind a tree node.
package kd.bos.entity.tree;

public class SuffixIcon {

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
