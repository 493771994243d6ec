// Stand-in of the kd.bos platform: a metadata as the designer stores it: its id and its XML.
package kd.bos.metadata;

public abstract class AbstractDesignMeta {

    private final String id;

    private final String dataXml;

    protected AbstractDesignMeta(String id, String dataXml) {
        this.id = id;
        this.dataXml = dataXml;
    }

    public String getId() {
        return id;
    }

    public String getDataXml() {
        return dataXml;
    }
}
