/*
 * Runs the launch screen, which makes sure a local SQLite station database exists and is current
 * before opening StationActivity. On first run it copies the database bundled in the app's assets.
 * On later runs, when a network is present, it compares a server version number with the local
 * database's version and offers an update. The download comes from Firebase Storage, or over HTTP
 * when Firebase fails. A "download" flag in the "StationRep" preferences records whether a usable
 * database is in place, and the isUpdate field tells the download success handlers to run the
 * merge step.
 */
package com.brivevo.station.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brivevo.station.R;
import com.brivevo.station.sqlite.UpdateDBHelper;
import com.brivevo.station.utils.NetworkUtils;
import com.brivevo.station.utils.PermissionCheck;
import com.brivevo.station.view.SnackBarView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

public class SplashActivity extends AppCompatActivity {

    /**
     * Shared by both download paths and by goStation, which dismisses it if it is still showing.
     * It stays null on paths that open no dialog.
     */
    private ProgressDialog progressDialog;
    private ImageView imgSplash;

    /**
     * Root of the default Firebase Storage bucket, set in onCreate. Both checkUpdate and
     * downloadDatabaseFirebase build their "Database/..." child references from it.
     */
    private StorageReference storageReference;

    /**
     * Set to true only when the user confirms an update, after station.db has been copied to
     * update.db. The success handlers read it to decide whether UpdateDBHelper must run before the
     * backup is deleted.
     */
    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and the portrait lock are applied before super.onCreate and
        // setContentView, so the first layout pass already uses them.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        imgSplash = findViewById(R.id.imgSplash);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imgSplash);
        // R.raw.bg_anim_splash is loaded through a GlideDrawableImageViewTarget, which lets Glide
        // play an animated drawable in the splash image.
        Glide.with(this)
                .load(R.raw.bg_anim_splash)
                .into(imageViewTarget);

        // 언어 설정
        changeConfiguration();

        // Firebase is initialised here, because storageReference must be set before downloadDB can
        // reach checkUpdate or downloadDatabaseFirebase.
        FirebaseApp app = FirebaseApp.initializeApp(this);
        FirebaseStorage storage = FirebaseStorage.getInstance(app);
        storageReference = storage.getReference();

        // 앱 내부 권한 설정 체크
        PermissionCheck permissionCheck = new PermissionCheck(this);
        // If the check returns false, nothing more happens here. The flow then resumes in
        // onRequestPermissionsResult once the user answers the permission prompt.
        boolean isChecked = permissionCheck.checkPermissions();

        // 권한 설정이 되어있다면, 다운로드 수행
        if (isChecked) {
            // 다운로드 수행
            downloadDB();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the drawable so the animated splash image is released along with the activity.
        imgSplash.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the PermissionCheck.PERMISSION_CHECK request is handled. Any other request code is
        // ignored.
        switch (requestCode) {
            // 권한 설정 동의 항목에 대한 처리
            case PermissionCheck.PERMISSION_CHECK:
                if (grantResults.length > 0) {
                    // 권한이 하나라도 허용되었다면 다운로드 수행
                    for (int i = 0; i < PermissionCheck.permissionCheck.length; i++) {
                        // The loop stops at the first granted entry, so downloadDB runs at most
                        // once per result. If every permission is refused, the activity stays on
                        // the splash screen with no further action.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            downloadDB();
                            return;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Every path that finishes the splash ends here. The 1000 ms delay keeps the splash visible
     * for a moment even when no work was needed.
     */
    private void goStation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Intent intent = new Intent(SplashActivity.this, StationActivity.class);
                startActivity(intent);

                finish();
            }
        }, 1000);
    }

    /**
     * Picks one of three paths from the "download" flag and the network state: no stored database
     * leads to copyDB; a stored database with no network goes straight to the station screen; a
     * stored database with a network leads to checkUpdate.
     */
    private void downloadDB() {
        SharedPreferences pref = getSharedPreferences("StationRep", MODE_PRIVATE);
        boolean download = pref.getBoolean("download", false);
        if (download) {
            // 데이터 베이스가 다운로드 되어있다면 네트워크 상태에 따라 업데이트 확인
            int netState = NetworkUtils.getConnectivityStatus(this);
            if (netState == NetworkUtils.TYPE_NOT_CONNECTED) {
                goStation();
            } else {
                checkUpdate();
            }
        } else {
            // 첫 설치 시에 데이터 베이스 파일 복사
            copyDB();
        }
    }

    /**
     * Fetches the server's version file to temp.txt. On success it compares the first integer in
     * that file with the local database's SQLite user_version.
     */
    private void checkUpdate() {
        // 체크해야 하는 데이터 베이스와 연결
        StorageReference dbRef = storageReference.child("Database").child("version.txt");
        // Points at the same databases directory that copyDB and the download methods write to, so
        // the version file lands beside station.db.
        final File tempFile = new File("/data/data/com.brivevo.station/databases/temp.txt");
        dbRef.getFile(tempFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                try {
                    final File tempFile = new File("/data/data/com.brivevo.station/databases/temp.txt");
                    Scanner sc = new Scanner(tempFile);
                    // Only the first integer of the file is read. For example, a file holding "5"
                    // against a local getVersion() of 4 opens the update dialog, while 4 against 4
                    // goes straight to goStation.
                    int versionServer = sc.nextInt();
                    sc.close();
                    SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.brivevo.station/databases/station.db", null, SQLiteDatabase.OPEN_READWRITE);
                    int versionDownload = db.getVersion();
                    db.close();
                    // The temporary version file is removed once both numbers have been read, so
                    // it never lingers between launches on this path.
                    tempFile.delete();
                    if (versionServer > versionDownload) {
                        AlertDialog.Builder downloadDlg = new AlertDialog.Builder(SplashActivity.this);
                        downloadDlg.setIcon(R.mipmap.ic_launcher);
                        downloadDlg.setTitle(Html.fromHtml("<font color='black'>" + getString(R.string.strUpdateDB) + "</font>"));
                        downloadDlg.setMessage(R.string.strUpdateComment);
                        downloadDlg.setPositiveButton(getString(R.string.strConfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int netState = NetworkUtils.getConnectivityStatus(SplashActivity.this);
                                if (netState != NetworkUtils.TYPE_NOT_CONNECTED) {
                                    // 업데이트 시 기존 파일을 다른 이름으로 저장
                                    File file = new File("/data/data/com.brivevo.station/databases/station.db");
                                    // Keeps the current database as update.db before the download
                                    // overwrites station.db. UpdateDBHelper.updateDB runs while
                                    // both files are present, and the backup is deleted
                                    // afterwards.
                                    copyFile(file, "/data/data/com.brivevo.station/databases/update.db");
                                    isUpdate = true;
                                    // 다운로드 수행
                                    downloadDatabaseFirebase();
                                } else {
                                    SnackBarView snackBarView = new SnackBarView();
                                    // Without a connection the dialog simply closes and only a
                                    // snackbar is shown. No download starts and goStation is not
                                    // called, so the user stays on the splash screen.
                                    snackBarView.createSnackBar(SplashActivity.this, getWindow().getDecorView().getRootView(),
                                            getString(R.string.strNetworkCheck), R.color.white);
                                }
                            }
                        });
                        downloadDlg.setNegativeButton(getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Declining the update closes the app instead of opening the
                                // station screen with the older database.
                                finish();
                            }
                        });
                        downloadDlg.show();
                    } else {
                        goStation();
                    }
                } catch (FileNotFoundException e) {
                    // When the version file cannot be opened, only a stack trace is printed. No
                    // dialog appears and goStation is not called.
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Firebase 실패 시 서버에서 버전 파일 다운로드
                DownloadFileFromURL download = new DownloadFileFromURL("/data/data/com.brivevo.station/databases/temp.txt", "version.txt", false);
                download.execute();
            }
        });
    }


    /**
     * Copies in 1024-byte chunks. The return value only shows whether the source file existed: an
     * IOException during the copy is printed and true is still returned.
     */
    private boolean copyFile(File file, String save_file) {
        boolean result;
        if (file != null && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                FileOutputStream newfos = new FileOutputStream(save_file);
                int readcount = 0;
                byte[] buffer = new byte[1024];
                while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                    newfos.write(buffer, 0, readcount);
                }
                newfos.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Overloads Context.deleteFile(String) by taking a File. It returns true when the file
     * existed, whatever file.delete() reports.
     */
    private boolean deleteFile(File file) {
        boolean result;
        if (file != null && file.exists()) {
            file.delete();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * HTTP counterpart of downloadDatabaseFirebase. The progress bar has a maximum of 1 because
     * DownloadFileFromURL publishes a count of finished files rather than a percentage.
     */
    private void downloadDatabaseServer() {

        progressDialog = new ProgressDialog(SplashActivity.this);

        progressDialog.setTitle(getResources().getString(R.string.app_name));
        progressDialog.setMessage(getString(R.string.strUpdating));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(1);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        File pathFile = new File("/data/data/com.brivevo.station/databases/");
        if (!pathFile.exists()) {
            // mkdir creates only the last directory level. copyDB uses mkdirs instead.
            pathFile.mkdir();
        }

        // Writes straight over station.db. The previous copy survives only as update.db, made in
        // the confirm handler.
        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL("/data/data/com.brivevo.station/databases/station.db", "station.db", true);
        downloadFileFromURL.execute();
    }

    private void downloadDatabaseFirebase() {

        progressDialog = new ProgressDialog(SplashActivity.this);

        progressDialog.setTitle(getResources().getString(R.string.app_name));
        progressDialog.setMessage(getString(R.string.strUpdating));
        progressDialog.setIndeterminate(false);
        // Here the bar counts percent, unlike the HTTP path, because onProgress reports byte
        // counts.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        File pathFile = new File("/data/data/com.brivevo.station/databases/");
        if (!pathFile.exists()) {
            pathFile.mkdir();
        }

        File fileDatabase = new File("/data/data/com.brivevo.station/databases/station.db");
        File fileVersion = new File("/data/data/com.brivevo.station/databases/version.txt");

        StorageReference versionRef = storageReference.child("Database").child("version.txt");
        // The version file is requested without a listener and saved as version.txt rather than
        // temp.txt. The database download below does not wait for it.
        versionRef.getFile(fileVersion);

        StorageReference dbRef = storageReference.child("Database").child("station.db");
        dbRef.getFile(fileDatabase).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Worked example: 2,621,440 of 5,242,880 bytes gives a fileSize of 5.00 MB and a
                // percent of 50.
                double fileSize = taskSnapshot.getTotalByteCount() / (1024.0 * 1024);
                long percent = (long) ((double) taskSnapshot.getBytesTransferred() / (double) taskSnapshot.getTotalByteCount() * 100);
                progressDialog.setMessage(getString(R.string.strUpdating) + "\n" + getString(R.string.strFileSize) + " - " + String.format("%.2f", fileSize) + "MB");
                progressDialog.setProgress((int) percent);
            }
        }).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Marks the database as present, so the next launch goes through checkUpdate
                // instead of copying from assets.
                SharedPreferences pref = getSharedPreferences("StationRep", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("download", true);
                editor.commit();

                if (isUpdate) {
                    UpdateDBHelper updateDBHelper = new UpdateDBHelper(SplashActivity.this);
                    // Runs while update.db still holds the pre-update copy. The backup is deleted
                    // only after this call returns.
                    updateDBHelper.updateDB();

                    File fileUpdateDataBase = new File("/data/data/com.brivevo.station/databases/update.db");
                    deleteFile(fileUpdateDataBase);

                    goStation();
                } else {
                    goStation();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                failDownloadDB();
            }
        });
    }

    // 다운로드 실패: 다음 실행에서 데이터 베이스를 다시 복사하도록 하고 알림
    private void failDownloadDB() {
        // The flag is committed synchronously with commit(), so it is stored before the snackbar
        // is shown.
        SharedPreferences pref = getSharedPreferences("StationRep", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("download", false);
        editor.commit();

        SnackBarView snackBarView = new SnackBarView();
        snackBarView.createSnackBar(SplashActivity.this, imgSplash, getString(R.string.strFailDownload), R.color.white);
    }


    /**
     * Background HTTP download used when Firebase fails. doInBackground returns "" on success and
     * null on a non-200 response or any exception. onPostExecute branches on that result and on
     * isDatabase.
     */
    class DownloadFileFromURL extends AsyncTask<Void, String, String> {

        private String downloadPath;
        private String fileName;
        /**
         * True for station.db, false for the version file. It decides how progress and completion
         * are handled.
         */
        private boolean isDatabase;

        public DownloadFileFromURL(String downloadPath, String fileName, boolean isDatabase) {
            this.downloadPath = downloadPath;
            this.fileName = fileName;
            this.isDatabase = isDatabase;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            int count;
            int dataCount = 0;
            try {
                if (isDatabase) progressDialog.setMax(1);
                // The base address is fixed, and fileName is appended as the last path segment.
                URL url = new URL("http://station-files.example:8080/3dstation/database/" + fileName);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);
                conn.connect();

                // Any status other than 200 counts as failure. onPostExecute then takes the
                // failure branch for this file type.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    return null;
                }
                double lengthOfFile = conn.getContentLength();

                File file = new File(downloadPath);

                try (InputStream input = conn.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                    byte data[] = new byte[1024];

                    while ((count = input.read(data)) != -1) {
                        // Worked example: a 1024-byte chunk of a 4096-byte file gives 25. The
                        // value is only logged and never reaches the dialog.
                        int value = (int) (count * 100 / lengthOfFile);
                        Log.d("값 확인", "" + value);
                        output.write(data, 0, count);
                    }
                    output.flush();
                } finally {
                    conn.disconnect();
                }
                // Only reached after the whole stream has been written, so the single progress
                // update means one complete file, matching the maximum of 1.
                dataCount++;
                publishProgress(String.valueOf(dataCount));

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return null;
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            if (isDatabase) {
                // Only the database download has a progress dialog. For the version file,
                // progressDialog may still be null.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The four branches are: database failed, version file failed, database succeeded, and
            // version file succeeded.
            if (isDatabase && result == null) {
                // 다운로드 실패: Firebase 실패와 같이 처리
                progressDialog.dismiss();
                // Treated like a Firebase failure: the flag is cleared and a snackbar appears, and
                // the activity stays on the splash screen.
                failDownloadDB();
            } else if (result == null) {
                // 버전 파일을 받지 못하면 네트워크가 없을 때처럼 그대로 진행
                goStation();
            } else if (isDatabase) {
                // Same completion steps as the Firebase success handler: set the flag, merge if
                // isUpdate, delete update.db, then call goStation.
                SharedPreferences pref = getSharedPreferences("StationRep", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("download", true);
                editor.commit();

                if (isUpdate) {
                    UpdateDBHelper updateDBHelper = new UpdateDBHelper(SplashActivity.this);
                    updateDBHelper.updateDB();

                    File fileUpdateDataBase = new File("/data/data/com.brivevo.station/databases/update.db");
                    deleteFile(fileUpdateDataBase);

                    goStation();
                } else {
                    goStation();
                }

                // goStation only posts a delayed task, so this dismissal runs first and the
                // delayed isShowing check then finds the dialog closed.
                progressDialog.dismiss();
            } else {
                try {
                    final File tempFile = new File("/data/data/com.brivevo.station/databases/temp.txt");
                    Scanner sc = new Scanner(tempFile);
                    // Same comparison as in checkUpdate. On this path temp.txt is left in place
                    // after reading.
                    int versionServer = sc.nextInt();
                    sc.close();
                    SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.brivevo.station/databases/station.db", null, SQLiteDatabase.OPEN_READWRITE);
                    int versionDownload = db.getVersion();
                    db.close();

                    if (versionServer > versionDownload) {
                        AlertDialog.Builder downloadDlg = new AlertDialog.Builder(SplashActivity.this);
                        downloadDlg.setIcon(R.mipmap.ic_launcher);
                        downloadDlg.setTitle(Html.fromHtml("<font color='black'>" + getString(R.string.strUpdateDB) + "</font>"));
                        downloadDlg.setMessage(R.string.strUpdateComment);
                        downloadDlg.setPositiveButton(getString(R.string.strConfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int netState = NetworkUtils.getConnectivityStatus(SplashActivity.this);
                                if (netState != NetworkUtils.TYPE_NOT_CONNECTED) {
                                    // 업데이트 시 기존 파일을 다른 이름으로 저장
                                    File file = new File("/data/data/com.brivevo.station/databases/station.db");
                                    copyFile(file, "/data/data/com.brivevo.station/databases/update.db");
                                    isUpdate = true;
                                    // 다운로드 수행
                                    downloadDatabaseServer();
                                } else {
                                    SnackBarView snackBarView = new SnackBarView();
                                    snackBarView.createSnackBar(SplashActivity.this, getWindow().getDecorView().getRootView(),
                                            getString(R.string.strNetworkCheck), R.color.white);
                                }
                            }
                        });
                        downloadDlg.setNegativeButton(getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                        downloadDlg.show();
                    } else {
                        goStation();
                    }
                } catch (FileNotFoundException e) {
                    // When temp.txt is missing, only a stack trace is printed and the activity
                    // stays on the splash screen.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Applies the language saved under "myLanguage" in the "Language" preferences, defaulting to
     * the current locale's language. The fresh Configuration carries only that locale and is
     * applied to this activity's resources, so later getString calls use the chosen language.
     */
    public void changeConfiguration() {
        SharedPreferences pref = getSharedPreferences("Language", MODE_PRIVATE);
        String nowLanguage = pref.getString("myLanguage", getResources().getConfiguration().locale.getLanguage());

        Locale mLocale = new Locale(nowLanguage);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * First-run path. Any existing station.db is replaced by the copy in the app's assets, then
     * the flag is set and the station screen opens.
     */
    private void copyDB() {
        // 폴더 생성
        File folder = new File("/data/data/com.brivevo.station/databases/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        AssetManager assetManager = getResources().getAssets();
        File dbFile = new File("/data/data/com.brivevo.station/databases/station.db");
        // Deleting first leaves length() at 0, so the else branch below only runs if the delete
        // did not happen.
        dbFile.delete();

        try {
            InputStream in = assetManager.open("station.db", AssetManager.ACCESS_BUFFER);
            // available() is used as the full asset size. The whole file is then read in one read
            // call into a buffer of exactly that size.
            long filesize = in.available();
            if (dbFile.length() <= 0) {
                byte[] dbBytes = new byte[(int) filesize];
                in.read(dbBytes);
                in.close();
                dbFile.createNewFile();
                FileOutputStream out = new FileOutputStream(dbFile);
                out.write(dbBytes);
                out.close();
            } else {
                System.out.println("DB있음!!!");
            }

        } catch (IOException e) {
            // An IOException is only printed. The flag below is still set to true and goStation
            // still runs.
            System.out.println("DB생성 오류 [" + e + "]");
        }

        // 파일 다운로드 완료 키 설정
        SharedPreferences pref = getSharedPreferences("StationRep", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("download", true);
        editor.commit();

        goStation();
    }
}
