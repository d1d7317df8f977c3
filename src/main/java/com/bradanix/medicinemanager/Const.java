package com.bradanix.medicinemanager;

/**
 * LOCAL_URL points into this app's private files directory under dist, beside the bundled
 * ASSETS_URL page, as it is for the device's first user only; under another user or a work profile
 * the files directory differs, so the code builds the path from Context.getFilesDir(). It must change
 * if APPLICATION_ID or the unzip location changes.
 */
public class Const {
    private static final String SERVER = System.getProperty("medapp.server");//设置: 指向本机服务, 如 http://127.0.0.1:8099
    public static final String BASE_URI = SERVER != null ? SERVER + "/api" : "https://api.medapp.example/api";
    public static final String ZIP_URI = (SERVER != null ? SERVER : "https://www.medapp.example") + "/resource/h5/prod/dist.zip";//js文件下载路径
    public static final String APK_URL = (SERVER != null ? SERVER : "https://www.medapp.example") + "/resource/android/medicinemanager.apk";


    public static final String ASSETS_URL = "file:///android_asset/index.html";//内置h5路径
    public static final String LOCAL_URL = "file:///data/user/0/com.bradanix.medicinemanager/files/dist/index.html";//动态js文件路径
    public static final String WEB_URL = "https://www.medapp.example/web/#/remindMeds";//web地址
    public static boolean isDebug = false;//是否debug
}
