// Stand-in of the kd.bos platform: a group of cards under a header, sent with the card entry's rows.
package kd.bos.form.cardentry;

import java.util.List;

public class CardGroupRow {

    private String id;

    private String name;

    private List<?> ops;

    private Integer[] rowIdxs;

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

    public List<?> getOps() {
        return ops;
    }

    public void setOps(List<?> ops) {
        this.ops = ops;
    }

    public Integer[] getRowIdxs() {
        return rowIdxs;
    }

    public void setRowIdxs(Integer[] rowIdxs) {
        this.rowIdxs = rowIdxs;
    }
}
