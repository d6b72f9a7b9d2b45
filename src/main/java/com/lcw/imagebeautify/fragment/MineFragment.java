/*
 * Builds the profile tab. initView wires each menu row to its screen, sends the user, VIP and
 * support rows to login when UserSession reports no login, and starts a looping float animation on
 * the avatar block. The header text and avatar are filled only by EventBus events:
 * loginSuccessEvent paints them, and loginOutEvent resets the views and then clears the session.
 * On every resume, checkUpdate compares the cached version record in SettingsPrefs with the
 * installed version code to show or hide the update badge. The update row runs the same check and
 * can also show a dialog or a toast.
 */
package com.lcw.imagebeautify.fragment;

import app.events.LoginSuccessEvent;
import app.events.LoginExpiredEvent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.DialogHelper;
import app.config.SettingsPrefs;
import app.config.SignedUrlBuilder;
import app.config.UserSession;

import app.util.ShareHelper;
import app.util.TimeFormatter;
import app.util.ToastUtil;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.activity.CommonWebActivity;
import com.lcw.imagebeautify.activity.LoginActivity;
import com.lcw.imagebeautify.activity.OpenVipActivity;
import com.lcw.imagebeautify.activity.OthersAppActivity;
import com.lcw.imagebeautify.activity.RecordActivity;
import com.lcw.imagebeautify.activity.SettingsActivity;
import com.lcw.imagebeautify.activity.SupportActivity;
import com.lcw.imagebeautify.activity.UserActivity;
import com.lcw.imagebeautify.entity.VersionEntity;

import net.csdn.roundview.CircleImageView;
import net.csdn.roundview.RoundTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.base.BaseFragment;
import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.ImageUtil;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment {

    /**
     * Avatar and header texts, found once in initView and rewritten only by the two login event
     * handlers.
     */
    private CircleImageView userHeadView;
    private TextView accountText;
    private TextView vipTitleText;
    private TextView vipTypeText;
    /**
     * Update badge, shown or hidden by checkUpdate; it keeps its laid-out visibility while no
     * version record is cached.
     */
    private RoundTextView versionTipView;

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back anywhere in
     * this class.
     */
    public static MineFragment newInstance() {
        Bundle bundle = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int bindLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        accountText = mView.findViewById(R.id.tv_mine_account);
        vipTitleText = mView.findViewById(R.id.tv_mine_vip_title);
        vipTypeText = mView.findViewById(R.id.tv_mine_vip_type);
        LinearLayout userHeadLayout = mView.findViewById(R.id.ll_user_head);
        userHeadView = mView.findViewById(R.id.iv_mine_userHead);
        versionTipView = mView.findViewById(R.id.tv_mine_version_tip);

        // Header row: a logged-in user goes to the user page, and anyone else goes to login.
        mView.findViewById(R.id.ll_mine_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.isLoggedIn()) {
                    UserActivity.start(mActivity);
                } else {
                    LoginActivity.start(mActivity);
                }
            }
        });

        int[] location = new int[2];
        userHeadLayout.getLocationOnScreen(location);
        // Moves the block from its on-screen position to 30 pixels higher and back, 1000 ms each
        // way, and repeats forever because REVERSE is combined with INFINITE repeats. The screen
        // location is read only once, when initView runs.
        TranslateAnimation translateAnimation = new TranslateAnimation(location[0], location[0], location[1], location[1] - 30);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        userHeadLayout.setAnimation(translateAnimation);
        translateAnimation.start();

        mView.findViewById(R.id.rl_mine_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.isLoggedIn()) {
                    // Only a VIP whose state is 2 gets the detail dialog. Any other VIP state, or
                    // a non-VIP, opens the purchase screen, and logged-out users are sent to login
                    // first.
                    if (UserSession.isVip() && UserSession.getVipState() == 2) {
                        new DialogHelper().showProDetailDialog(mActivity);
                    } else {
                        OpenVipActivity.start(mActivity);
                    }
                } else {
                    LoginActivity.start(mActivity);
                }
            }
        });

        //处理历史记录
        mView.findViewById(R.id.ll_mine_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordActivity.start(mActivity);
            }
        });

        //应用设置
        mView.findViewById(R.id.ll_mine_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.start(mActivity);
            }
        });

        //支持页面，需要登录
        mView.findViewById(R.id.ll_mine_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns right after launching login, so the support screen opens only for a
                // logged-in user.
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(mActivity);
                    return;
                }
                SupportActivity.start(mActivity);
            }
        });

        //加入QQ群
        mView.findViewById(R.id.ll_mine_qqGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.joinQqGroup(mActivity);
            }
        });

        //关于APP
        mView.findViewById(R.id.ll_mine_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.start(mActivity, getString(R.string.about_us), ApiUrls.wechatArticleUrl);
            }
        });

        //检查更新
        mView.findViewById(R.id.ll_mine_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手动检查更新
                checkUpdate(true, true);
            }
        });

        // The more-apps row is visible only when the stored parameter is exactly "1"; a missing or
        // different value hides it. Its click listener is attached in both cases.
        if ("1".equals(SettingsPrefs.getParam("PARAMS_MORE_APPS"))) {
            mView.findViewById(R.id.ll_mine_apps).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.ll_mine_apps).setVisibility(View.GONE);
        }

        //更多应用
        mView.findViewById(R.id.ll_mine_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OthersAppActivity.start(mActivity);
            }
        });


        //分享应用
        mView.findViewById(R.id.ll_mine_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareApp(mActivity);
            }
        });

    }

    @Override
    protected void getData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Silent check on each resume: it refreshes only the badge and shows no dialog and no
        // toast.
        checkUpdate(false, false);
    }

    /**
     * 检查更新
     *
     * @param isShow    是否弹窗显示
     * @param isShowTip 是否弹出提示
     */
    private void checkUpdate(boolean isShow, boolean isShowTip) {
        // Reads the cached version record as JSON. If it is empty there is nothing to compare, so
        // the badge keeps its current visibility and no toast appears, even on a manual check.
        String versionStr = SettingsPrefs.getParam("PARAMS_KEY_VERSION");
        if (TextUtils.isEmpty(versionStr)) {
            return;
        }
        //是否有新版本
        VersionEntity entity = GsonUtil.gsonToBean(versionStr, VersionEntity.class);
        // A record that does not parse into an entity also leaves the badge unchanged and shows
        // nothing.
        if (entity != null) {
            // Example: with installed code 12 and cached code 13, the badge is shown, plus the
            // update dialog when isShow is set. With 13 and 13, or a cached code below the
            // installed one, the badge is hidden and a toast appears only when isShowTip is set.
            if (AppUtil.getAppVersionCode(MApplication.getInstance()) < entity.getVersionCode()) {
                //有新版本
                versionTipView.setVisibility(View.VISIBLE);
                if (isShow) {
                    //弹出弹窗显示
                    new DialogHelper().showUpdateDialog(mActivity, entity.getVersionCode(), entity.getVersionContent(),
                            entity.getApkUrl(), entity.getLanzous(), entity.getBackupUrl(), entity.isCancelable());
                }
            } else {
                //当前最新版本
                if (isShowTip) {
                    ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_update_version_tip));
                }
                versionTipView.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccessEvent(LoginSuccessEvent event) {
        // A state of -1 ends the handler before any view changes, so the header keeps whatever it
        // showed before.
        int vipState = UserSession.getVipState();
        if (vipState == -1) {
            return;
        }
        // Login data and user are null-checked before use. An empty nickname or avatar value keeps
        // the current text or image.
        if (UserSession.getLoginData() != null && UserSession.getLoginData().getUser() != null) {
            if (!TextUtils.isEmpty(UserSession.getLoginData().getUser().getNickname())) {
                accountText.setText(UserSession.getLoginData().getUser().getNickname());
            }
            if (!TextUtils.isEmpty(UserSession.getLoginData().getUser().getUserHeader())) {
                // Skips the image load when the host activity is missing or finishing. The avatar
                // is requested as a 400 thumbnail, with the default user icon as placeholder.
                if (mActivity != null && !mActivity.isFinishing()) {
                    ImageUtil.loadImage(userHeadView, SignedUrlBuilder.buildThumbnailUrl(UserSession.getLoginData().getUser().getUserHeader(), 400), R.mipmap.icon_mine_user);
                }
            }
        }
        // A non-VIP keeps the existing VIP texts. State 2 gets the fixed pro labels. Other VIP
        // states show the end time formatted as a date, after multiplying it by 1000L so the
        // product is computed as a long.
        if (UserSession.isVip()) {
            if (vipState == 2) {
                vipTitleText.setText(R.string.mine_header_buy_vip_pro);
                vipTypeText.setText(R.string.mine_header_vip_pro_forever);
            } else {
                vipTitleText.setText(R.string.mine_header_buy_vip);
                vipTypeText.setText(String.format(getString(R.string.user_page_vip_time), TimeFormatter.formatDate(UserSession.getLoginData().getUser().getVipEndTime() * 1000L, "yyyy年MM月dd日")));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginOutEvent(LoginExpiredEvent event) {
        // Restores each header view to its default text or icon, then clears the stored session.
        accountText.setText(R.string.mine_header_username);
        userHeadView.setImageResource(R.mipmap.icon_mine_user);
        vipTitleText.setText(R.string.settings_open_vip);
        vipTypeText.setText(R.string.mine_vip_normal);
        UserSession.clearLoginInfo();
    }

}
