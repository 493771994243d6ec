// Stand-in of the kd.bos platform: pushes saved metadata to the app's git repository. The push is recorded
// in table git_push when the installation manages code with git (settings.codeManageType).
package kd.bos.designer.dao;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.Data;

public class GitSaveMetadata {

    public void saveMetadataToRepository(String gitSessionId, String bizAppId, String id, String type) {
        if (!"git".equals(Data.text("codeManageType"))) {
            return;
        }
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("session", gitSessionId);
        push.put("bizapp", bizAppId);
        push.put("id", id);
        push.put("type", type);
        Data.table("git_push").add(push);
    }
}
