/*
 * Keeps local copies of downloadable web apps in step with a server list. checkDrugAppList fetches
 * the list and compares each entry's versionName with the version stored in DrugAppSpUtil. For
 * each mismatch it removes the old folder and downloads a zip into filesDir. The shared
 * downloadListener unzips each finished file, stores the new version and deletes the zip.
 * webServiceOn becomes true again once every stored version matches the list.
 */
package com.pelnoro.service.webService

import androidx.lifecycle.MutableLiveData

import com.pelnoro.appnetmodule.DownloadListener
import com.pelnoro.appnetmodule.DownloadResponse
import com.pelnoro.healthy.webService.WebService
import com.pelnoro.service.HealthyServiceApplication
import com.pelnoro.service.http.HttpClient
import com.pelnoro.service.http.response.CommonResponse
import com.pelnoro.service.webService.data.DrugAppData
import com.pelnoro.service.webService.data.RespondDrugAppListData
import com.pelnoro.service.webService.util.DrugAppSpUtil
import com.pelnoro.service.webService.util.ZipUtils

import java.io.File

class DrugAppManager{
    companion object {
        /**
         * A single shared instance, created on first access under a lock.
         */
        val instance: DrugAppManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DrugAppManager()
        }
    }

    var position: Int =0

    var webServices: MutableList<WebService> = mutableListOf()

    var drugAppList: MutableLiveData<List<DrugAppData>> = MutableLiveData()

    //可用性
    var webServiceOn: MutableLiveData<Boolean> = MutableLiveData()

    //请求是否成功
    var httpRespond: MutableLiveData<Boolean> = MutableLiveData()

    // The list the downloads install: drugAppList.value is only set once the main thread runs.
    @Volatile
    private var apps: List<DrugAppData> = emptyList()

    fun checkDrugAppList(){
        // Availability starts as true. The callbacks below set it to false while a request fails
        // or downloads are pending.
        webServiceOn.postValue(true)
        HttpClient("https://service.example/commonNoLogin/appletYL", false)
            .post(object : CommonResponse<RespondDrugAppListData>() {
                override fun errorResponse(code: Int, errorMsg: String) {
                    httpRespond.postValue(false)
                    webServiceOn.postValue(false)
                }
                override fun dataResponse(code: Int, data: RespondDrugAppListData?) {
                    httpRespond.postValue(true)
                    // apps is assigned before any download starts, so the listener compares
                    // against this list.
                    apps = data!!.list
                    drugAppList.postValue(data.list)
                    var allMatch =true

                    for (index in 0..data.list.size-1) {
                        // The default "0.0.0" marks an app with no stored version; for such an app
                        // nothing is deleted before the download.
                        var vn=DrugAppSpUtil.getParam(HealthyServiceApplication.get(),data.list[index].appId,"0.0.0")

                        // Example: stored 1.0.0 against server 1.0.1 deletes filesDir/appId,
                        // downloads appId.zip and marks the service unavailable.
                        if ( vn!= data.list[index].versionName ){
                            if(vn !="0.0.0") {
                                deleteDir(HealthyServiceApplication.get()?.filesDir.toString() + "/" + data.list[index].appId)
                            }
                            downloadDrugApp(data.list[index].appId,data.list[index].downloadUrl, data.list[index].appSize)
                            webServiceOn.postValue(false)
                            allMatch =false
                        }
                    }
                    // True only if no entry needed a download.
                    if ( allMatch ){
                        webServiceOn.postValue(true)
                    }
                }
            })
    }

    /**
     * One listener serves every download. It finds the app by the name ZipUtils.getFileName
     * derives from the zip path.
     */
    private val downloadListener = object : DownloadListener() {
        override fun loading(progress: Int) {
            super.loading(progress)
        }

        override fun complete(path: String) {
            super.complete(path)
            // The zip is extracted into filesDir under that derived name. The version is stored
            // only when the name equals an appId in apps.
            if ( ZipUtils.UnZipFolder(path,  "${HealthyServiceApplication.get()?.filesDir}/${ZipUtils.getFileName(path)}")){
                for (index in 0..apps.size-1) {
                    if(ZipUtils.getFileName(path)==apps[index].appId){
                        DrugAppSpUtil.setParam(HealthyServiceApplication.get(),ZipUtils.getFileName(path),apps[index].versionName)
                    }
                }
                // The zip is removed only after a successful unzip, so a failed extraction leaves
                // it in place.
                deleteLocalZipFile(ZipUtils.getFileName(path))
            }

            // Every app is rechecked after each completion. With two pending downloads, the first
            // completion still leaves one mismatch, so availability turns true only after the last
            // one.
            var allMatch =true
            for (index in 0..apps.size-1) {
                var vn=DrugAppSpUtil.getParam(HealthyServiceApplication.get(),apps[index].appId,"0.0.0")

                if (vn!= apps[index].versionName) {
                    allMatch = false
                }
            }
            if ( allMatch ){
                webServiceOn.postValue(true)
            }
        }
        // Both failure callbacks mark the service unavailable; nothing here retries the download.
        override fun fail(code: Int, message: String) {
            super.fail(code, message)
            webServiceOn.postValue(false)
        }

        override fun loadfail(message: String) {
            super.loadfail(message)
            webServiceOn.postValue(false)
        }
    }

    /**
     * The zip is saved as filesDir/appId.zip, and the size string is passed through to
     * DownloadResponse.
     */
    private fun downloadDrugApp(appId: String,url :String,size: String){
        val httpClient =HttpClient(url,false,true)
        httpClient.download(DownloadResponse(File(HealthyServiceApplication.get()?.filesDir,appId+".zip"),size,downloadListener))
    }

    /**
     * Returns true whether or not the file existed or was deleted.
     */
    private fun deleteLocalZipFile(appId: String): Boolean {
        val zipFile = File(HealthyServiceApplication.get()?.filesDir, appId + ".zip")
        if (zipFile.exists()) {
            if (zipFile.isFile) {
                zipFile.delete()
            }
            zipFile.delete()// 删除已下载文件
        }
        return true
    }

    fun deleteDir(pPath: String) {
        val dir = File(pPath)
        deleteDirWithFile(dir)
    }

    /**
     * A null, missing or non-directory argument is a no-op. Otherwise files are deleted and
     * subfolders are handled recursively.
     */
    fun deleteDirWithFile(dir: File?) {
        if (dir == null || !dir.exists() || !dir.isDirectory)
            return
        for (file in dir.listFiles()) {
            if (file.isFile)
                file.delete() // 删除所有文件
            else if (file.isDirectory)
                deleteDirWithFile(file) // 递规的方式删除文件夹
        }
        // File.delete removes only an empty directory, so the children must be deleted first.
        dir.delete()// 删除目录本身
    }
}
