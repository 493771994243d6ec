// Stand-in of the kd.bos platform: the platform services. The operation log records its entries in the
// oplog table.
package kd.bos.service;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.Data;
import kd.bos.log.api.ILogService;

public class ServiceFactory {

    public static Object getService(Class<?> type) {
        if (type == ILogService.class) {
            return (ILogService) info -> {
                Map<String, Object> log = new LinkedHashMap<>();
                log.put("entity", info.getBizObjID());
                log.put("app", info.getBizAppID());
                log.put("name", info.getOpName());
                log.put("desc", info.getOpDescription());
                Data.table("oplog").add(log);
            };
        }
        return null;
    }
}
