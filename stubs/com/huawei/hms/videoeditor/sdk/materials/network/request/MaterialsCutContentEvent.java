// Stand-in for the Huawei SDK's request for one page of a column's materials.
package com.huawei.hms.videoeditor.sdk.materials.network.request;

public class MaterialsCutContentEvent {
    String columnId;
    int offset, count;

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
