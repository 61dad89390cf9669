/*
 * Manages the app's media files in its external files directory: it builds timestamped picture and
 * movie paths in two subdirectories named in RAConfig, lists those files newest first, reads asset
 * text, and formats file details such as type, time, size, duration and resolution for display.
 * The path, listing, asset and video methods catch their failures, print them and return a
 * fallback ("", an empty list or "N.A") instead of throwing. The others check null or missing
 * files themselves or let exceptions through.
 */
package com.xiao.hardware.b10x.helper;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.xiao.hardware.b10x.RAApplication;
import com.xiao.hardware.b10x.bean.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileHelper {

    /**
     * 从Assets目录读取文件内容到String
     *
     * @param fileName 文件名(包含路径名)
     * @return 文件内容，失败时返回空字符串
     */
    public static String getAssetsFileString(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return "";
        }
        String result = ""; // 目标字符串
        try {
            AssetManager mAssetManager = RAApplication.getAppContext().getAssets();
            InputStream in = mAssetManager.open(fileName);
            //获取文件的字节数
            int len = in.available();
            //创建byte数组
            byte[] buffer = new byte[len];
            in.read(buffer);
            in.close();
            // The buffer is decoded with the platform default charset; any exception above leaves
            // result as "".
            result = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the app-specific external directory for childPath as a string; if the platform
     * returns null this throws, which the path and listing helpers below catch.
     */
    public static String getRootPath(String childPath) {
        File file = RAApplication.getAppContext().getExternalFilesDir(childPath);
        return file.toString();
    }

    /**
     * Builds "<host>_<millis>.jpg" in the pictures directory, e.g. host "cam" at 12345 ms gives
     * "cam_12345.jpg", and creates the empty file so the returned path exists; returns "" if the
     * file is missing afterwards or any step throws.
     */
    public static String getPicturePath(String host) {
        try {
            String target = getRootPath(RAConfig.MEDIA_DIRECTORY_PICTURES);
            File mRootFile = new File(target);
            // Creating the directory first keeps the later createNewFile from failing on a missing
            // parent.
            if (!mRootFile.exists())
                mRootFile.mkdirs();

            String path = RAConfig.PICTURES_NAME_FORMAT.replace("[_host]", host)
                    .replace("[_time]", String.valueOf(System.currentTimeMillis()));

            target += File.separator + path;
            File mTargetFile = new File(target);
            if (!mTargetFile.exists())
                mTargetFile.createNewFile();

            if (mTargetFile.exists()) {
                return mTargetFile.getPath();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same steps as getPicturePath but in the movies directory with an .mp4 name; two calls for
     * one host within the same millisecond get the same path, and the existing file is reused.
     */
    public static String getRecordFilePath(String host) {
        try {
            String target = getRootPath(RAConfig.MEDIA_DIRECTORY_MOVIES);
            File mRootFile = new File(target);
            if (!mRootFile.exists())
                mRootFile.mkdirs();

            String path = RAConfig.MOVIE_NAME_FORMAT.replace("[_host]", host)
                    .replace("[_time]", String.valueOf(System.currentTimeMillis()));

            target += File.separator + path;
            File mTargetFile = new File(target);

            if (!mTargetFile.exists())
                mTargetFile.createNewFile();

            if (mTargetFile.exists()) {
                return mTargetFile.getPath();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // type: 1 为照片，2 为录像
    public static List<File> getMultimediaFiles(int type) {
        // The returned list is never null; it stays empty for any type other than 1 or 2, a
        // missing or empty directory, or an exception before listing, and it holds every directory
        // entry, subdirectories included.
        List<File> fileList = new ArrayList<>();
        try {

            File[] dateFile = null;

            if (type == 1) {
                String target = getRootPath(RAConfig.MEDIA_DIRECTORY_PICTURES);
                File mRootFile = new File(target);
                if (mRootFile.exists())
                    dateFile = mRootFile.listFiles();
            } else if (type == 2) {
                String target = getRootPath(RAConfig.MEDIA_DIRECTORY_MOVIES);
                File mRootFile = new File(target);
                if (mRootFile.exists())
                    dateFile = mRootFile.listFiles();
            }

            if (dateFile != null && dateFile.length > 0) {
                //按照编辑日期排序（最新的在前）
                Arrays.sort(dateFile, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // The sign of a long difference puts newer files first: times 200 and 100
                        // give diff 100 and so -1, placing the 200 file ahead; subtracting as long
                        // avoids int overflow.
                        long diff = o1.lastModified() - o2.lastModified();
                        if (diff > 0)
                            return -1;
                        else if (diff == 0)
                            return 0;
                        else
                            return 1;
                    }

                    @Override
                    public boolean equals(Object obj) {
                        return true;
                    }
                });

                for (int i = 0, len = dateFile.length; i < len; i++) {
                    fileList.add(dateFile[i]);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileList;
    }

    /**
     * Joins two arrays, first then second; when one is null the other array itself is returned,
     * not a copy, and both null gives null. E.g. lengths 2 and 3 give a new array of 5.
     */
    public static File[] fileMerger(File[] first, File[] second) {

        if (first == null && second == null) {
            return null;
        }

        if (first != null && second == null) {
            return first;
        }

        if (first == null && second != null) {
            return second;
        }

        final int firstLen = first.length;
        final int secondLen = second.length;
        final File[] result = new File[firstLen + secondLen];

        System.arraycopy(first, 0, result, 0, firstLen);
        System.arraycopy(second, 0, result, firstLen, secondLen);
        return result;
    }

    /**
     * Guesses the type from the file name's extension using the JDK file-name map, which gives
     * null for unknown extensions.
     */
    public static String getMimeType(File file) {
        return URLConnection.getFileNameMap().getContentTypeFor(file.getName());
    }

    public static boolean hasVideoFile(File file) {

        if (file == null)
            return false;

        String path = file.getPath();
        if (TextUtils.isEmpty(path))
            return false;

        String type = getMimeType(file);
        // True when the guessed type contains "video", e.g. "video/mp4"; a null type gives false.
        return type != null && type.indexOf("video") >= 0 ? true : false;
    }

    public static String getFileLastTime(File mFile) {
        if (mFile == null || !mFile.exists())
            return "";
        // Uses the default time zone and a new formatter on each call.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return mDateFormat.format(new Date(mFile.lastModified()));
    }

    /**
     * Both fields start as "N.A" and keep it when mFile is null, the source cannot be read, or the
     * duration is missing or not a number, since each of these throws into the catch.
     */
    public static VideoInfo getVideoFileDuration(File mFile) {
        VideoInfo info = new VideoInfo();
        info.video_duration = "N.A";
        info.video_rz = "N.A";
        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        try {
            mRetriever.setDataSource(mFile.getPath());
            String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rz_width = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String rz_height = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Duration metadata is in milliseconds and becomes "HH: MM: SS" text; resolution is
            // set only after it, so a bad duration leaves both fields as "N.A".
            info.video_duration = XHelper.getDurationText(Long.parseLong(duration));
            info.video_rz = rz_width + " x " + rz_height;
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs even after the return above, so the retriever is always
            // released; a failing release is rethrown unchecked.
            try {
                mRetriever.release();
            } catch (IOException e1) {
                throw new RuntimeException(e1);
            }
        }
        return info;
    }

    /**
     * Decodes the whole image just to read its size; returns "" for null, missing or undecodable
     * files.
     */
    public static String getImageFileRez(File mFile) {
        if (mFile == null || !mFile.exists())
            return "";
        String path = mFile.getPath();
        Bitmap map = BitmapFactory.decodeFile(path);
        if (map == null)
            return "";
        int width = map.getWidth();
        int height = map.getHeight();
        return width + " x " + height;
    }

    /**
     * Uses 1024-based steps with two decimals, e.g. 500 gives "500.00B" and 1536 gives "1.50KB";
     * the int unit products stay below int overflow.
     */
    public static String getFileSize(long size) {

        DecimalFormat df = new DecimalFormat("#.00");
        // Zero is special-cased because the "#.00" pattern would render it as ".00".
        if (size == 0) {
            return "0B";
        }

        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        } else {
            return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * Cuts a path to start at the separator before the first "Android", e.g.
     * "/storage/emulated/0/Android/data/a.jpg" becomes "/Android/data/a.jpg"; null gives "N.A",
     * and paths without "Android" or starting with it come back whole.
     */
    public static String getFilePath(File file) {

        if (file == null)
            return "N.A";

        String path = file.getPath();

        if (TextUtils.isEmpty(path))
            return path;

        int d_num = path.indexOf("Android");

        if (d_num > 0) {
            path = path.substring(d_num - 1);
        }

        return path;
    }

}
