/*
 * Holds the LiveData a material screen observes: column list, content pages with local paths,
 * download progress, completion and failure, and alarm flags. Loads go through
 * MaterialsCloudDataManager with listeners that get this view model, so results arrive
 * asynchronously. downloadMaterial pairs one MaterialDownloadItem with a ContentDownloadListener,
 * which writes failedItem, progressItem and completedItem and stores finished content through
 * localDataManager; those fields are package-private so that listener can reach them. isAlarmAt
 * compares a time with the system's next alarm clock.
 */
package com.huawei.hms.videoeditor.ui.viewmodel;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.huawei.hms.videoeditor.sdk.materials.network.MaterialsCloudDataManager;
import com.huawei.hms.videoeditor.sdk.materials.network.request.MaterialsCutColumnEvent;
import com.huawei.hms.videoeditor.sdk.materials.network.request.MaterialsCutContentEvent;
import com.huawei.hms.videoeditor.sdk.materials.network.request.MaterialsDownloadResourceEvent;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;
import com.huawei.hms.videoeditor.sdk.store.MaterialsLocalDataManager;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;
import com.huawei.hms.videoeditor.ui.common.bean.MaterialDownloadItem;
import com.huawei.hms.videoeditor.ui.common.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialsViewModel extends AndroidViewModel {

    final MutableLiveData<String> title = new MutableLiveData<>();

    final MutableLiveData<String> subtitle = new MutableLiveData<>();

    final MutableLiveData<List<MaterialsCutContent>> columnContents = new MutableLiveData<>();

    /**
     * In the shown code only updateLocalPaths posts to this, after merging in stored local paths.
     */
    private final MutableLiveData<List<MaterialsCutContent>> cutContents = new MutableLiveData<>();

    // Failed download items
    final MutableLiveData<MaterialDownloadItem> failedItem = new MutableLiveData<>();

    // Download progress data
    final MutableLiveData<MaterialDownloadItem> progressItem = new MutableLiveData<>();

    // Download completed
    final MutableLiveData<MaterialDownloadItem> completedItem = new MutableLiveData<>();

    final MutableLiveData<Boolean> alarmFlag = new MutableLiveData<>();

    private MutableLiveData<Boolean> alarmState = new MutableLiveData<>();

    // Local database
    final MaterialsLocalDataManager localDataManager = new MaterialsLocalDataManager();

    /**
     * Fetched on the first isAlarmAt call and kept for later calls.
     */
    private AlarmManager alarmManager;

    public MaterialsViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<MaterialsCutContent>> getCutContents() {
        return cutContents;
    }

    public void loadColumns() {


        List<String> list = new ArrayList<>();
        // The request asks for the child columns of one fixed parent column id.
        list.add("110000000000000019");
        MaterialsCutColumnEvent event = new MaterialsCutColumnEvent();
        event.setColumnId(list);

        // ColumnsListener gets this view model, so the result is handled after this method
        // returns.
        MaterialsCloudDataManager.getColumnsByFatherColumnId(event, new ColumnsListener(this));
    }

    /**
     * Static bridge to the private updateLocalPaths, for callers outside the class that hold a
     * view model.
     */
    static void applyLocalPaths(MaterialsViewModel viewModel, List<MaterialsCutContent> list) {
        viewModel.updateLocalPaths(list);
    }

    public MutableLiveData<List<MaterialsCutContent>> getColumnContents() {
        return columnContents;
    }

    public MutableLiveData<MaterialDownloadItem> getProgressItem() {
        return progressItem;
    }

    public MutableLiveData<MaterialDownloadItem> getCompletedItem() {
        return completedItem;
    }

    public MutableLiveData<MaterialDownloadItem> getFailedItem() {
        return failedItem;
    }

    public MutableLiveData<String> getSubtitle() {
        return subtitle;
    }

    public MutableLiveData<String> getTitle() {
        return title;
    }

    public MutableLiveData<Boolean> getAlarmState() {
        return alarmState;
    }

    /**
     * Load Topics Data
     *
     * @param columnId topic id
     */
    public void loadMaterials(String columnId, Integer loadPage) {

        MaterialsCutContentEvent materialsCutContentEvent = new MaterialsCutContentEvent();
        materialsCutContentEvent.setColumnId(columnId);
        // Pages are 20 items wide: page 0 gives offset 0, page 2 gives offset 40. loadPage is
        // unboxed here, so a null page throws.
        materialsCutContentEvent.setOffset(loadPage * 20);
        materialsCutContentEvent.setCount(20);
        MaterialsCloudDataManager.getMaterialsByColumnId(materialsCutContentEvent, new MaterialsListener(this));

    }

    /**
     * Update local file path request
     *
     * @param list Subscription list with network paths
     */
    private void updateLocalPaths(List<MaterialsCutContent> list) {

        // The copy shares its element objects with list, so setting a path also changes the
        // entries of the passed list; the later set stores the same object back at index i.
        List<MaterialsCutContent> resultList = new ArrayList<>(list);
        for (int i = 0; i < list.size(); i++) {
            // One database lookup per entry, matched by content id.
            MaterialsCutContent tmpContent = localDataManager.queryMaterialsCutContentById(list.get(i).getContentId());
            // Only a stored, non-empty local path replaces the entry's path; entries without one
            // are posted as they came.
            if (tmpContent != null && !PathUtils.isEmpty(tmpContent.getLocalPath())) {

                MaterialsCutContent content = resultList.get(i);
                content.setLocalPath(tmpContent.getLocalPath());
                resultList.set(i, content);
            }
        }
        // postValue lets this run off the main thread; observers get the list on the next
        // main-thread dispatch.
        cutContents.postValue(resultList);
    }

    /**
     * Download the specified resource file of the package
     *
     * @param downloadState       download status
     * @param downloadProgress    progress
     * @param categoryOrItemIndex click on the item's position in the list
     * @param cutContent          Resource File Object to Download
     */
    public void downloadMaterial(int downloadState, int downloadProgress, int categoryOrItemIndex,
        MaterialsCutContent cutContent) {

        // A fresh item per call; its listener keeps it and changes it in place for every callback
        // of this download.
        MaterialDownloadItem downloadItem = new MaterialDownloadItem();
        downloadItem.setDownloadState(downloadState);
        downloadItem.setItemIndex(categoryOrItemIndex);
        downloadItem.setDownloadProgress(downloadProgress);
        downloadItem.setContentId(cutContent.getContentId());
        downloadItem.setContent(cutContent);

        MaterialsDownloadResourceEvent materialsDownloadResourceEvent = new MaterialsDownloadResourceEvent();
        materialsDownloadResourceEvent.setContentType(cutContent.getType());
        // The application context outlives any screen that starts the download.
        materialsDownloadResourceEvent.setContext(getApplication());
        materialsDownloadResourceEvent.setUrl(cutContent.getDownloadUrl());
        materialsDownloadResourceEvent.setContentId(cutContent.getContentId());
        materialsDownloadResourceEvent.setContentName(cutContent.getContentName());
        materialsDownloadResourceEvent.setCategoryName(cutContent.getCategoryName());
        materialsDownloadResourceEvent.setCategoryId(cutContent.getCategoryId());
        materialsDownloadResourceEvent.setChecksum(cutContent.getChecksum());
        materialsDownloadResourceEvent.setEncryptionKey(cutContent.getEncryptionKey());
        // The listener also gets cutContent so a decompressed path is written onto the object
        // stored in the database.
        MaterialsCloudDataManager.downloadResource(materialsDownloadResourceEvent,
            new ContentDownloadListener(this, downloadItem, cutContent));
    }

    /**
     * Whether an alarm clock has been set
     *
     * @param millis A moment to be judged
     * @return True: Set an alarm at this point; False: Has no alarm at this point
     */
    public boolean isAlarmAt(long millis) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
        }
        // Only the next scheduled alarm clock is checked, so an alarm at millis behind an earlier
        // one is not found.
        AlarmManager.AlarmClockInfo alarmClockInfo = alarmManager.getNextAlarmClock();
        if (alarmClockInfo != null) {
            long sub = alarmClockInfo.getTriggerTime() - millis;
            // A 500 ms tolerance on both sides: trigger 10,000 and millis 9,600 give sub 400,
            // true; millis 10,600 gives -600, false.
            return sub >= -500 && sub <= 500;
        } else {
            SmartLog.i("MusicLibraryViewModel", "not setting an alarm");
        }
        return false;
    }

    public MutableLiveData<Boolean> getAlarmFlag() {
        return alarmFlag;
    }
}
