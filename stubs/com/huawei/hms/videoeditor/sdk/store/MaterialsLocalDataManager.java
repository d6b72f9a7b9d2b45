// Stand-in for the Huawei SDK's local store of downloaded materials: kept in memory, by content id.
package com.huawei.hms.videoeditor.sdk.store;

import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaterialsLocalDataManager {
    private static final Map<String, MaterialsCutContent> STORE = new ConcurrentHashMap<>();

    public void updateMaterialsCutContent(MaterialsCutContent content) {
        STORE.put(content.getContentId(), content);
    }

    public MaterialsCutContent queryMaterialsCutContentById(String contentId) {
        return STORE.get(contentId);
    }
}
