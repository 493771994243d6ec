// Stand-in of the kd.bos platform: the main entity of an entity metadata.
package kd.bos.metadata.entity;

import java.util.Map;

public class MainEntity extends EntityItem<MainEntity> {

    public MainEntity(Map<String, Object> props) {
        super(props);
    }

    public String getPkId() {
        return text("PkId");
    }
}
