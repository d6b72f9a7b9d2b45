/*
 * Grid adapter for downloadable materials in the media picker, three square cells across. Each
 * bind looks up the MediaData that the shared MediaPickManager keeps for the content's local path.
 * It then sets the Glide preview, the duration label, the download and progress icons, the
 * selection index and the imported or cropped label from that data. Tapping an item that is not
 * downloaded yet asks the listener to download it, and downloadingMaterials stops the same content
 * from being requested twice. Tapping a downloaded item fills its MediaData and toggles it in the
 * manager's selection. When selection is turned off, tapping instead returns the item to the
 * picking activity.
 */
package com.huawei.hms.videoeditor.ui.mediapick.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.hms.videoeditor.sdk.hianalytics.imp.HianalyticsEvent10007;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;
import com.huawei.hms.videoeditor.ui.R;
import com.huawei.hms.videoeditor.ui.common.bean.MediaData;
import com.huawei.hms.videoeditor.ui.common.utils.PathUtils;
import com.huawei.hms.videoeditor.ui.common.utils.ScreenUtils;
import com.huawei.hms.videoeditor.ui.common.utils.TimeFormatUtils;
import com.huawei.hms.videoeditor.ui.mediapick.activity.MediaPickActivity;
import com.huawei.hms.videoeditor.ui.mediapick.activity.MediaPreviewActivity;
import com.huawei.hms.videoeditor.ui.viewmodel.ClickDelegate;
import com.huawei.hms.videoeditor.ui.viewmodel.LogUtils;
import com.huawei.hms.videoeditor.ui.viewmodel.MediaPickManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 素材Item的Adapter
 *
 */
public class MaterialItemAdapter extends RecyclerView.Adapter<MaterialItemAdapter.ViewHolder> {
    private final Context context;

    private final List<MaterialsCutContent> materials;

    private final MediaPickManager mediaManager;

    private final RelativeLayout.LayoutParams itemLayoutParams;

    /**
     * While null, item taps and download icon taps do nothing.
     */
    ItemActionListener actionListener;

    /**
     * 正在被下载的ID和素材Map
     */
    final Map<String, MaterialsCutContent> downloadingMaterials = new LinkedHashMap<>();

    /**
     * Keyed by content id; the analytics event is posted when removals empty this map.
     */
    private final Map<String, MaterialsCutContent> selectedMaterials = new LinkedHashMap<>();

    /**
     * Map size after the last addSelected; removeSelected does not lower it, so the event reports
     * the count from the last add.
     */
    int selectedCount = 0;
    private List<MediaData> mediaDataList;
    /**
     * Volatile, and only stored and returned by this adapter; -1 until set.
     */
    private volatile int selectedIndex = -1;
    /**
     * False only when the context is a MediaPickActivity opened with request code 1003 or 1004.
     * Picking then returns the item rather than adding it to the selection.
     */
    private boolean selectionAllowed = true;

    private boolean progressHidden;
    /**
     * -1 turns off the short-clip mask; any other value dims videos whose content duration is
     * below it.
     */
    private long minDuration = -1;
    private boolean enabled = true;

    /**
     * 判断素材是否已经下载到本地并在导入列表
     *
     * @param content ：素材信息
     * @return ：true -- 已经年导入  false -- 未导入
     */
    private boolean isContentImported(MaterialsCutContent content) {
        // Scans the list and compares each item's path with the content's local path; a null or
        // empty list gives false.
        boolean isImported = false;
        if (mediaDataList != null && mediaDataList.size() > 0) {
            for (MediaData data : mediaDataList) {
                if (data.getPath().equals(content.getLocalPath())) {
                    isImported = true;
                    break;
                }
            }
        }
        return isImported;
    }

    public MaterialItemAdapter(Context context, List<MaterialsCutContent> materials) {
        this.context = context;
        this.materials = materials;
        mediaManager = MediaPickManager.getInstance();

        // Cell side is the screen width minus 48dp, split three ways. For example, a 1080px screen
        // at density 3 loses 144px and gives 312px squares.
        int need = ScreenUtils.dp2Px(context, 48);
        int width = (ScreenUtils.getScreenWidth(context) - need) / 3;

        itemLayoutParams = new RelativeLayout.LayoutParams(width, width);
        if (context instanceof MediaPickActivity) {
            MediaPickActivity mediaPickActivity = (MediaPickActivity) context;
            if (mediaPickActivity.requestCode == 1003 || mediaPickActivity.requestCode == 1004) {
                selectionAllowed = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return materials == null ? 0 : materials.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_add_material_item, viewGroup,
                false);
        return new ViewHolder(view);
    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void addSelected(MaterialsCutContent mContent) {
        // A content id that is already selected is not added again, but the count is still
        // refreshed from the map size.
        if (!selectedMaterials.containsKey(mContent.getContentId())) {
            selectedMaterials.put(mContent.getContentId(), mContent);
        }
        selectedCount = selectedMaterials.size();
    }

    public void removeSelected(MaterialsCutContent mContent) {
        // Null content or an empty map only logs an error and returns.
        if (mContent == null || selectedMaterials.size() == 0) {
            SmartLog.e("MaterialItemAdapter", "input materials is null");
            return;
        }
        selectedMaterials.remove(mContent.getContentId());
        // The event is posted only when this removal empties the map. It carries the removed
        // content, selectedCount and the current time.
        if (selectedMaterials.size() == 0) {
            SmartLog.w("MaterialItemAdapter", "HianalyticsEvent10007 postEvent");
            HianalyticsEvent10007.postEvent(mContent, selectedCount, System.currentTimeMillis(), true,
                    200);
        }
    }

    public void setProgressHidden(boolean progressHidden) {
        this.progressHidden = progressHidden;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * Order matters: the mask, index and label set earlier are overridden further down when
     * selection is off. Click listeners capture this bind's position, content and MediaData.
     */
    public void bindItem(final ViewHolder holder, final int position) {
        holder.mContentLayout.setLayoutParams(itemLayoutParams);
        MaterialsCutContent content = materials.get(position);
        MediaData mediaData = mediaManager.getMediaData(content.getLocalPath());

        LogUtils.logValue("onBindViewHolder:", position, "MaterialItemAdapter");
        //启用缓存图片
        RequestBuilder<Bitmap> thumbnail = Glide.with(context).asBitmap().load(R.drawable.background_card_add_select);
        // Prefers the preview URL and falls back to the local drawable id; the card drawable
        // serves as a placeholder thumbnail while loading.
        Object drawable = !PathUtils.isEmpty(content.getPreviewImageUrl()) ? content.getPreviewImageUrl() : content.getLocalDrawableId();
        Glide.with(context).asBitmap()
                .load(drawable)
                .thumbnail(thumbnail)
                .apply(new RequestOptions().transform(new MultiTransformation(new CenterCrop())))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .addListener(new GlideLoadListener(this, content))
                .into(holder.mMediaIv);
        // A video is recognised only by ".mp4" in the thumb URL. The label is first set from
        // content duration × 1000, then replaced by the MediaData duration.
        if (content.getThumbImageUrl() != null && content.getThumbImageUrl().contains(".mp4")) {
            holder.mDurationTv.setVisibility(View.VISIBLE);
            holder.mDurationTv.setText(TimeFormatUtils.formatDuration(content.getDuration() * 1000L));
            if (mediaData.getTrimOut() <= 0 && mediaData.getTrimIn() <= 0) {
                holder.mDurationTv.setText(TimeFormatUtils.formatDuration(mediaData.getDuration()));
            } else {
                // Trims are subtracted from the duration, e.g. 10000 − 1000 − 2000 = 7000.
                holder.mDurationTv.setText(TimeFormatUtils.formatDuration(
                        mediaData.getDuration() - mediaData.getTrimIn() - mediaData.getTrimOut()));
            }
            if (minDuration != -1) {
                // Compares the unscaled content duration with minDuration: minDuration 3 and
                // duration 2 give a dimmed cell.
                if (content.getDuration() < minDuration) {
                    holder.mMaskView.setBackgroundResource(R.drawable.color_ccc_70_0_bg);
                } else {
                    holder.mMaskView.setBackgroundResource(R.color.transparent);
                }
            } else {
                holder.mMaskView.setBackgroundResource(R.color.transparent);
            }
        } else {
            holder.mDurationTv.setVisibility(View.GONE);
            holder.mMaskView.setBackgroundResource(R.color.transparent);
        }
        // Content id "-1" counts as local even with no local path.
        if (!PathUtils.isEmpty(content.getLocalPath()) || content.getContentId().equals("-1")) {
            holder.mDownloadIv.setVisibility(View.INVISIBLE);
            holder.mDownloadPb.setVisibility(View.GONE);
            holder.fullImageFilter.setVisibility(View.VISIBLE);
            holder.mIndexTv.setVisibility(View.VISIBLE);
        } else {
            // When progressHidden is false, the bar keeps whatever visibility the recycled holder
            // last had.
            if (progressHidden) {
                holder.mDownloadPb.setVisibility(View.GONE);
            }
            holder.mDownloadIv.setVisibility(View.VISIBLE);
            holder.fullImageFilter.setVisibility(View.GONE);
            holder.mIndexTv.setVisibility(View.GONE);
        }
        // Index 0 means not selected; any other value is shown as the selection number.
        if (mediaData.getIndex() != 0) {
            holder.mIndexTv.setText(String.valueOf(mediaData.getIndex()));
            holder.mIndexTv.setBackgroundResource(R.drawable.ic_checkbox_selected_index);
        } else {
            holder.mIndexTv.setText("");
            holder.mIndexTv.setBackgroundResource(R.drawable.index_checkbox_normal);
        }

        // When both apply, "cropped" wins because it is set last.
        if (isContentImported(content) || hasTrimming(mediaData)) {
            holder.mHasImportTv.setVisibility(View.VISIBLE);
            if (isContentImported(content)) {
                holder.mHasImportTv.setText(R.string.media_imported);
            }
            if (hasTrimming(mediaData)) {
                holder.mHasImportTv.setText(R.string.media_cropped);
            }
        } else {
            holder.mHasImportTv.setVisibility(View.INVISIBLE);
        }

        if (!selectionAllowed) {
            holder.mIndexTv.setVisibility(View.GONE);
            holder.fullImageFilter.setVisibility(View.GONE);
            holder.mHasImportTv.setVisibility(View.GONE);
        }

        // Unlike a tap on the item, this path does not check enabled or downloadingMaterials
        // before asking for a download.
        holder.mDownloadIv.setOnClickListener(
                new ClickDelegate(view -> {
                    if (actionListener != null) {
                        actionListener.onItemDownload(position, enabled);
                        holder.mDownloadIv.setVisibility(View.INVISIBLE);
                        holder.mDownloadPb.setVisibility(View.VISIBLE);
                    }
                })
        );

        holder.mIndexTv.setOnClickListener(
                new ClickDelegate(view -> {
                    fillAndSelect(mediaData, content, position, view);
                })
        );

        // Plain listener, not wrapped in ClickDelegate like the others.
        holder.fullImageFilter.setOnClickListener(view -> {
            openPreview(content, mediaData, view);
        });

        holder.itemView.setOnClickListener(new ClickDelegate(view -> {
            onItemClick(content, position, mediaData, holder, view);
        }));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void onMediaSelected(MediaData mediaData) {
        if (!selectionAllowed) {
            if (context instanceof MediaPickActivity) {
                MediaPickActivity activity = (MediaPickActivity) context;
                Intent retData = new Intent();
                retData.putExtra("select_result", mediaData);
                // Hands the picked MediaData back under "select_result" with result code 200, then
                // closes the activity.
                activity.setResult(200, retData);
                activity.finish();
            }
            return;
        }
        // Index 0 means not selected yet; a false return from addSelectedMedia means the manager
        // refused it, and a toast shows its max count.
        if (mediaData.getIndex() == 0) {
            //当前选中的资源未达到上限，直接加在尾部
            if (!mediaManager.addSelectedMedia(mediaData)) {
                Toast.makeText(
                        context,
                        context.getResources().getQuantityString(
                                R.plurals.media_max_send_images_or_videos_format,
                                mediaManager.getMaxSelectCount()), Toast.LENGTH_SHORT).show();
            }
        } else {
            //取消当前选中的资源，重新排序
            for (int i = mediaData.getIndex(); i < mediaManager.getSelectedList().size(); i++) {
                MediaData data = mediaManager.getSelectedList().get(i);
                mediaManager.updateIndex(data, i);
            }
            mediaManager.removeSelectedMedia(mediaData);
        }
    }

    private void fillAndSelect(MediaData mediaData, MaterialsCutContent content, int position, View view) {
        // Fills the shared MediaData only when it has no path yet, so data already set up is kept.
        if (PathUtils.isEmpty(mediaData.getPath())) {
            mediaData.setIndex(0);
            mediaData.setPath(content.getLocalPath());
            mediaData.setCoverUrl(content.getPreviewImageUrl());
            mediaData.setSource("material");
            mediaData.setMimeType(content.getThumbImageUrl() != null && content.getThumbImageUrl().contains(".mp4") ?
                    "video/mp4" : "image");
        }
        onMediaSelected(mediaData);
    }

    private void openPreview(MaterialsCutContent content, MediaData mediaData, View view) {
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        // Always overwrites type, path and duration (content duration × 1000) of the shared
        // MediaData before it goes to the manager and the intent.
        mediaData.setMimeType(content.getThumbImageUrl() != null && content.getThumbImageUrl().contains(".mp4") ?
                "video/mp4" : "image");
        mediaData.setPath(content.getLocalPath());
        mediaData.setDuration(content.getDuration() * 1000L);
        mediaManager.setPreviewMedia(mediaData);
        intent.putExtra("mediainfo", mediaData);
        MediaPickManager.getInstance().setPreviewMedia(mediaData);
        context.startActivity(intent);
    }

    private boolean hasTrimming(MediaData mediaData) {
        // Either trim being positive counts as trimmed.
        return mediaData.getTrimOut() > 0 || mediaData.getTrimIn() > 0;
    }

    public void setMediaDataList(List<MediaData> mediaDataList) {
        this.mediaDataList = mediaDataList;
    }

    /**
     * 给视图添加下载视图和进度条
     *
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mContentLayout;
        ImageFilterView mMediaIv;
        View mMaskView;
        ImageFilterView fullImageFilter;
        ImageView mDownloadIv;
        ProgressBar mDownloadPb;
        TextView mHasImportTv;
        TextView mDurationTv;
        TextView mIndexTv;

        /**
         * 构造函数
         *
         * @param view 当前绑定的View
         */
        public ViewHolder(View view) {
            super(view);
            mContentLayout = view.findViewById(R.id.content_layout);
            mMediaIv = view.findViewById(R.id.item_image_view);
            mMaskView = view.findViewById(R.id.mask_view);
            fullImageFilter = view.findViewById(R.id.if_full);
            mDownloadIv = view.findViewById(R.id.item_download_view);
            mDownloadPb = view.findViewById(R.id.item_progress);
            mHasImportTv = view.findViewById(R.id.tv_has_import);
            mDurationTv = view.findViewById(R.id.tv_duration);
            mIndexTv = view.findViewById(R.id.tv_index);
        }
    }

    public interface ItemActionListener {
        void onItemSelected(int position, boolean enabled);

        void onItemDownload(int position, boolean enabled);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void addDownloading(MaterialsCutContent content) {
        // A content id that is already present is replaced, not duplicated.
        downloadingMaterials.put(content.getContentId(), content);
    }

    public void removeDownloading(String contentId) {
        downloadingMaterials.remove(contentId);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Taps are ignored while disabled or with no listener. Content that is not downloaded and not
     * "-1" is only sent for download, once per id while it is pending. Everything else is reported
     * as selected and then toggled.
     */
    private void onItemClick(
            MaterialsCutContent content, int position, MediaData mediaData, ViewHolder holder, View view) {

        if (!enabled) {
            return;
        }

        if (actionListener == null) {
            return;
        }

        if (PathUtils.isEmpty(content.getLocalPath()) && !content.getContentId().equals("-1")) {
            if (!downloadingMaterials.containsKey(content.getContentId())) {
                actionListener.onItemDownload(position, enabled);
                holder.mDownloadIv.setVisibility(View.INVISIBLE);
                holder.mDownloadPb.setVisibility(View.VISIBLE);
            }
            return;
        }

        actionListener.onItemSelected(position, enabled);
        // Same filling as fillAndSelect, so a first selection has path, cover, source and type
        // set.
        if (PathUtils.isEmpty(mediaData.getPath())) {
            mediaData.setMimeType(content.getThumbImageUrl() != null && content.getThumbImageUrl().contains(".mp4") ?
                    "video/mp4" : "image");
            mediaData.setIndex(0);
            mediaData.setPath(content.getLocalPath());
            mediaData.setCoverUrl(content.getPreviewImageUrl());
            mediaData.setSource("material");

        }
        onMediaSelected(mediaData);
    }
}
