// Stand-in for the Huawei SDK's answer callback of the material library requests.
package com.huawei.hms.videoeditor.sdk.materials.network;

import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;

import java.util.List;

public interface MaterialsCallBackListener {
    void onFinish(List<MaterialsCutContent> contents);

    void onError(Exception e);
}
