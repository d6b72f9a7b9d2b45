/*
 * Builds the home screen: a row of shortcut tiles plus a two-column list of feature cards split
 * into sections by header rows, where tapping a card routes by the card's type string to a screen,
 * to a login prompt, or to a camera-or-album menu. The card list `mData` is shared with the
 * adapter and is rebuilt in place by `loadCards`, once during `initView` and again on every
 * `ShowUpdateDialogEvent`, using a remotely stored list of hidden card titles. The same event
 * fills the notice text and may show an update dialog. Before the camera opens, the requesting
 * type is written to the static `AppConstants.cameraImageType`. `ImageItem` events whose output
 * path holds a type string are routed to the OCR, image-to-word, hand-segmentation or recognition
 * screens.
 */
package com.lcw.imagebeautify.fragment;

import listener.ButtonClickListener;
import listener.ItemClickListener;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.config.DialogHelper;
import app.config.SettingsPrefs;
import app.config.UserSession;

import app.events.ImageItem;
import app.events.ShowUpdateDialogEvent;

import app.util.CameraLauncher;
import app.util.EventUtils;
import app.util.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lcw.imagebeautify.AppConstants;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.activity.AiChatActivity;
import com.lcw.imagebeautify.activity.Image2WordActivity;
import com.lcw.imagebeautify.activity.ImageAIPreActivity;
import com.lcw.imagebeautify.activity.ImageBodySegPreActivity;
import com.lcw.imagebeautify.activity.ImageEffectPreActivity;
import com.lcw.imagebeautify.activity.ImageKnowActivity;
import com.lcw.imagebeautify.activity.ImageOcrActivity;
import com.lcw.imagebeautify.activity.ImageSegHandActivity;
import com.lcw.imagebeautify.activity.ImageSegPreActivity;
import com.lcw.imagebeautify.activity.LoginActivity;
import com.lcw.imagebeautify.activity.MediaPickerActivity;
import com.lcw.imagebeautify.activity.RecordActivity;
import com.lcw.imagebeautify.activity.SettingsActivity;
import com.lcw.imagebeautify.activity.VideoEditMainActivity;
import com.lcw.imagebeautify.adapter.HomeProDetailAdapter;
import com.lcw.imagebeautify.entity.HomeAiDetailEntity;
import com.lcw.imagebeautify.entity.HomeAiHeaderEntity;
import com.lcw.imagebeautify.entity.VersionEntity;
import com.lcw.imagebeautify.view.IbGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.base.BaseFragment;
import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;
import top.tordedor.foundation.view.PressedLinearLayout;

import waitdialog.ListDialog;
import waitdialog.DialogBuilder;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {
    /**
     * Kept as a field because `initView` finds it but only `showUpdateDialogEvent` sets its text
     * and click handler.
     */
    private TextView noticeView;
    private RecyclerView recyclerView;
    private HomeProDetailAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so `loadCards` must clear and refill it
     * rather than assign a new list, or the adapter would keep showing the old one. Click
     * positions from the adapter index straight into this list.
     */
    List<HomeAiHeaderEntity> mData = new ArrayList<>();

    /**
     * Creates the fragment with an empty arguments bundle; nothing is read from it in the code
     * here.
     */
    public static HomeFragment newInstance() {
        Bundle bundle = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int bindLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        PressedLinearLayout llVideoEdit = mView.findViewById(R.id.ll_main_video_edit);
        // The video edit tile shows when the param is missing/empty or exactly "1"; any other
        // value, for example "0", hides it and leaves it without a click listener.
        if (TextUtils.isEmpty(SettingsPrefs.getParam("PARAMS_SHOW_VIDEO_EDIT")) || "1".equals(SettingsPrefs.getParam("PARAMS_SHOW_VIDEO_EDIT"))) {
            llVideoEdit.setVisibility(View.VISIBLE);
            llVideoEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideoEdit();
                }
            });
        } else {
            llVideoEdit.setVisibility(View.GONE);
        }

        TextView versionView = mView.findViewById(R.id.tv_home_version);
        // Fills the `app_version` format string with the installed version name.
        versionView.setText(String.format(getString(R.string.app_version), AppUtil.getAppVersionName(mActivity)));
        noticeView = mView.findViewById(R.id.tv_main_notice);

        //设置
        mView.findViewById(R.id.iv_home_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.start(mActivity);
            }
        });
        //记录
        mView.findViewById(R.id.iv_home_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordActivity.start(mActivity);
            }
        });

        // The free-use tip is hidden for VIP users. It is checked only once when the view is
        // built, so a change in VIP status is not reflected until the view is created again.
        if (UserSession.isVip()) {
            mView.findViewById(R.id.tv_tip_free_ai_chat).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.tv_tip_free_ai_chat).setVisibility(View.VISIBLE);
        }
        mView.findViewById(R.id.ll_short_ai_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is reported before the login check, so it is counted even when the
                // user is sent to the login screen instead of the chat.
                EventUtils.reportEvent(EventUtils.aiChatEvent);
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(mActivity);
                } else {
                    AiChatActivity.start(mActivity);
                }
            }
        });
        // Opens the same screen as the `TYPE_IMAGE_EFFECT_IMAGE_SEG` card, with no login check,
        // matching the card's path.
        mView.findViewById(R.id.ll_short_image_seg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.reportEvent("TYPE_IMAGE_EFFECT_IMAGE_SEG");
                ImageSegPreActivity.launch(mActivity);
            }
        });
        mView.findViewById(R.id.ll_short_ocr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.reportEvent("TYPE_IMAGE_KNOW_OCR");
                // Reuses the card menu with the OCR title and type, so the shortcut gets the same
                // login gate and camera/album choice as the OCR card.
                showImageSourceMenu(getString(R.string.main_card_know_ocr), "TYPE_IMAGE_KNOW_OCR");
            }
        });
        if (UserSession.isVip()) {
            mView.findViewById(R.id.tv_tip_free_seg_hand).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.tv_tip_free_seg_hand).setVisibility(View.VISIBLE);
        }
        // Goes to the effect preview screen with the hand-segmentation type, the same target the
        // matching card reaches through the switch below.
        mView.findViewById(R.id.ll_image_seg_hand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.reportEvent("TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND");
                ImageEffectPreActivity.start(mActivity, "TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND");
            }
        });

        recyclerView = mView.findViewById(R.id.rv_list_ai);
        // Two columns; header rows and cards share this one grid.
        recyclerView.setLayoutManager(new IbGridLayoutManager(mActivity, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given one layout for detail cards and one for header rows, and reads from
        // `mData` directly.
        adapter = new HomeProDetailAdapter(R.layout.item_rv_home_detail, R.layout.item_rv_home_header, mData);
        recyclerView.setAdapter(adapter);
        loadCards();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                // Header rows carry no type and have no target, so taps on them are ignored before
                // any event is reported.
                if (mData.get(position).isHeader) {
                    return;
                }
                // The card's type string doubles as the analytics event name, so every non-header
                // tap is reported before routing.
                EventUtils.reportEvent(mData.get(position).t.type);
                // Four types get their own screens. The long shared case list goes to the effect
                // preview with the type passed along. Any type not listed here, such as the
                // `TYPE_IMAGE_KNOW_*` cards and `TYPE_IMAGE_EFFECT_IMAGE_2_WORD`, falls through to
                // the image source menu.
                switch (mData.get(position).t.type) {
                    case "TYPE_IMAGE_EFFECT_IMAGE_SEG":
                        ImageSegPreActivity.launch(mActivity);
                        break;
                    case "TYPE_IMAGE_EFFECT_BODY_SEG":
                        ImageBodySegPreActivity.start(mActivity);
                        break;
                    case "TYPE_VIDEO_EFFECT_EDIT":
                        openVideoEdit();
                        break;
                    case "TYPE_IMAGE_EFFECT_AI_MAKE_IMAGE_WITH_IMAGE":
                        ImageAIPreActivity.start(mActivity, "TYPE_IMAGE_EFFECT_AI_MAKE_IMAGE_WITH_IMAGE");
                        break;
                    case "TYPE_IMAGE_EFFECT_FACE_SMILE":
                    case "TYPE_IMAGE_EFFECT_HAIR_STYLE":
                    case "TYPE_IMAGE_EFFECT_IMAGE_HAIR_DYEING":
                    case "TYPE_IMAGE_EFFECT_PEOPLE_ANIME":
                    case "TYPE_IMAGE_EFFECT_OPEN_EYES":
                    case "TYPE_IMAGE_EFFECT_PEOPLE_FACE":
                    case "TYPE_IMAGE_EFFECT_BLACK_AND_WHITE":
                    case "TYPE_IMAGE_EFFECT_STYLE_TRANS":
                    case "TYPE_IMAGE_EFFECT_JP_CARTOON":
                    case "TYPE_IMAGE_EFFECT_FACE_REENACT":
                    case "TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND":
                    case "TYPE_IMAGE_EFFECT_3D":
                    case "TYPE_IMAGE_POWER_MOIRE":
                    case "TYPE_IMAGE_POWER_COLOR":
                    case "TYPE_IMAGE_POWER_REPAIR":
                    case "TYPE_IMAGE_POWER_NOISE":
                    case "TYPE_IMAGE_POWER_FOG":
                    case "TYPE_IMAGE_POWER_COMPARE":
                    case "TYPE_IMAGE_POWER_HD":
                    case "TYPE_IMAGE_POWER_BIGGER":
                        ImageEffectPreActivity.start(mActivity, mData.get(position).t.type);
                        break;
                    // Example: tapping the car recognition card sends its localized title and
                    // "TYPE_IMAGE_KNOW_CAR" to the menu, which after the user picks an image leads
                    // to `ImageKnowActivity` via the camera event or the picker.
                    default:
                        showImageSourceMenu(mData.get(position).t.title, mData.get(position).t.type);
                }
            }
        });
    }

    /**
     * 选择图片来源菜单
     */
    private void showImageSourceMenu(String title, String type) {
        // The login gate comes first. A logged-out user goes to login and sees no menu, and the
        // type is not stored.
        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(mActivity);
            return;
        }
        // `type` must be non-null because `equals` is called on it. "TYPE_IMAGE_EDIT" skips the
        // menu and goes straight to the picker with its own choose-type arguments.
        if (type.equals("TYPE_IMAGE_EDIT")) {
            MediaPickerActivity.startWithChooseType(mActivity, 0, type, 1);
        } else {
            // The order of this array fixes the switch below: index 0 is camera and index 1 is
            // album.
            String[] ways = {getString(R.string.dialog_way_camera), getString(R.string.dialog_way_album)};
            ListDialog.show(mActivity, getString(R.string.dialog_menu_title), ways, new ItemClickListener() {
                @Override
                public void onItemSelected(String text, int position) {
                    switch (position) {
                        case 0:
                            // When the camera permission is already held, the camera opens at
                            // once. Otherwise it opens only after the request's `onGranted`
                            // callback.
                            if (!XXPermissions.isGrantedPermission(mActivity, Manifest.permission.CAMERA)) {
                                XXPermissions.with(mActivity).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean allGranted) {
                                        // The type is stored in a shared static field before the
                                        // camera starts, in both the just-granted and the
                                        // already-granted branches, so the requesting feature is
                                        // known after capture.
                                        AppConstants.cameraImageType = type;
                                        CameraLauncher.openCamera(mActivity);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                        // On denial a toast explains why the permission is needed,
                                        // and the system permission settings screen is opened for
                                        // the denied permissions.
                                        ToastUtil.showToast(MApplication.getInstance(), getString(R.string.dialog_message_camera_permission));
                                        XXPermissions.startPermissionActivity(mActivity, permissions);
                                    }
                                });
                            } else {
                                AppConstants.cameraImageType = type;
                                CameraLauncher.openCamera(mActivity);
                            }
                            break;
                        case 1:
                            // The upload tip is one-time. The stored flag defaults to true, so the
                            // confirm dialog shows first. Confirming sets it to false and opens
                            // the picker, and later album choices go straight to the picker.
                            // Cancelling passes a null listener, so the flag stays true and the
                            // tip shows again next time.
                            if ((boolean) SPUtil.get(MApplication.getInstance(), "SHOW_UPLOAD_IMAGE_TIP", true)) {
                                new DialogHelper().showConfirmDialog(mActivity, getString(R.string.dialog_user_head_tip),
                                        getString(R.string.dialog_download_copy_right_ok),
                                        getString(R.string.dialog_download_copy_right_cancel), new ButtonClickListener() {
                                            @Override
                                            public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                                SPUtil.put(MApplication.getInstance(), "SHOW_UPLOAD_IMAGE_TIP", false);
                                                MediaPickerActivity.startWithTitle(mActivity, title, type);
                                                return false;
                                            }
                                        }, null);
                            } else {
                                MediaPickerActivity.startWithTitle(mActivity, title, type);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Shared login gate for both the video edit shortcut tile and the video edit card.
     */
    private void openVideoEdit() {
        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(mActivity);
        } else {
            VideoEditMainActivity.start(mActivity);
        }
    }

    /**
     * Hidden cards are matched by their localized title, not by type. A null list, for example
     * when the param is empty or not valid JSON for `gsonToList`, shows every card. Cards outside
     * an `if`, such as the HD, enlarge and recognition ones, cannot be hidden. Section headers are
     * always added, so a section whose cards are all hidden still shows its header.
     */
    private void loadCards() {
        List<String> hideItemList = GsonUtil.gsonToList(SettingsPrefs.getParam("PARAMS_HIDE_ITEM"), String.class);
        // Clearing first lets this run on every update event without duplicating cards.
        mData.clear();
        // A header row is built with `true` and empty text. The click listener relies on its
        // `isHeader` flag to ignore taps.
        mData.add(new HomeAiHeaderEntity(true, ""));
        // Example: if the hidden list contains the localized text of `main_card_ai_make_image`,
        // this card is skipped and the next card follows the header directly.
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_ai_make_image))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_ai_make_image), getString(R.string.main_card_ai_make_image_describe), R.mipmap.icon_main_ai, "TYPE_IMAGE_EFFECT_AI_MAKE_IMAGE_WITH_IMAGE", true, false)));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_face_smile))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_face_smile), getString(R.string.main_card_face_smile_describe), R.mipmap.icon_main_people_face, "TYPE_IMAGE_EFFECT_FACE_SMILE", true, false)));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_open_eyes))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_open_eyes), getString(R.string.main_card_open_eyes_describe), R.mipmap.icon_main_eye, "TYPE_IMAGE_EFFECT_OPEN_EYES", false, true)));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_jp_cartoon))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_jp_cartoon), getString(R.string.main_card_jp_cartoon_describe), R.mipmap.icon_main_people_anime, "TYPE_IMAGE_EFFECT_JP_CARTOON", true, false)));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_people_anime))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_people_anime), getString(R.string.main_card_people_anime_describe), R.mipmap.icon_main_anime, "TYPE_IMAGE_EFFECT_PEOPLE_ANIME")));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_people_photo))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_people_photo), getString(R.string.main_card_people_photo_describe), R.mipmap.icon_home_body_seg, "TYPE_IMAGE_EFFECT_BODY_SEG")));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_hair_dyeing))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_hair_dyeing), getString(R.string.main_card_hair_dyeing_describe), R.mipmap.icon_main_hair_dyeing, "TYPE_IMAGE_EFFECT_IMAGE_HAIR_DYEING")));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_hair_style))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_hair_style), getString(R.string.main_card_hair_style_describe), R.mipmap.icon_main_hair_dyeing, "TYPE_IMAGE_EFFECT_HAIR_STYLE")));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_people_face))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_people_face), getString(R.string.main_card_people_face_describe), R.mipmap.icon_main_time, "TYPE_IMAGE_EFFECT_PEOPLE_FACE")));
        }

        // Second section header; the segmentation and image-to-word cards below belong to it.
        mData.add(new HomeAiHeaderEntity(true, ""));
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_image_seg))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_image_seg), getString(R.string.main_card_image_seg_describe), R.mipmap.icon_main_image_seg, "TYPE_IMAGE_EFFECT_IMAGE_SEG")));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_image_seg_hand))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_image_seg_hand), getString(R.string.main_card_image_seg_hand_describe), R.mipmap.icon_image_seg_hand, "TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND", true, false)));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_black_and_white))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_black_and_white), getString(R.string.main_card_black_and_white_describe), R.mipmap.icon_main_black_or_white, "TYPE_IMAGE_EFFECT_BLACK_AND_WHITE")));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_style_trans))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_style_trans), getString(R.string.main_card_style_trans_describe), R.mipmap.icon_main_style_trans, "TYPE_IMAGE_EFFECT_STYLE_TRANS")));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_image_2_word))) {
            // `TYPE_IMAGE_EFFECT_IMAGE_2_WORD` is not in the click switch, so it reaches the image
            // source menu through the default branch.
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_image_2_word), getString(R.string.main_card_image_2_word_describe), R.mipmap.icon_main_image_2_word, "TYPE_IMAGE_EFFECT_IMAGE_2_WORD")));
        }

        // Third section header. The first six cards under it have no hide check and always appear.
        mData.add(new HomeAiHeaderEntity(true, ""));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_clear_plus), getString(R.string.main_card_clear_plus_describe), R.mipmap.icon_main_hd, "TYPE_IMAGE_POWER_HD")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_bigger_plus), getString(R.string.main_card_bigger_plus_describe), R.mipmap.icon_main_bigger, "TYPE_IMAGE_POWER_BIGGER")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_color_plus), getString(R.string.main_card_color_plus_describe), R.mipmap.icon_main_color, "TYPE_IMAGE_POWER_COLOR")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_compare_plus), getString(R.string.main_card_compare_plus_describe), R.mipmap.icon_main_compare, "TYPE_IMAGE_POWER_COMPARE")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_clear_fog), getString(R.string.main_card_clear_fog_describe), R.mipmap.icon_main_fog, "TYPE_IMAGE_POWER_FOG")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_repair), getString(R.string.main_card_repair_describe), R.mipmap.icon_main_repair, "TYPE_IMAGE_POWER_REPAIR")));
        // Only noise and moire can be hidden in this section.
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_noise))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_noise), getString(R.string.main_card_noise_describe), R.mipmap.icon_main_card_noise, "TYPE_IMAGE_POWER_NOISE")));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_moire))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_moire), getString(R.string.main_card_moire_describe), R.mipmap.icon_main_moire, "TYPE_IMAGE_POWER_MOIRE")));
        }

        // Fourth section header; its video edit card routes through `openVideoEdit`, so it shares
        // that login gate.
        mData.add(new HomeAiHeaderEntity(true, ""));
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_video_edit))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_video_edit), getString(R.string.main_card_video_edit_describe), R.mipmap.icon_main_video_edit, "TYPE_VIDEO_EFFECT_EDIT", true, false)));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_3d))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_3d), getString(R.string.main_card_3d_describe), R.mipmap.icon_main_3d, "TYPE_IMAGE_EFFECT_3D", true, false)));
        }
        if (hideItemList == null || !hideItemList.contains(getString(R.string.main_card_face_reenact))) {
            mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_face_reenact), getString(R.string.main_card_face_reenact_describe), R.mipmap.icon_main_reenact, "TYPE_IMAGE_EFFECT_FACE_REENACT")));
        }

        // Last section: recognition cards, none of which can be hidden, all routed to the image
        // source menu by the switch's default branch.
        mData.add(new HomeAiHeaderEntity(true, ""));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_know_common), getString(R.string.main_card_know_common_describe), R.mipmap.icon_main_common, "TYPE_IMAGE_KNOW_COMMON")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_know_ocr), getString(R.string.main_card_know_ocr_describe), R.mipmap.icon_main_ocr, "TYPE_IMAGE_KNOW_OCR")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_know_animal), getString(R.string.main_card_know_animal_describe), R.mipmap.icon_main_animal, "TYPE_IMAGE_KNOW_ANIMAL")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_know_plant), getString(R.string.main_card_know_plant_describe), R.mipmap.icon_main_plant, "TYPE_IMAGE_KNOW_PLANT")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_know_car), getString(R.string.main_card_know_car_describe), R.mipmap.icon_main_car, "TYPE_IMAGE_KNOW_CAR")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_know_fruit), getString(R.string.main_card_know_fruit_describe), R.mipmap.icon_main_fruit, "TYPE_IMAGE_KNOW_FRUIT")));
        mData.add(new HomeAiHeaderEntity(new HomeAiDetailEntity(getString(R.string.main_card_know_food), getString(R.string.main_card_know_food_describe), R.mipmap.icon_main_food, "TYPE_IMAGE_KNOW_FOOD")));
        // A full refresh is needed because the list was cleared and refilled, so item-level change
        // notices would not line up.
        adapter.notifyDataSetChanged();
    }

    /**
     * Left empty; all loading happens in `initView` and the event handlers.
     */
    @Override
    protected void getData() {

    }

    /**
     * Runs on the main thread because it touches views. It rebuilds the cards, since the
     * hidden-item param may have changed, and then refreshes the notice and version checks from
     * stored params.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUpdateDialogEvent(ShowUpdateDialogEvent event) {
        loadCards();
        String notice = SettingsPrefs.getParam("PARAMS_KEY_NOTICE");
        // The notice is captured when the event runs, so the dialog shows that text even if the
        // param changes later, until the next event replaces the listener.
        noticeView.setText(notice);
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder.show(mActivity,
                        getString(R.string.dialog_notice_title),
                        notice).setOkButton(R.string.dialog_notice_ok);
            }
        });

        // The version info is stored as JSON. An empty value skips the check, and a parse that
        // yields null is skipped as well.
        String versionEntity1 = SettingsPrefs.getParam("PARAMS_KEY_VERSION");
        if (!TextUtils.isEmpty(versionEntity1)) {
            VersionEntity versionEntity = GsonUtil.gsonToBean(versionEntity1, VersionEntity.class);
            if (versionEntity != null) {
                // The dialog needs both a newer version and the `showDialog` flag. Example:
                // installed code 30 with stored code 31 and `showDialog` true shows it; a stored
                // code of 30 or lower, or `showDialog` false, shows nothing.
                if (AppUtil.getAppVersionCode(MApplication.getInstance()) < versionEntity.getVersionCode()) {
                    if (versionEntity.isShowDialog()) {
                        new DialogHelper().showUpdateDialog(mActivity, versionEntity.getVersionCode(),
                                versionEntity.getVersionContent(), versionEntity.getApkUrl(),
                                versionEntity.getLanzous(), versionEntity.getBackupUrl(), versionEntity.isCancelable());
                    }
                }
            }
        }
    }

    /**
     * Handles image results: the item's output path holds a type string that picks the target
     * screen, and the image path is passed on. An empty output path is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void customCameraEvent(ImageItem item) {
        if (TextUtils.isEmpty(item.getOutputPath())) {
            return;
        }

        // OCR, image-to-word and hand segmentation have their own screens. Any other non-empty
        // value, for example "TYPE_IMAGE_KNOW_PLANT", goes to `ImageKnowActivity` with that value
        // passed through as the recognition type.
        if ("TYPE_IMAGE_KNOW_OCR".equals(item.getOutputPath())) {
            ImageOcrActivity.start(mActivity, item.getImagePath());
        } else if ("TYPE_IMAGE_EFFECT_IMAGE_2_WORD".equals(item.getOutputPath())) {
            Image2WordActivity.start(mActivity, item.getImagePath());
        } else if ("TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND".equals(item.getOutputPath())) {
            // Hand segmentation also receives its localized card title as the screen title.
            ImageSegHandActivity.start(mActivity, getString(R.string.main_card_image_seg_hand), item.getImagePath());
        } else {
            ImageKnowActivity.start(mActivity, item.getImagePath(), item.getOutputPath());
        }
    }
}
