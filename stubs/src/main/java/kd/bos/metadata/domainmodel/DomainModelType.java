// Stand-in of the kd.bos platform: a model type of the designer (BillFormModel, ...) with its element
// categories, read from the data file's domainModels.
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DomainModelType {

    private final List<Category> categories = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public DomainModelType(Map<String, Object> definition) {
        Object list = definition == null ? null : definition.get("categories");
        if (list instanceof List) {
            ((List<Map<String, Object>>) list).forEach(c -> categories.add(new Category(c)));
        }
    }

    public static String getVersion() {
        return "1.0";
    }

    public List<Category> getCategories() {
        return categories;
    }
}
