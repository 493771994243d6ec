/*
 * ISV rules of the custom-development designer. isThirdIsv tells whether the current developer is a
 * third-party ISV, that is any developer whose ISV id is not the platform's own "kingdee"; the
 * add-field dialog prefixes field numbers for such a developer. checkMeta compares the content to save
 * with the content as loaded: an element of the form or the entity that belongs to another ISV (its
 * IsvFlag, else the Isv of its metadata) may not be changed or removed by the current one. Each such
 * element gives one result; an empty list lets the save go on. New elements are not checked here.
 */
package kd.bos.custom.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.isv.ISVService;
import kd.bos.newdevportal.form.designer.MetaIsvCheck;

/**
 * 元数据开发商（ISV）校验
 */
public class CusDevMetaIsvChecker {

    private static final String KINGDEE_ISV = "kingdee";
    private static final String PROJECT = "bos-custom-devportal-plugin";
    private static final String[] META_KEYS = new String[]{"formmeta", "entitymeta"};

    /**
     * 当前开发商是否为第三方开发商
     */
    public static boolean isThirdIsv() {
        return !KINGDEE_ISV.equals(ISVService.getISVInfo().getId());
    }

    /**
     * 校验元数据的修改是否符合开发商规则，返回不允许的修改
     */
    public static List<MetaIsvCheck.IsvCheckResult> checkMeta(Map<String, Object> newContent, Map<String, Object> oldContent) {
        List<MetaIsvCheck.IsvCheckResult> results = new ArrayList<>();
        if (newContent == null || oldContent == null) {
            return results;
        }

        String currentIsv = ISVService.getISVInfo().getId();
        for (String metaKey : META_KEYS) {
            Map<String, Object> oldMeta = getMeta(oldContent, metaKey);
            Map<String, Map<String, Object>> newItems = new HashMap<>(16);
            for (Map<String, Object> item : getItems(getMeta(newContent, metaKey))) {
                newItems.put(String.valueOf(item.get("Id")), item);
            }

            for (Map<String, Object> oldItem : getItems(oldMeta)) {
                String isv = (String) oldItem.get("IsvFlag");
                if (StringUtils.isBlank(isv)) {
                    isv = (String) oldMeta.get("Isv");
                }

                if (StringUtils.isBlank(isv) || StringUtils.equalsIgnoreCase(isv, currentIsv)) {
                    continue;
                }

                String id = String.valueOf(oldItem.get("Id"));
                String key = (String) oldItem.get("Key");
                Map<String, Object> newItem = newItems.get(id);
                if (newItem == null) {
                    results.add(new MetaIsvCheck.IsvCheckResult(id, key, isv, String.format(ResManager.loadKDString("%1$s属于开发商%2$s，不允许删除。", "CusDevMetaIsvChecker_0", PROJECT), key, isv)));
                } else if (!newItem.equals(oldItem)) {
                    results.add(new MetaIsvCheck.IsvCheckResult(id, key, isv, String.format(ResManager.loadKDString("%1$s属于开发商%2$s，不允许修改。", "CusDevMetaIsvChecker_1", PROJECT), key, isv)));
                }
            }
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> getMeta(Map<String, Object> content, String metaKey) {
        Object meta = content.get(metaKey);
        return meta instanceof Map ? (Map<String, Object>) meta : new HashMap<>(1);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> getItems(Map<String, Object> meta) {
        Object items = meta.get("Items");
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<>();
    }
}
