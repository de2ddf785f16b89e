/*
 * Keeps text as files whose path is a key appended to Constant.CACHE_FILE: setUrlCache writes a
 * file, getUrlCache reads it back, isDue ages it by last-modified time against a timeout picked by
 * CacheModel, and the clearCache overloads delete files. Every method builds the path the same
 * way, so one key always reaches the same file. Nothing is held in memory; all state lives on
 * storage.
 */
package com.dalvadex.paijinbao.utils;

import android.os.Environment;
import android.util.Log;

import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Constant;

import java.io.File;
import java.io.IOException;

public class CacheUtil {

    // 根据不同的业务场景选择不同的缓存时间，这里提供四种。
    public static final int CACHE_SHORT_TIMEOUT=1000*60*5; // 短时间（5分钟）
    /**
     * All timeouts are in milliseconds; the largest, 7 days, is 604,800,000 and still fits in an
     * int.
     */
    public static final int CACHE_MEDIUM_TIMEOUT = 1000 * 60 * 100; // 中等时间（100分钟）
    public static final int CACHE_ML_TIMEOUT = 1000 * 60 * 60 * 24; // 长时间（1天）
    public static final int CACHE_MAX_TIMEOUT = 1000 * 60 * 60 * 24 * 7; // 超长时间（7天）

    private static final String TAG = CacheUtil.class.getName();

    public enum CacheModel {

        CACHE_MODEL_SHORT, // 短时间（5分钟）
        CACHE_MODEL_MEDIUM, // 中等时间（100分钟）
        CACHE_MODEL_ML, // 长时间（1天）
        /**
         * In isDue CACHE_MODEL_LONG maps to the same 100-minute limit as CACHE_MODEL_MEDIUM, so no
         * constant selects the 7-day timeout.
         */
        CACHE_MODEL_LONG, // 与中等时间相同（100分钟）
    }

    /**
     * 获取某个URL的Cache, 其中Cache以文本文件形式存在.
     *
     * @param url URL地址
     * @return 返回该URL对应的文本文件Cache内容, 若无Cache,则返回null.
     */
    public static String getUrlCache(String url) {
        String cache = null;
        if (url == null) {
            return null;
        }
        // The url is appended as-is with no encoding, so it must form a valid path under the cache
        // directory; a missing file and a read error both give null.
        String fname = Constant.CACHE_FILE + url;
        File file = new File(fname);
        if (file.exists() && file.isFile()) {
            try {
                cache = FileUtils.readTextFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cache;
    }

    /**
     * 设置 Cache
     *
     * @param data 需要存入Cache的数据
     * @param fname Cache文件名
     */
    public static void setUrlCache(String data, String fname) {
        if (null == Constant.CACHE_FILE) {
            return;
        }
        File file = new File(Constant.CACHE_FILE + fname);
        File dir = new File(Constant.CACHE_FILE);
        String state = Environment.getExternalStorageState();
        // The directory is only created when external storage is mounted; any exception from the
        // write below is logged or printed and never reaches the caller.
        if (!dir.exists() && state.equals(Environment.MEDIA_MOUNTED)) {
            dir.mkdirs();
        }
        try {
            // Any previous file at the path is deleted first, so the file ends up holding only the
            // new data.
            clearCache(file);
            FileUtils.writeTextFile(file, data);
        }
        catch (IOException e) {
            Log.d(TAG, "write " + file.getAbsolutePath() + " data failed!");
            e.printStackTrace();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * 清理指定目录的cache
     */
    public static void clearCache(File dir) {
        // A null argument means a fixed folder on external storage, which is cleared only when
        // storage is mounted and the folder exists.
        if (null == dir) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                try {
                    File cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/hulutan/cache/");
                    if (cacheDir.exists()) {
                        clearCache(cacheDir);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Only files are deleted; directories are walked recursively but left in place, empty.
        if (dir.isFile()) {
            dir.delete();
        } else if (dir.isDirectory()) {
            File files[] = dir.listFiles();
            for (int i = 0; i < files.length; ++i) {
                clearCache(files[i]);
            }
        }
    }

    /**
     * 清理指定url的cache
     */
    public static void clearCache(String url) {
        // Same rule as the File overload, applied to the path resolved under Constant.CACHE_FILE;
        // a path that does not exist does nothing.
        File dir = new File(Constant.CACHE_FILE + url);
        if (dir.isFile()) {
            dir.delete();
        } else if (dir.isDirectory()) {
            File files[] = dir.listFiles();
            for (int i = 0; i < files.length; ++i) {
                clearCache(files[i]);
            }
        }
    }

    /**
     * 判断网络Cache是否过期
     *
     * @param fname cach文件名
     * @param model 缓存模式
     * @return 网络Cache过期返回true,否则返回false
     */
    public static boolean isDue(String fname, CacheModel model) {
        boolean isdue = false;
        String path = Constant.CACHE_FILE + fname;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            long sys = System.currentTimeMillis();
            long val = file.lastModified();
            long dis = sys - val;
            Log.d(TAG, file.getAbsolutePath() + " expiredTime:" + (sys - val) / (1000 * 60) + "min");
            // With no network the cache is never reported as due, so an old file is still treated
            // as current offline; a missing file also gives false.
            if(NetUtils.isNetworkConnected(App.getContext())) {
                // A modification time in the future, giving a negative age, is treated as fresh.
                if (dis<0){
                    return false;
                }
                // Example: a file written 6 minutes ago has dis = 360000, which exceeds 300000, so
                // under the short model it is due.
                if (model == CacheModel.CACHE_MODEL_SHORT) {
                    //短时间（5分钟）
                    isdue = (dis > CacheUtil.CACHE_SHORT_TIMEOUT);
                }
                else if (model == CacheModel.CACHE_MODEL_MEDIUM) {//中等时间（100分钟）
                    isdue = (dis > CacheUtil.CACHE_MEDIUM_TIMEOUT);
                }
                else if (model == CacheModel.CACHE_MODEL_ML) {//大时间（1天）
                    isdue = (dis > CacheUtil.CACHE_ML_TIMEOUT);
                }
                else if (model == CacheModel.CACHE_MODEL_LONG) {//中等时间（100分钟）
                    isdue = (dis > CacheUtil.CACHE_MEDIUM_TIMEOUT);
                }
                else {
                    // Reached only for a null model, since all four constants are handled above.
                    isdue = (dis > CacheUtil.CACHE_MAX_TIMEOUT);//超长时间（7天）
                }
            }
        }
        return isdue;
    }

}
