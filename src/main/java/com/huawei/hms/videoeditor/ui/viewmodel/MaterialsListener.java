package com.huawei.hms.videoeditor.ui.viewmodel;

import com.huawei.hms.videoeditor.sdk.materials.network.MaterialsCallBackListener;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;

import java.util.List;

/**
 * Material page answer: local paths of downloaded items are filled in before the list is posted.
 */
class MaterialsListener implements MaterialsCallBackListener {
    final MaterialsViewModel viewModel;

    MaterialsListener(MaterialsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onFinish(List<MaterialsCutContent> contents) {
        MaterialsViewModel.applyLocalPaths(viewModel, contents);
    }

    @Override
    public void onError(Exception e) {
        SmartLog.e("MaterialsViewModel", e.getMessage());
    }
}
