/*
 * Keeps a downloadable web bundle in one of two cache directories, A and B, and switches between
 * them on each update. The constructor loads a saved record from SPUtils and wires HttpManager
 * results to fileCallback. hotFixdata copies the bundled www assets into A once, then asks the
 * server for its version. The version reply goes to downHotFixData, which may request the bundle.
 * The bundle reply is written, unzipped and recorded on a worker thread, so the next update
 * targets the other directory. Callers must start with hotFixdata, since the later steps run from
 * the HTTP callbacks.
 */
package com.dorvetec.ohbike.util;

import android.app.Activity;
import android.content.Context;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.httppro.HttpManager;
import com.dorvetec.ohbike.httppro.callback.IHttpFileResponder;
import com.dorvetec.ohbike.httppro.staticinfo.HttpRequestKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HotFixUtil {

    private Context mContext;
    private String version;
    private String cacheDirA = "";
    private String cacheDirB = "";
    /**
     * serverVersion and hotFixUrl are set by downHotFixData and read by unZipAndSava; downloadPath
     * comes from the saved record and is the directory that receives the next bundle.
     */
    private String serverVersion, hotFixUrl, downloadPath;
    private boolean isBaseH5FileCopyComplete;
    /**
     * The success flags are written by the worker thread and the HTTP callbacks; the two isFirst
     * flags allow one retry each for the life of this instance.
     */
    private boolean isDownLoadSuccess = false;
    private boolean isUnZipSucess = false;
    private HttpManager httpManager;
    private boolean isFirstUnZip = true;
    private boolean isFirstDownLoad = true;

    public HotFixUtil(Context context) {
        cacheDirA = "/data/data/" + context.getPackageName() + "/cache/A/";
        cacheDirB = "/data/data/" + context.getPackageName() + "/cache/B/";
        mContext = context;
        // The saved record is "version;downloadDir;liveDir;indexUrl". By default it is version 1,
        // downloading into B, with A live and the index page taken from the bundled assets.
        String info = (String) SPUtils.get(context, "HotFix", "1;" + cacheDirB + ";" + cacheDirA + ";file:///android_asset/www/index.html");
        String hotFixFields[] = info.split(";");
        version = hotFixFields[0];
        downloadPath = hotFixFields[1];
        DeviceData deviceData = GameData.deviceData;
        httpManager = new HttpManager(new IHttpFileResponder() {
            @Override
            public void callback(int requestCode, File file, Context mContext) {
                fileCallback(requestCode, file);
            }

            @Override
            public void loadError(int statusCode, String errorMsg) {
                isDownLoadSuccess = false;
            }
        }, GameData.userData.userToken, deviceData.deviceKey, deviceData.appVersionName, deviceData.deviceModel);
    }

    public void hotFixdata() {
        // The flag is saved before the copy starts, so a later call skips the copy even if this
        // one did not finish.
        isBaseH5FileCopyComplete = (boolean) SPUtils.get(mContext, "isBaseH5FileCopyComplete", false);
        if (!isBaseH5FileCopyComplete) {
            SPUtils.put(mContext, "isBaseH5FileCopyComplete", true);
            FileUtil.copyAssetsDir2Phone(mContext, "www", cacheDirA+"assets");
        }
        isBaseH5FileCopyComplete = (boolean) SPUtils.get(mContext, "isBaseH5FileCopyComplete", false);
        if (isBaseH5FileCopyComplete) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    httpManager.getHotFixVersion(mContext);
                }
            });

        }
    }

    private void unZip(String downloadPath) {

        try {
            // Set first so it stays true unless unZipFile throws.
            isUnZipSucess = true;
            GzipFileUtils.unZipFile(downloadPath + "assets.zip", downloadPath);
        } catch (IOException e) {
            isUnZipSucess = false;
            e.printStackTrace();
        }
    }

    public void downHotFixData(String info) {

        String[] versionAndUrl = info.split(":", 2);
        serverVersion = versionAndUrl[0];
        hotFixUrl = versionAndUrl[1];
        if (serverVersion == null)
            return;
        // Both versions must be integer strings or parseInt throws; for example, local 1 and
        // server 2 start a download, while equal or lower does nothing.
        int localversion = Integer.parseInt(version);
        int server_version = Integer.parseInt(serverVersion);
        if (localversion < server_version) {
            String savedInfo = (String) SPUtils.get(mContext, "HotFix", "1;" + cacheDirB + ";" + cacheDirA + ";file:///android_asset/www/index.html");
            String[] hotFixFields = savedInfo.split(";");
            String oldPath = hotFixFields[2];
            String newPath = hotFixFields[1];
            // Copies the live directory (field 2) into the download directory (field 1); the
            // bundle is requested only when the copy returns 0.
            int result = FileUtil.copy(oldPath, newPath);
            if (result == 0)
                httpManager.getHotFixData(mContext, hotFixUrl);

        }
    }

    public void fileCallback(int requestCode, File file) {
        switch (requestCode) {
            case HttpRequestKey.GET_HOTFIX_VERSION:
                String info = FileUtil.getVersion(file);
                downHotFixData(info);
                break;
            case HttpRequestKey.GET_HOTFIX_DATA:
                // The worker thread must write assets.zip before unZipAndSava reads it, so both
                // calls stay in this order.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveHotFixData(file);
                        unZipAndSava();
                    }
                }).start();


                break;
            default:
                break;
        }
    }

    private void unZipAndSava() {
        if (serverVersion == null)
            return;
        // Without a saved download the unzip is skipped, and the bundle is requested once more if
        // a URL is known.
        if (isDownLoadSuccess) {
            unZip(downloadPath);
        } else {
            if (hotFixUrl != null && isFirstDownLoad) {
                isFirstDownLoad = false;
                httpManager.getHotFixData(mContext, hotFixUrl);
            }
        }
        if (isUnZipSucess) {
            if (downloadPath.equals(cacheDirA)) {
                SPUtils.put(mContext, "HotFix", serverVersion + ";" + cacheDirB + ";" + cacheDirA + ";" + "file://" + downloadPath + "assets/www/index.html");
            } else {
                SPUtils.put(mContext, "HotFix", serverVersion + ";" + cacheDirA + ";" + cacheDirB + ";" + "file://" + downloadPath + "assets/www/index.html");
            }
            GzipFileUtils.delZipFile(downloadPath);
        } else {
            // A failed unzip gets one more pass; once the download retry is used up, that pass
            // changes nothing.
            if (isFirstUnZip) {
                isFirstUnZip = false;
                unZipAndSava();
            }
        }
    }

    private void saveHotFixData(File file) {
        // version.txt holds the server version next to the archive.
        FileUtil.writeTxtToFile("" + serverVersion, downloadPath, "version.txt");
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            isDownLoadSuccess = true;
            fos = new FileOutputStream(downloadPath + "assets.zip");
            fis = new FileInputStream(file);
            // The whole response file is read into one buffer sized by its length.
            byte[] buff = new byte[(int) file.length()];
            fis.read(buff);
            fos.write(buff);
            fos.flush();
        } catch (Exception error) {
            isDownLoadSuccess = false;
            error.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
