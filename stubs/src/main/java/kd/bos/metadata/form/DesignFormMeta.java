// Stand-in of the kd.bos platform: a form layout as the designer stores it.
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractDesignMeta;

public class DesignFormMeta extends AbstractDesignMeta {

    public DesignFormMeta(String id, String dataXml) {
        super(id, dataXml);
    }
}
