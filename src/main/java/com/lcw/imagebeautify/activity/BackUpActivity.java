/*
 * Lets the user enter WebDAV connection settings and push a local image folder to a cloud folder.
 * Each settings row opens an input dialog that is prefilled from SettingsPrefs when it is shown,
 * and an accepted value is written both to its TextView and to SettingsPrefs, so the views mirror
 * the stored settings. The sync button reads those views and the stored password, normalises the
 * URL and cloud path, and checks the required values. It then uploads on an IO thread through a
 * WebDavStorage-backed Storage. Progress and errors are reported as ShowToastEvent posts on
 * EventBus, and the syncing flag blocks a second pass from starting.
 */
package com.lcw.imagebeautify.activity;

import app.config.SavePathPrefs;
import app.config.SettingsPrefs;
import listener.DialogShowListener;
import listener.InputListener;
import app.util.ToastUtil;
import webdav.WebDavStorage;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import storage.Storage;

import waitdialog.InputDialog;

import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.NetUtil;

/**
 * 描述：备份到云端地址
 */
public class BackUpActivity extends IBActivity {

    /**
     * Display fields for the saved settings; the sync handler reads the URL, username, local path
     * and cloud path back from these views rather than from SettingsPrefs.
     */
    private TextView urlText;
    private TextView usernameText;
    private TextView passwordText;
    private TextView localPathText;
    private TextView cloudPathText;
    private TextView syncButton;
    private CheckBox wifiCheckBox;

    /**
     * True while an upload pass runs on the IO thread; the click handler refuses to start another
     * pass while it is set. It is raised only once the local folder yields its first entry, and it
     * is cleared when the pass ends or on any exception.
     */
    private boolean syncing;

    @Override
    protected int bindLayout() {
        return R.layout.activity_back_up;
    }

    /**
     * Wires every settings row, fills the views from SettingsPrefs, installs the sync handler and
     * the Wi-Fi-only checkbox, then styles the system bars.
     */
    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(getString(R.string.back_up_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        urlText = findViewById(R.id.tv_web_dav_url);
        usernameText = findViewById(R.id.tv_web_dav_username);
        passwordText = findViewById(R.id.tv_web_dav_password);
        localPathText = findViewById(R.id.tv_web_dav_local);
        cloudPathText = findViewById(R.id.tv_web_dav_cloud);
        syncButton = findViewById(R.id.ll_web_dav_ok);

        findViewById(R.id.ll_web_dav_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog inputDialog = InputDialog.build(BackUpActivity.this);
                inputDialog.setTitle("请输入WebDAV网址");
                inputDialog.setMessage("如：https://dav.jianguoyun.com/dav/");
                inputDialog.setOkButton(BackUpActivity.this.getString(R.string.dialog_ok));
                inputDialog.setCancelButton(BackUpActivity.this.getString(R.string.dialog_cancel));
                // The extra button only fills the input with a fixed default address; nothing is
                // saved until OK is pressed.
                inputDialog.setOtherButton("默认坚果云");
                inputDialog.setOnOkButtonClickListener(new InputListener() {
                    @Override
                    public boolean onInput(BaseDialog dialog, View view, String str) {
                        // The URL is stored exactly as typed, even when empty; trailing slashes
                        // are handled later in the sync handler.
                        urlText.setText(str);
                        SettingsPrefs.setBackUpUrl(str);
                        return false;
                    }
                });
                inputDialog.setOnOtherButtonClickListener(new InputListener() {
                    @Override
                    public boolean onInput(BaseDialog dialog, View view, String str) {
                        inputDialog.setInputText("https://dav.jianguoyun.com/dav/");
                        return true;
                    }
                });
                // Prefills the dialog with the stored value each time it opens, so the user edits
                // the current setting rather than retyping it.
                inputDialog.setOnShowListener(new DialogShowListener() {
                    @Override
                    public void onShow(BaseDialog dialog) {
                        inputDialog.setInputText(SettingsPrefs.getBackUpUrl());
                    }
                });
                inputDialog.show();
            }
        });

        findViewById(R.id.ll_web_dav_username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog inputDialog = InputDialog.build(BackUpActivity.this);
                inputDialog.setTitle("请输入WebDAV账号");
                inputDialog.setMessage("");
                inputDialog.setOkButton(BackUpActivity.this.getString(R.string.dialog_ok));
                inputDialog.setCancelButton(BackUpActivity.this.getString(R.string.dialog_cancel));
                inputDialog.setOnOkButtonClickListener(new InputListener() {
                    @Override
                    public boolean onInput(BaseDialog dialog, View view, String str) {
                        usernameText.setText(str);
                        SettingsPrefs.setBackUpUsername(str);
                        return false;
                    }
                });
                inputDialog.setOnShowListener(new DialogShowListener() {
                    @Override
                    public void onShow(BaseDialog dialog) {
                        inputDialog.setInputText(SettingsPrefs.getBackUpUsername());
                    }
                });
                inputDialog.show();
            }
        });

        findViewById(R.id.ll_web_dav_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog has no show listener, so it always opens empty; the stored password
                // is never put back into an input field.
                InputDialog.show(BackUpActivity.this, "请输入WebDAV密码", "请注意是应用密码", getString(R.string.dialog_ok), getString(R.string.dialog_cancel))
                        .setOnOkButtonClickListener(new InputListener() {
                            @Override
                            public boolean onInput(BaseDialog dialog, View view, String s) {
                                // The view shows a fixed mask for a non-empty password and an
                                // empty string otherwise. The real value lives only in
                                // SettingsPrefs, which is why the sync handler reads it from
                                // there.
                                if (!TextUtils.isEmpty(s)) {
                                    passwordText.setText("******");
                                } else {
                                    passwordText.setText(s);
                                }
                                SettingsPrefs.setBackUpPassword(s);
                                return false;
                            }
                        });
            }
        });

        findViewById(R.id.ll_web_dav_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog inputDialog = InputDialog.build(BackUpActivity.this);
                inputDialog.setTitle("请输入本地备份目录");
                inputDialog.setMessage("请输入完整路径，如：/storage/emulated/0/Pictures/修图工匠/图片");
                inputDialog.setOkButton(BackUpActivity.this.getString(R.string.dialog_ok));
                inputDialog.setCancelButton(BackUpActivity.this.getString(R.string.dialog_cancel));
                inputDialog.setOtherButton("同步本地图片目录");
                inputDialog.setOnOkButtonClickListener(new InputListener() {
                    @Override
                    public boolean onInput(BaseDialog dialog, View view, String str) {
                        // Empty input is ignored, so the previously stored local path stays in
                        // place.
                        if (!TextUtils.isEmpty(str)) {
                            localPathText.setText(str);
                            SettingsPrefs.setBackUpLocal(str);
                        }
                        return false;
                    }
                });
                // The other button copies the app's image save folder from SavePathPrefs into the
                // field as a quick choice; it does not save it.
                inputDialog.setOnOtherButtonClickListener(new InputListener() {
                    @Override
                    public boolean onInput(BaseDialog dialog, View view, String str) {
                        inputDialog.setInputText(SavePathPrefs.getSaveImagePath());
                        return true;
                    }
                });
                inputDialog.setOnShowListener(new DialogShowListener() {
                    @Override
                    public void onShow(BaseDialog dialog) {
                        inputDialog.setInputText(SettingsPrefs.getBackUpLocal());
                    }
                });
                inputDialog.show();
            }
        });

        findViewById(R.id.ll_web_dav_cloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog inputDialog = InputDialog.build(BackUpActivity.this);
                inputDialog.setTitle("请输入云端备份目录");
                inputDialog.setMessage("如：/修图工匠，需要在云端先建立文件夹");
                inputDialog.setOkButton(BackUpActivity.this.getString(R.string.dialog_ok));
                inputDialog.setCancelButton(BackUpActivity.this.getString(R.string.dialog_cancel));
                inputDialog.setOnOkButtonClickListener(new InputListener() {
                    @Override
                    public boolean onInput(BaseDialog dialog, View view, String str) {
                        // As with the local path, empty input keeps the old cloud folder.
                        if (!TextUtils.isEmpty(str)) {
                            cloudPathText.setText(str);
                            SettingsPrefs.setBackUpCloud(str);
                        }
                        return false;
                    }
                });
                inputDialog.setOnShowListener(new DialogShowListener() {
                    @Override
                    public void onShow(BaseDialog dialog) {
                        inputDialog.setInputText(SettingsPrefs.getBackUpCloud());
                    }
                });
                inputDialog.show();
            }
        });

        urlText.setText(SettingsPrefs.getBackUpUrl());
        usernameText.setText(SettingsPrefs.getBackUpUsername());
        // Initial fill uses the same masking rule as the password dialog.
        if (TextUtils.isEmpty(SettingsPrefs.getBackUpPassword())) {
            passwordText.setText(SettingsPrefs.getBackUpPassword());
        } else {
            passwordText.setText("******");
        }
        localPathText.setText(SettingsPrefs.getBackUpLocal());
        cloudPathText.setText(SettingsPrefs.getBackUpCloud());

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects the tap while a pass is already running.
                if (syncing) {
                    ToastUtil.showToast(MApplication.getInstance(), "正在同步云文件，无需重复操作");
                    return;
                }
                // When the Wi-Fi-only option is on, sync is refused unless NetUtil reports a Wi-Fi
                // connection.
                if (SettingsPrefs.isBackUpWifi()) {
                    if (!NetUtil.isWifiConnection(BackUpActivity.this)) {
                        ToastUtil.showToast(MApplication.getInstance(), "当前网络环境不允许此操作");
                        return;
                    }
                }
                String baseLocal = localPathText.getText().toString();
                String baseUrl = urlText.getText().toString();
                // One trailing slash is removed from the URL, and the cloud path gets a leading
                // slash and loses one trailing slash. For example, URL "base/dav/" and cloud
                // "pics/" become "base/dav" and "/pics", so baseCloud is "base/dav/pics". An empty
                // cloud path leaves baseCloud equal to the URL.
                if (!TextUtils.isEmpty(baseUrl)) {
                    if (baseUrl.endsWith("/")) {
                        baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                    }
                }
                String cloudPath = cloudPathText.getText().toString();
                if (!TextUtils.isEmpty(cloudPath)) {
                    if (!cloudPath.startsWith("/")) {
                        cloudPath = "/" + cloudPath;
                    }
                }
                String baseCloud = baseUrl + (TextUtils.isEmpty(cloudPath) || !cloudPath.endsWith("/") ? cloudPath : cloudPath.substring(0, cloudPath.length() - 1));

                String username = usernameText.getText().toString();
                // Taken from SettingsPrefs because passwordText only holds the mask.
                String password = SettingsPrefs.getBackUpPassword();
                // The local path, URL, username and password must be non-empty. The cloud path may
                // be empty, in which case files go directly under the WebDAV URL.
                if (TextUtils.isEmpty(baseLocal) || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    syncing = false;
                    EventBus.getDefault().post(new ShowToastEvent("WebDAV连接失败，参数填写不完整"));
                    return;
                }

                // The network work runs on the shared IO executor, so the click returns at once
                // and results arrive only as toast events.
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
                        // Read, write and connect timeouts are each 5 * 60 * 1000 = 300000 ms,
                        // which is five minutes.
                        okHttpClientBuilder.readTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);
                        okHttpClientBuilder.writeTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);
                        okHttpClientBuilder.connectTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);
                        Storage mStorage = new WebDavStorage(okHttpClientBuilder.build());
                        // Credentials are set before any contains, mkdir or put call.
                        mStorage.setCredentials(username, password);
                        try {
                            // 上传本地目录下的文件及其一级子目录中的文件，云端已存在的跳过
                            File file = new File(baseLocal);
                            // A missing path or a plain file here ends the task without any toast,
                            // and syncing stays false.
                            if (file.exists() && file.isDirectory()) {
                                File[] fileArray = file.listFiles();
                                int i = 0;
                                for (File f : fileArray) {
                                    // The start toast and the syncing flag are set on the first
                                    // entry only, so an empty folder produces neither a start nor
                                    // a success message.
                                    if (i == 0) {
                                        syncing = true;
                                        EventBus.getDefault().post(new ShowToastEvent("WebDAV配置保存成功，开始同步云文件"));
                                    }
                                    // A subfolder is mirrored as a remote folder of the same name,
                                    // created when contains reports it absent. Only the plain
                                    // files directly inside it are uploaded; deeper folders are
                                    // skipped.
                                    if (f.isDirectory()) {
                                        if (!mStorage.contains(baseCloud + "/" + f.getName() + "/")) {
                                            mStorage.mkdir(baseCloud + "/" + f.getName() + "/");
                                        }
                                        File[] childFiles = f.listFiles();
                                        for (File childFile : childFiles) {
                                            if (!childFile.isDirectory()) {
                                                // A file is skipped when a remote entry with that
                                                // path already exists. Contents are not compared, so
                                                // a changed local file that keeps its name is not
                                                // sent again.
                                                if (!mStorage.contains(baseCloud + "/" + f.getName() + "/" + childFile.getName())) {
                                                    mStorage.put(baseCloud + "/" + f.getName() + "/" + childFile.getName(), readFileBytes(childFile));
                                                }
                                            }
                                        }
                                    } else {
                                        // Top-level files go into baseCloud itself, which is
                                        // created first if contains reports it missing; this check
                                        // repeats for every top-level file.
                                        if (!mStorage.contains(baseCloud + "/")) {
                                            mStorage.mkdir(baseCloud + "/");
                                        }
                                        if (!mStorage.contains(baseCloud + "/" + f.getName())) {
                                            // readFileBytes loads the whole file into memory
                                            // before put sends it.
                                            mStorage.put(baseCloud + "/" + f.getName(), readFileBytes(f));
                                        }
                                    }
                                    i++;
                                }
                                // Success is reported only when at least one entry was visited,
                                // which matches the start toast above.
                                if (i != 0) {
                                    syncing = false;
                                    EventBus.getDefault().post(new ShowToastEvent("云文件同步成功"));
                                }
                            }
                        } catch (Exception e) {
                            // Any failure in a network call or a file read aborts the rest of the
                            // pass, clears syncing and shows the exception message. Entries
                            // already uploaded stay on the server.
                            e.printStackTrace();
                            syncing = false;
                            EventBus.getDefault().post(new ShowToastEvent("WebDAV连接失败：" + e.getMessage()));
                        }
                    }
                });
            }
        });

        // The listener is attached before setChecked, so restoring the saved state also writes the
        // same value back through setBackUpWifi.
        wifiCheckBox = findViewById(R.id.cb_web_dav_wifi);
        wifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsPrefs.setBackUpWifi(isChecked);
            }
        });
        wifiCheckBox.setChecked(SettingsPrefs.isBackUpWifi());

        // Resets the base class's immersion bar helper, then applies light status-bar text, the
        // toolbar as title bar and the app background colour for the navigation bar.
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    /**
     * This screen takes nothing from its intent; all its state comes from SettingsPrefs inside
     * initView.
     */
    @Override
    protected void getData() {

    }

    /**
     * Reads a whole file into a byte array by copying 4 KB (1024 * 4 byte) chunks until read
     * returns -1. Errors from opening or reading propagate to the caller, while failures when
     * closing either stream are only printed. Memory use grows with file size, since the whole
     * file is buffered.
     */
    public byte[] readFileBytes(File file) throws Exception {
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        try {
            byte[] buf = new byte[1024 * 4];
            baos = new ByteArrayOutputStream();
            is = new FileInputStream(file);
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            return baos.toByteArray();
        } finally {
            // Each stream is closed in its own try block, so a failure closing one does not skip
            // closing the other.
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 右菜单设置回调函数
     *
     * @param menu 要设置的菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_back_up, menu);
        // Returning true tells the framework to display the inflated menu.
        return true;
    }

    /**
     * 设置右菜单监听函数
     *
     * @param item 右菜单监听事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is handed straight to the superclass.
        if (item == null) {
            return super.onOptionsItemSelected(item);
        }
        // Up navigation closes the screen, and the help action opens a fixed web page through
        // ACTION_VIEW; the superclass is called in both cases.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_back_up) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mp.weixin.qq.com/s/C2hC41_U06jD6CPgb0TQeg"));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

}
