// Stand-in for the Huawei SDK's request for the material columns under parent columns.
package com.huawei.hms.videoeditor.sdk.materials.network.request;

import java.util.List;

public class MaterialsCutColumnEvent {
    List<String> columnIds;

    public void setColumnId(List<String> columnIds) {
        this.columnIds = columnIds;
    }
}
