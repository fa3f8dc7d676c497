/*
 * Shows an app update prompt whose contents and buttons follow three SettingManager LiveData
 * streams: version info, download progress and download status. The status observer stores the
 * latest status in currStatus and switches the layout between the prompt, progress and install
 * states. The positive button acts on that stored status: it starts or resumes the download, sends
 * it to the background, or launches the installer for the downloaded APK. The negative button
 * either ignores the update or, for a forced update, exits the app; the dialog cannot be cancelled
 * any other way.
 */
package com.pelnoro.service.user.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;

import com.pelnoro.appframework.LayoutInject;
import com.pelnoro.appframework.OnClick;
import com.pelnoro.appframework.ViewInject;
import com.pelnoro.appframework.util.PermissionUtil;
import com.pelnoro.appnetmodule.DownloadListener;
import com.pelnoro.service.HealthyServiceApplication;
import com.pelnoro.service.R;
import com.pelnoro.service.base.BaseDialog;
import com.pelnoro.service.user.SettingManager;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.user.data.NewVersionData;
import com.pelnoro.service.widget.CustomFragmentDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

@LayoutInject(R.layout.dialog_new_version)
public class NewVersionDialog extends BaseDialog {

    @ViewInject(R.id.tv_new_ver_title)
    TextView tvNewVerTitle;
    @ViewInject(R.id.tv_new_ver_content)
    TextView tvNewVerContent;
    @ViewInject(R.id.progress_download)
    ProgressBar progressBar;
    @ViewInject(R.id.tv_progress_percent)
    TextView tvProgressPercent;

    @ViewInject(R.id.positive)
    Button btnPositive;
    @ViewInject(R.id.negtive)
    Button btnNegtive;
    @ViewInject(R.id.tv_download_size)
    TextView tvDownloadSize;

    /**
     * Latest download status from SettingManager. It stays 0 until the first status arrives, and
     * onPositiveClick reads it to choose the action.
     */
    int currStatus;

    /**
     * Set by the version observer and read by the status cases, the size text and the negative
     * button.
     */
    private NewVersionData versionData;

    @Override
    protected void initViews() {
        // Lets a long release note scroll inside its text view instead of growing the dialog.
        tvNewVerContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Back presses and outside touches do not close the dialog, so only the button handlers
        // end it.
        setCancelable(false);
    }

    @Override
    protected void initViewObservers() {
        SettingManager.get().getNewVersionLiveData().observe(this, new Observer<NewVersionData>() {
            @Override
            public void onChanged(NewVersionData newVersionData) {
                // Null values are skipped, which keeps the previous text and versionData.
                if (newVersionData != null) {
                    tvNewVerTitle.setText("发现新版本 " + newVersionData.version);
                    tvNewVerContent.setText(newVersionData.description);
                    versionData = newVersionData;
                    if (versionData.isForceUpdate()) {
                        // INVISIBLE keeps the button's space in the layout, while the not-started
                        // case below uses GONE for a forced update, which removes that space.
                        btnNegtive.setVisibility(View.INVISIBLE);
                    } else {
                        btnNegtive.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        SettingManager.get().getNewVerDownloadProgress().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer progress) {
                if (progress != null) {
                    // Progress is read as a whole percent out of 100. It is shown on the bar and
                    // as text, and getDownloadSizeText converts it to megabytes.
                    progressBar.setProgress(progress);
                    tvProgressPercent.setText(progress + "%");
                    tvDownloadSize.setText(getDownloadSizeText(progress));
                }
            }
        });
        SettingManager.get().getNewVerDownloadStatus().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                if (status != null) {
                    currStatus = status;
                    // Each case sets the visibility of all six views it toggles, so the layout
                    // after a status change does not depend on the previous status. Values other
                    // than the four constants leave the views unchanged.
                    switch (currStatus) {
                        case DownloadListener.STATUS_DOWNLOADING:
                            // While downloading, the positive button is gone and the negative one
                            // invisible, so only the progress views show.
                            tvNewVerTitle.setText("正在下载更新，请耐心等待");
                            tvNewVerContent.setVisibility(View.GONE);
                            btnNegtive.setVisibility(View.INVISIBLE);
                            btnPositive.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            tvProgressPercent.setVisibility(View.VISIBLE);
                            tvDownloadSize.setVisibility(View.VISIBLE);
                            break;
                        // Paused download: the positive button reads 继续下载 and the negative one
                        // stays invisible, so the only visible button resumes the download.
                        case DownloadListener.STATUS_NOT_FINISHED:
                            tvNewVerTitle.setText(versionData.version + "下载未完成");
                            tvNewVerContent.setText(versionData.description);
                            tvNewVerContent.setVisibility(View.VISIBLE);
                            btnPositive.setText("继续下载");
                            btnPositive.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            tvProgressPercent.setVisibility(View.GONE);
                            tvDownloadSize.setVisibility(View.GONE);
                            btnNegtive.setVisibility(View.INVISIBLE);
                            break;
                        case DownloadListener.STATUS_COMPLETE:
                            tvNewVerTitle.setText("是否安装新版本" + versionData.version);
                            tvNewVerContent.setText(versionData.description);
                            tvNewVerContent.setVisibility(View.VISIBLE);
                            btnPositive.setText("立即安装");
                            btnPositive.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            tvProgressPercent.setVisibility(View.GONE);
                            tvDownloadSize.setVisibility(View.GONE);
                            btnNegtive.setVisibility(View.INVISIBLE);
                            break;
                        case DownloadListener.STATUS_NOT_STARTED:
                            tvNewVerTitle.setText("发现新版本 " + versionData.version);
                            tvNewVerContent.setText(versionData.description);
                            tvNewVerContent.setVisibility(View.VISIBLE);
                            btnPositive.setVisibility(View.VISIBLE);
                            btnPositive.setText("立即升级");
                            progressBar.setVisibility(View.GONE);
                            tvProgressPercent.setVisibility(View.GONE);
                            tvDownloadSize.setVisibility(View.GONE);
                            // Among the status cases, only this one can show the negative button,
                            // and only when the update is not forced.
                            if (versionData.isForceUpdate()) {
                                btnNegtive.setVisibility(View.GONE);
                            } else {
                                btnNegtive.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            }
        });
    }

    private String getDownloadSizeText(int progress) {
        // appSize is parsed as a byte count and cut to whole megabytes. For example, 52428800
        // gives 50, and progress 30 gives 50 * 0.30 = 15, shown as 15M/50M. A non-numeric appSize
        // throws NumberFormatException.
        long totalSize = Long.parseLong(versionData.appSize) / 1024 / 1024;
        // Pattern 0 rounds the downloaded amount half-even to a whole number.
        DecimalFormat df = new DecimalFormat("0");
        return df.format(totalSize * ((float) progress / 100)) + "M/" + totalSize + "M";
    }

    private int randomPercent() {
        Random random = new Random();
        int num = random.nextInt();
        return num % 40 + 40;
    }

    @OnClick(R.id.negtive)
    void onNegtiveClick() {
        // A forced update cannot be skipped, so declining exits the app. Otherwise the update is
        // marked ignored in UserDataManager before the dialog closes.
        if (versionData.isForceUpdate()) {
            HealthyServiceApplication.Companion.get().exitAPP();
        } else {
            UserDataManager.get().ignoreUpdate();
            dismiss();
        }
    }

    /**
     * 1、初始 开始下载 “立即升级”
     * 2、暂停中 继续下载 “继续下载”
     * 3、下载中 后台更新 “请耐心等待”
     * 4、下载完成 立即安装 “立即安装”
     */
    @OnClick(R.id.positive)
    void onPositiveClick() {
        // Acts on the last observed status, not on the button's label.
        switch (currStatus) {
            case DownloadListener.STATUS_DOWNLOADING:
                // Marks the download to go on in the background and closes the dialog; the
                // download itself is not started or stopped here.
                SettingManager.get().setDownloadBackground(true);
                dismiss();
                break;
            case DownloadListener.STATUS_NOT_STARTED:
                // The download starts only if storage permission is already held. Otherwise an
                // explanation dialog appears and this branch starts nothing, so the user presses
                // the button again after granting.
                if(PermissionUtil.verifyStoragePermissions(getActivity())) {
                    SettingManager.get().startDownloadNewVersion();
                }else {
                    CustomFragmentDialog customDialog=new CustomFragmentDialog();
                    customDialog.setTitle("您未授权示例助手使用您的存储卡，新版本无法正常下载。")
                            .setPositive("授权")
                            .setNegtive("残忍拒绝")
                            .setOnBtnClickListener(new CustomFragmentDialog.OnBtnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    //申请写SD卡权限
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                                    customDialog.dismiss();
                                }
                                @Override
                                public void onNegtiveClick() {
                                    customDialog.dismiss();
                                }
                            });
                    customDialog.show(getChildFragmentManager(),"notify");
                }
                break;
            case DownloadListener.STATUS_NOT_FINISHED:
                // Resuming calls the same start method as a first download.
                SettingManager.get().startDownloadNewVersion();
                break;
            case DownloadListener.STATUS_COMPLETE:
                openApkFile(SettingManager.get().getNewVerApk());
                break;
        }

    }

    @Override
    protected float getWidthDimen() {
        return 270;
    }

    public void openApkFile(String path) {
        try {
            // One VIEW intent carries the APK with the package-archive MIME type; only its URI and
            // flags differ by API level.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            Context context = getContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 a file URI cannot be shared with another app, so a FileProvider
                // content URI is used and read access is granted. The authority must match a
                // provider declared for this package. setFlags replaces any earlier flags, so this
                // path carries only the read grant.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String packageName = context.getPackageName();
                Uri contentUri = FileProvider.getUriForFile(context,
                        "com.pelnoro.service" + ".fileprovider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26, installing needs the unknown-sources permission. Without it,
                    // the user is sent to that settings screen and the method returns, so the
                    // install has to be started again afterwards.
                    boolean hasInstallPermission = context.getPackageManager()
                            .canRequestPackageInstalls();
                    if (!hasInstallPermission) {
                        //请求安装未知应用来源的权限
                        Uri packageURI = Uri.parse("package:" + packageName);
                        Intent intentUnknown = new Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                packageURI);
                        startActivity(intentUnknown);
                        return;
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                // Before API 24 a plain file URI is used, and NEW_TASK is the only flag set.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // The installer starts only if some activity resolves the intent, which avoids
            // ActivityNotFoundException; with no match nothing happens.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent,
                    0);
            if (resInfoList.size() > 0) {
                context.startActivity(intent);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
