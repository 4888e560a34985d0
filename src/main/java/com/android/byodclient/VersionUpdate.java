/*
 * Checks a server text file for a newer release, asks the user, downloads the package and passes
 * it to the system installer after a signature check. checkVersion fetches on a worker thread and
 * posts the outcome to myHandler. The handler saves a NewVersionFlag preference and builds the
 * update or already-newest dialog on the thread that created this object; that thread needs a
 * Looper, because both Handler fields are created there. Choosing update calls downLoadApk, whose
 * worker streams the file to external storage, can be stopped from the progress dialog's button,
 * and then posts installApp. Every dialog, preference and intent goes through
 * GlobalApp.current_context, which the show methods cast to Activity.
 */
package com.android.byodclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.byodclient.util.ApplicationStateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import lanrira.android.afreerdp.application.GlobalApp;

public class VersionUpdate {
    /*升级目录：根据实际需求自行设定*/
    public static String serverUri = "http://update.vendor.example/vpn/COfficeUpdate/COfficeVersion.txt";

    /*本地软件版本，仅供模拟用，非真实版本*/
    private String localVersion = "2.0.0";

    /*服务器软件版本*/
    private String serverVersion = "1.0.0";
    /**
     * Set by getServerVersion to the value after "androidPhoneFile:", which is used as the
     * download URL. While it is null, checkVersion posts nothing.
     */
    String downLoadFile;

    public ProgressDialog pBar;

    private final static int SHOW_DIALOG_UPDATE = 0;
    private final static int SHOW_DIALOG_NEWEST = 1;
    private final static int SET_MESSAGE_PROGRESS_DIALOG = 2;

    /**
     * Bound to the Looper of the constructing thread. The download worker posts installApp through
     * it, so the install starts on that thread.
     */
    private Handler handler = new Handler();
    private String saveName = "COffice.apk";
    private String versionIntroduction = null;

    /**
     * When false, the result is still stored in the NewVersionFlag preference, but no dialog is
     * built.
     */
    private boolean isDialogToShow = true;
    private boolean isCheckBoxShow = true;
    /**仅在关于界面才显示最新版本说明信息*/
    private boolean isFromAbout = false;
    /**
     * Written by the progress dialog's button and read by the download worker before each read, so
     * a cancel stops the loop after at most one more 1024-byte chunk.
     */
    private boolean isCancledByUser = false;

    AlertDialog updateDialog = null;
    AlertDialog newestDialog = null;
    AlertDialog progressDialog = null;
    ProgressDialog downLoadProgress = null;

    /**
     * handleMessage runs on the constructing thread. The messages come from checkVersion's worker,
     * but the dialogs are created and shown here. The already-newest dialog appears only when the
     * check started from the about screen.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG_UPDATE:
                    saveNewVersionFlag(true);
                    if (isDialogToShow) {
                        createUpdateDialog();
                        showUpdateDialog();
                    }
                    break;
                case SHOW_DIALOG_NEWEST:
                    saveNewVersionFlag(false);
                    if (isDialogToShow && isFromAbout) {
                        createNewestDialog();
                        showNewestDialog();
                    }
                    break;
                case SET_MESSAGE_PROGRESS_DIALOG:
                    String message = (String)msg.obj;
                    // The worker may have finished and dropped the dialog before this arrives.
                    if (downLoadProgress != null) {
                        downLoadProgress.setMessage(message);
                    }
                default:
                    break;
            }
        }
    };

    public void checkVersion() {

        // Network work runs off the calling thread, and results reach the UI only through
        // myHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getServerVersion();
                // Both fields keep their earlier values when getServerVersion throws. On a first
                // call a failed fetch leaves downLoadFile null, so nothing is posted; on later
                // calls the earlier results are used again.
                if (serverVersion != null && downLoadFile != null) {
                    getCurrentVersion();
                    // Only a strictly higher server version offers an update. With a local
                    // "2.1.0", a server "2.1" compares equal, so SHOW_DIALOG_NEWEST is posted.
                    if (checkUpdate()) {
                        myHandler.sendEmptyMessage(SHOW_DIALOG_UPDATE);
                    } else {
                        myHandler.sendEmptyMessage(SHOW_DIALOG_NEWEST);
                    }
                }
            }
        }).start();
    }

    private void saveNewVersionFlag(boolean flag) {
        // commit writes synchronously on the handler's thread. The flag records whether the latest
        // completed check found a newer server version.
        SharedPreferences settings = GlobalApp.current_context.getSharedPreferences("Android.ByodClient", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("NewVersionFlag", flag);
        editor.commit();
    }

    /**
     * 获取服务器软件的最新版本
     */
    public void getServerVersion() {
        try {
            URL versionUrl = new URL(serverUri);
            java.net.URLConnection httpClient = versionUrl.openConnection();
            httpClient.connect();
            InputStream in = httpClient.getInputStream();
            BufferedReader data = new BufferedReader(new InputStreamReader(in));
            StringBuffer sbResult = null;
            String strLine = null;
            // Lines are joined without separators. An empty body leaves sbResult null and sets
            // both fields to null.
            while ((strLine = data.readLine()) != null) {
                if (sbResult == null) {
                    sbResult = new StringBuffer();
                }
                sbResult.append(strLine);
            }
            if (in != null && sbResult != null) {
                in.close();
                String result = sbResult.toString();
                serverVersion=getKeywordValue(result, "androidPhone:", ";");
                // Each value is cut from the same joined text. As long as every entry ends with
                // ";", the two entries may appear in either order.
                downLoadFile=getKeywordValue(result, "androidPhoneFile:", ";");
                if (MyApplication.DEBUG) {
                    Log.d("Test", "the server Version: " + serverVersion
                            + " \n the download file:" + downLoadFile);
                }
            } else {
                serverVersion = null;
                downLoadFile = null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the text after the first keyword up to the last keyend, then cuts at its first ";".
     * "androidPhone:2.1.0;androidPhoneFile:x.apk;" gives "2.1.0" for "androidPhone:" and "x.apk"
     * for "androidPhoneFile:". A last entry without its keyend runs to the end of the text.
     */
    public String getKeywordValue(String result, String keyword, String keyend) {
        String res = null;
        if (keyword == null || result == null || keyend == null) {
            return res;
        }
        int i = -1;
        int begin = result.indexOf(keyword);
        int keyLength = keyword.length();
        int end = result.lastIndexOf(keyend);
        if (begin == -1 || end == -1) {
            return res;
        }
        if (end < begin + keyLength) {
            end = result.length();
        }
        res = result.substring(begin + keyLength, end);
        // The cut uses ";" rather than keyend. Because end is the last keyend in the whole text,
        // this cut is what keeps the value to a single entry.
        if ((i = res.indexOf(";")) != -1) {
            res = res.substring(0, i);
        }
        return res;
    }

    public void getCurrentVersion() {
        try {
            PackageInfo info = GlobalApp.current_context
                    .getPackageManager().getPackageInfo(
                            GlobalApp.current_context.getPackageName(), 0);
            // If the package lookup fails, localVersion keeps its previous value, which starts as
            // "2.0.0".
            localVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * serverVersion must be non-null.
     */
    public boolean checkUpdate() {
        return compareVersion(serverVersion, localVersion) > 0;
    }

    /**
     * Compares dot-separated versions part by part, as numbers where both parts are digits:
     * "1.10.0" is above "1.9.0", and a missing part counts as "0".
     */
    static int compareVersion(String a, String b) {
        // split drops trailing empty parts and trim removes only outer whitespace, so " 2.1. "
        // reads as "2.1". Parts that are not both digits fall back to String order: "10" against
        // "9a" gives a negative result, because '1' sorts before '9'.
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public void downLoadApk(final String url) {
        // Cleared first, so a cancel left over from an earlier download does not stop this one at
        // once.
        isCancledByUser = false;
        // The dialog is built and shown on the calling thread, which is the UI thread when called
        // from the update dialog's button. The worker only updates it afterwards.
        createDownLoadProgress();
        showDownLoadProgress();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                File file = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();

                    downLoadProgress.setMax((int) length);

                    Message msg = new Message();
                    msg.what = SET_MESSAGE_PROGRESS_DIALOG;
                    // The size is shown in MB with two decimals: a length of 3,145,728 bytes gives
                    // "(3.00MB)" after the downloading text. The text goes through myHandler, so
                    // setMessage runs on the handler's thread.
                    msg.obj = GlobalApp.current_context.getResources().getString(
                            R.string.autoUpdate_updateDownloading)
                            + "(" + String.format("%.2f", length / (1024 * 1024.0)) + "MB)";
                    myHandler.sendMessage(msg);

                    // A null format hides the count/max numbers under the bar and leaves only the
                    // percentage.
                    downLoadProgress.setProgressNumberFormat(null);

                    is = entity.getContent();
                    fileOutputStream = null;
                    if (is != null) {
                        // Saved at the root of external storage under saveName. installApp
                        // rebuilds the same path to find the file.
                        file = new File(
                                Environment.getExternalStorageDirectory(),
                                saveName);
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        // Each pass writes exactly the bytes read and moves the bar to the running
                        // total. The loop ends when read returns -1 or when the cancel flag is
                        // set.
                        while (!isCancledByUser) {
                            ch = is.read(buf);
                            if (ch != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                count += ch;
                                downLoadProgress.setProgress(count);
                            } else {
                                break;
                            }
                        }
                    }
                    // A cancelled download deletes the partial file so nothing is installed.
                    // Otherwise the data is flushed and installApp is posted to handler's thread.
                    if (isCancledByUser) {
                        if (file != null && file.isFile()) {
                            file.delete();
                        }
                    } else {
                        fileOutputStream.flush();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                installApp();
                            }
                        });
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including cancel and errors. It clears downLoadProgress
                    // only when the dialog is showing, which is why the progress message case
                    // checks for null.
                    dismissDownLoadProgress();
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void installApp() {
        File file = new File(Environment.getExternalStorageDirectory(),
                saveName);
        // A file that fails the signature check is deleted and nothing is installed.
        if (!hasInstalledAppSignature(file)) {
            if (file.isFile()) {
                file.delete();
            }
            return;
        }
        // ACTION_VIEW with the package MIME type passes the file to the system installer;
        // Uri.fromFile gives a file URI for the copy in external storage.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        GlobalApp.current_context.startActivity(intent);
    }

    private boolean hasInstalledAppSignature(File file) {
        PackageManager pm = GlobalApp.current_context.getPackageManager();
        String packageName = GlobalApp.current_context.getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(
                file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // The archive must parse, carry at least one signature and use this app's own package
        // name.
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0
                || !packageName.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so signer order does not matter but the signers
            // must match exactly. For example, one installed signer against two signers in the
            // archive is rejected.
            return installedInfo.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setDialogToShow(boolean isDialogToShow) {
        this.isDialogToShow = isDialogToShow;
    }

    public void setCheckBoxShow(boolean isCheckBoxShow) {
        this.isCheckBoxShow = isCheckBoxShow;
    }

    public void setFromAbout(boolean isFromAbout) {
        this.isFromAbout = isFromAbout;
    }

    /**
     * Builds the dialog but does not show it; showUpdateDialog does that. The text is the
     * found-new string followed by ": V" and serverVersion, for example ": V2.1.0".
     */
    private void createUpdateDialog() {
        /*版本号*/
        versionIntroduction = " " + GlobalApp.current_context.getResources().getString(
                R.string.autoUpdate_foundNew) + ": V" + serverVersion + "\n\r";

        final View view = LayoutInflater.from(GlobalApp.current_context).inflate(
                R.layout.new_version_notify_dialog, null);

        TextView textView = (TextView)view.findViewById(R.id.version_notify_tv);
        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.version_notify_cb);
        View checkBoxContainer = view.findViewById(R.id.version_notify_ll);

        textView.setText(versionIntroduction);
        // isCheckBoxShow hides the whole row. Clicking the row toggles the box, which fires the
        // listener below and saves the choice.
        checkBoxContainer.setVisibility(isCheckBoxShow ? View.VISIBLE : View.GONE);
        checkBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        // A checked box means automatic checks are off. isAutoCheckVersion, true by default, is
        // stored inverted, so the box starts unchecked until the user opts out.
        boolean checkBoxLast = !GlobalApp.current_context.getSharedPreferences("Android.ByodClient", Context.MODE_PRIVATE)
                .getBoolean("isAutoCheckVersion", true);
        checkBox.setChecked(checkBoxLast);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = GlobalApp.current_context.getSharedPreferences("Android.ByodClient", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isAutoCheckVersion", !isChecked);
                editor.commit();

                if (MyApplication.DEBUG) {
                    Log.d("RemoteDeskAboutActivity",
                            "checkBox isChecked = " + isChecked);
                }
            }
        });

        /*创建更新提示对话框*/
        updateDialog = new AlertDialog.Builder(GlobalApp.current_context)
                .setTitle( GlobalApp.current_context.getResources().getString(
                        R.string.autoUpdate_updateNotification))
                .setView(view)
                .setPositiveButton(
                        GlobalApp.current_context.getResources().getString(
                                R.string.autoUpdate_update),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Starts the download from the URL read after "androidPhoneFile:",
                                // on the UI thread, where the progress dialog is then created.
                                downLoadApk(downLoadFile);
                            }
                        })
                .setNegativeButton(
                        GlobalApp.current_context.getResources()
                                .getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).create();
    }

    /**
     * Uses the same layout and opt-out checkbox as the update dialog, but shows the already-newest
     * text and only a close button.
     */
    private void createNewestDialog(){

        final View view = LayoutInflater.from(GlobalApp.current_context).inflate(
                R.layout.new_version_notify_dialog, null);

        TextView textView = (TextView)view.findViewById(R.id.version_notify_tv);
        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.version_notify_cb);
        View checkBoxContainer = view.findViewById(R.id.version_notify_ll);

        textView.setText(GlobalApp.current_context.getResources().getString(R.string.autoUpdate_alreadyNewest));
        checkBoxContainer.setVisibility(isCheckBoxShow ? View.VISIBLE : View.GONE);
        checkBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        boolean checkBoxLast = !GlobalApp.current_context.getSharedPreferences("Android.ByodClient", Context.MODE_PRIVATE)
                .getBoolean("isAutoCheckVersion", true);
        checkBox.setChecked(checkBoxLast);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = GlobalApp.current_context.getSharedPreferences("Android.ByodClient", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isAutoCheckVersion", !isChecked);
                editor.commit();

                if (MyApplication.DEBUG) {
                    Log.d("RemoteDeskAboutActivity",
                            "checkBox isChecked = " + isChecked);
                }
            }
        });

        newestDialog = new AlertDialog.Builder(GlobalApp.current_context)
                .setTitle(GlobalApp.current_context.getResources().getString(
                        R.string.autoUpdate_updateNotification))
                .setView(view)
                .setNegativeButton(
                        GlobalApp.current_context.getResources().getString(
                                R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).create();
    }

    private void createDownLoadProgress() {
        downLoadProgress = new ProgressDialog(GlobalApp.current_context);
        downLoadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downLoadProgress.setMessage(GlobalApp.current_context.getResources()
                .getString(R.string.autoUpdate_updateDownloading));
        // The back key cannot dismiss this dialog, so its cancel button is the user's only way to
        // stop the download.
        downLoadProgress.setCancelable(false);
        downLoadProgress.setButton(DialogInterface.BUTTON_POSITIVE,
                GlobalApp.current_context.getResources().getString(
                        R.string.autoUpdate_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only raises the flag. The button also closes the dialog as AlertDialog
                        // buttons do, and the worker then deletes the partial file.
                        isCancledByUser = true;
                    }
                });
    }

    private void showUpdateDialog() {
        if (updateDialog != null) {
            // The cast requires GlobalApp.current_context to be an Activity. When
            // ApplicationStateUtil does not report that activity on top, the dialog is built but
            // not shown.
            if (ApplicationStateUtil.isActivityOnTop(
                    GlobalApp.current_context,
                    (Activity) GlobalApp.current_context)) {
                updateDialog.show();
            }
        }
    }

    private void showNewestDialog(){
        if (newestDialog != null) {
            if (ApplicationStateUtil.isActivityOnTop(
                    GlobalApp.current_context,
                    (Activity) GlobalApp.current_context)) {
                newestDialog.show();
            }
        }
    }

    private void showDownLoadProgress() {
        if (downLoadProgress != null) {
            if (ApplicationStateUtil.isActivityOnTop(
                    GlobalApp.current_context,
                    (Activity) GlobalApp.current_context)) {
                downLoadProgress.show();
            }
        }
    }

    private void dismissUpdateDialog() {
        // The field is cleared only when the dialog was showing, so a dialog that was built but
        // never shown stays referenced.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    private void dismissNewestDialog() {
        if (newestDialog != null && newestDialog.isShowing()) {
            newestDialog.dismiss();
            newestDialog = null;
        }
    }

    private void dismissDownLoadProgress() {
        if (downLoadProgress != null && downLoadProgress.isShowing()) {
            downLoadProgress.dismiss();
            downLoadProgress = null;
        }
    }

    /**
     * Dismisses the three dialogs in turn; each one is skipped when it is null or not showing.
     */
    private void dismissAllDialog() {
        dismissUpdateDialog();
        dismissNewestDialog();
        dismissDownLoadProgress();
    }

}
