package com.huawei.hms.videoeditor.ui.viewmodel;

import com.huawei.hms.videoeditor.sdk.materials.network.MaterialsDownloadListener;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;
import com.huawei.hms.videoeditor.ui.common.bean.MaterialDownloadItem;

import java.io.File;
import java.io.IOException;

/**
 * Download listening
 */
class ContentDownloadListener implements MaterialsDownloadListener {
    final MaterialsViewModel viewModel;
    final MaterialDownloadItem  item;
    final MaterialsCutContent content;

    /**
     * Feeds download callbacks into the LiveData of MaterialsViewModel. Every callback changes
     * and reposts the same item object, so observers always see one shared instance.
     */
    ContentDownloadListener(MaterialsViewModel viewModel, MaterialDownloadItem item, MaterialsCutContent content) {
        this.viewModel = viewModel;
        this.item = item;
        this.content = content;
    }

    @Override
    public void onDecompressionSuccess(String localPath) {
        SmartLog.i("TextEditFontViewModel", "onDecompressionSuccess" + localPath);
        // The path is set on the item and its content before posting so observers get it in the
        // same update, and the stored content carries it. The content is stored only after the
        // item is published.
        item.setLocalPath(localPath);
        content.setLocalPath(localPath);
        viewModel.completedItem.postValue(item);
        viewModel.localDataManager.updateMaterialsCutContent(item.getContent());
    }

    @Override
    public void onDownloadExists(File dstFile) {
        try {
            item.setLocalPath(dstFile.getCanonicalPath());
            content.setLocalPath(dstFile.getCanonicalPath());
            viewModel.completedItem.postValue(item);
            viewModel.localDataManager.updateMaterialsCutContent(item.getContent());
            SmartLog.i("TextEditFontViewModel", "onDownloadExists");

        } catch (IOException e) {
            SmartLog.e("TextEditFontViewModel", e.getMessage());
            // An empty local path marks the item as failed for observers.
            item.setLocalPath("");
            viewModel.failedItem.postValue(item);
        }
    }

    @Override
    public void onDownloadFailed(Exception e) {
        SmartLog.i("TextEditFontViewModel", e.getMessage());
        item.setLocalPath("");
        viewModel.failedItem.postValue(item);
    }

    @Override
    public void onDownloadSuccess(File outFile) {
        try {
            // Only the downloaded file path is recorded here. Completion is posted once
            // decompression succeeds or the file already exists, not at this point.
            item.setDownloadPath(outFile.getCanonicalPath());
            SmartLog.i("TextEditFontViewModel", "onDownloadSuccess");
        } catch (IOException e) {
            SmartLog.e("TextEditFontViewModel", "onDownloadSuccess");
            item.setLocalPath("");
            viewModel.failedItem.postValue(item);
        }
    }

    @Override
    public void onDownloading(int progress) {
        SmartLog.i("TextEditFontViewModel", "onDownloading" + progress + "---" + content.getContentId());
        // Progress updates are posted, so fast updates may collapse into the latest value.
        item.setProgress(progress);
        viewModel.progressItem.postValue(item);
    }
}
