// Stand-in of the kd.bos platform: the model types of the designer, from the data file's domainModels.
package kd.bos.metadata.domainmodel.define;

import java.util.Map;

import kd.bos.host.Data;
import kd.bos.metadata.domainmodel.DomainModelType;

public class DomainModelTypeFactory {

    @SuppressWarnings("unchecked")
    public static DomainModelType getDomainModelType(String modelType, boolean withExtends) {
        return new DomainModelType((Map<String, Object>) Data.section("domainModels").get(modelType));
    }
}
