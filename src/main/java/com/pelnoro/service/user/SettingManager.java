/*
 * Process-wide singleton that tracks the latest app version info and downloads the new APK. On
 * creation it restores version info saved in the private "setting" preferences and publishes it
 * through LiveData. checkNewVersion posts to the version-check endpoint and passes the parsed
 * NewVersionData to setNewVersionInfo. setNewVersionInfo publishes that data and saves it only
 * when it reports a new version. startDownloadNewVersion takes the URL, size and file name from
 * the stored info and reports status and progress through the shared DownloadListener.
 */
package com.pelnoro.service.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelnoro.appframework.util.AppUtil;
import com.pelnoro.appnetmodule.DownloadListener;
import com.pelnoro.appnetmodule.DownloadResponse;
import com.pelnoro.service.HealthyServiceApplication;
import com.pelnoro.service.http.HttpClient;
import com.pelnoro.service.http.response.CommonResponse;
import com.pelnoro.service.user.data.NewVersionData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingManager {
	private static final String KEY_NEW_VERSION_INFO = "newVerInfo";
	private static final String CHECK_NEW_VERSION_URL = "/common/checkVersion";
	/**
	 * volatile lets the double-checked lock in get publish a fully constructed instance to other
	 * threads.
	 */
	private static volatile SettingManager sSelf;
	private SharedPreferences settingSp;
	private MutableLiveData<NewVersionData> newVersionLiveData;
	private NewVersionData newVersionData;
	private DownloadListener downloadListener = new DownloadListener();

	public static SettingManager get() {
		if (sSelf == null) {
			synchronized (SettingManager.class) {
				if (sSelf == null) {
					sSelf = new SettingManager();
				}
			}
		}
		return sSelf;
	}

	/**
	 * Reads the application's preferences, so the application object must exist before the first
	 * get call.
	 */
	private SettingManager() {
		settingSp = HealthyServiceApplication.Companion.get().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		newVersionLiveData = new MutableLiveData<>();
		initData();
	}

	/**
	 * A saved string that is not valid JSON is printed and ignored, leaving no version data.
	 */
	private void initData() {
		String newVerInfoStr = settingSp.getString(KEY_NEW_VERSION_INFO, null);
		if (newVerInfoStr != null) {
			try {
				newVersionData = new NewVersionData(new JSONObject(newVerInfoStr));
				// LiveData.setValue rejects other threads, so when saved info exists the first get
				// call must run on the main thread.
				newVersionLiveData.setValue(newVersionData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public LiveData<NewVersionData> getNewVersionLiveData() {
		return newVersionLiveData;
	}

	public boolean hasNewVersion() {
		return newVersionData != null && newVersionData.hasNewVersion();
	}

	public void checkNewVersion() {
		// The default handler clears the LiveData on any error, and a successful reply goes
		// through setNewVersionInfo.
		checkNewVersion(new CommonResponse<NewVersionData>() {
			@Override
			public void errorResponse(int errno, String error) {
				newVersionLiveData.postValue(null);
			}

			@Override
			public void dataResponse(int responseCode, NewVersionData newVersionData) {
				setNewVersionInfo(newVersionData);
			}
		});
	}

	public void checkNewVersion(CommonResponse<NewVersionData> response) {
		HttpClient client = new HttpClient(CHECK_NEW_VERSION_URL, false);
		client.post(response);
	}

	/**
	 * When info is already held, the new data and its version must be non-null. A reply with the
	 * same version string is dropped, so observers are not notified twice for one version.
	 */
	public void setNewVersionInfo(NewVersionData newVersionData) {
		if (this.newVersionData != null) {
			if (newVersionData.version.equals(this.newVersionData.version)) {
				//版本号相同,不更新
				return;
			}
		}
		this.newVersionData = newVersionData;
		// setValue works only on the main thread, so callbacks on other threads use postValue.
		if (AppUtil.isMainThread()) {
			newVersionLiveData.setValue(newVersionData);
		} else {
			newVersionLiveData.postValue(newVersionData);
		}
		// Only info that reports a new version is saved. Other info updates memory and observers
		// but leaves any earlier saved entry in place.
		if (newVersionData.hasNewVersion()) {
			SharedPreferences.Editor editor = settingSp.edit();
			editor.putString(KEY_NEW_VERSION_INFO, newVersionData.getJsonObject().toString());
			// commit writes the preferences synchronously on the calling thread.
			editor.commit();
		}
	}

	/**
	 * Needs version info to be present. Does nothing when the URL is empty, does not start with
	 * "http" after trimming, or a download is already running.
	 */
	public void startDownloadNewVersion() {
		if (TextUtils.isEmpty(newVersionData.downloadUrl)) {
			return;
		}
		if (!newVersionData.downloadUrl.trim().startsWith("http")) {
			return;
		}
		// The check and the start happen under one lock, so two concurrent calls cannot both begin
		// a download.
		synchronized (this) {
			if (downloadListener.isDownload()) {
				return;
			}
			downloadListener.start();
		}
		File downloadFile = getDownloadApkFile();
		// An APK already saved under this version's name is reported as complete without
		// downloading again. For example, version 2.1 maps to PelnoRoService/2.1.apk on external
		// storage.
		if (downloadFile.exists()) {
			downloadListener.complete(downloadFile.getPath());
		} else {
			HttpClient client = new HttpClient(newVersionData.downloadUrl, false,
					true);
			DownloadResponse response = new DownloadResponse(downloadFile,
					newVersionData.appSize, downloadListener);
			client.download(response);
		}
	}

	private File getDownloadApkFile() {
		String path = Environment.getExternalStorageDirectory().
				getPath();
		path = path + "/PelnoRoService";
		return new File(path, newVersionData.version + ".apk");
	}

	private File getDownloadTmpFile() {
		String path = Environment.getExternalStorageDirectory().
				getPath();
		path = path + "/PelnoRoService";
		return new File(path, newVersionData.version + ".apk.tmp");
	}

	public LiveData<Integer> getNewVerDownloadStatus() {
		return downloadListener.getDownloadStatus();
	}

	public LiveData<Integer> getNewVerDownloadProgress() {
		return downloadListener.getProgressLiveData();
	}

	public void setDownloadBackground(boolean isDownloadBackground) {
		downloadListener.downloadBackground(isDownloadBackground);
	}

	public LiveData<Boolean> getPopUpdateAfterDownFinishLiveData() {
		return downloadListener.getPopUpdateAfterDownFinishLiveData();
	}

	/**
	 * Path of the APK for the current version info, whether or not it has been downloaded yet.
	 */
	public String getNewVerApk() {
		return getDownloadApkFile().getAbsolutePath();
	}
}
