// Stand-in of the kd.bos platform: an entity as the designer stores it.
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractDesignMeta;

public class DesignEntityMeta extends AbstractDesignMeta {

    public DesignEntityMeta(String id, String dataXml) {
        super(id, dataXml);
    }
}
