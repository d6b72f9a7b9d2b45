/*
 * Network callback that publishes the column list to the view model's LiveData, or only logs an
 * error.
 */
package com.huawei.hms.videoeditor.ui.viewmodel;

import com.huawei.hms.videoeditor.sdk.materials.network.MaterialsCallBackListener;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;

import java.util.List;

/**
 * Column list answer: the columns go to the view model's columnContents.
 */
class ColumnsListener implements MaterialsCallBackListener {
    final MaterialsViewModel viewModel;

    ColumnsListener(MaterialsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onFinish(List<MaterialsCutContent> contents) {
        // postValue may be called from any thread. Observers receive the value on the main thread,
        // and only the latest value if several are posted before delivery.
        viewModel.columnContents.postValue(contents);
    }

    @Override
    public void onError(Exception e) {
        // Errors are only logged, so columnContents keeps its previous value.
        SmartLog.e("MaterialsViewModel", e.getMessage());
    }
}
