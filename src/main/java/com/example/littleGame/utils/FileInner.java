/*
 * Static helpers for files and Android assets: deleting files or whole directory trees, creating
 * directories, reading and writing text, copying bytes, summing directory sizes, checking file
 * age, and computing MD5 hex digests. Many methods catch their I/O exceptions and signal failure
 * through the return value (false, null, 0 or an empty string) instead of throwing. DeleteFile
 * sends plain files to _deleteFile and directories to the recursive _deleteDir. getFileDirSize
 * recurses through getFileSizes and getFileSize. getFileMd5(File) opens a stream for the stream
 * overload, which formats the digest with bytesToHexString.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Date;

public class FileInner {
    // 删除文件
    private static boolean _deleteFile(String sPath) {
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.exists() && file.isFile()) {
            // delete() returns false if the file could not be removed, and that becomes the
            // result.
            return file.delete();
        }
        // A missing path and a directory both return false, so callers cannot tell them apart from
        // a failed delete.
        return false;
    }
    // 删除目录（文件夹）以及目录下的文件
    private static boolean _deleteDir(String sPath) {
        boolean flag = true;
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Children are removed depth-first, and the first failure stops the loop. Any remaining
        // entries and the directory itself stay in place, so a partial delete is possible.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = _deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
            // 删除子目录
            else {
                flag = _deleteDir(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        // A directory can only be deleted once it is empty, so after any failed child the
        // directory is left and false is returned.
        if (!flag) {
            return false;
        }
        // 删除当前目录
        return dirFile.delete();
    }
    /**
     * Returns false when nothing exists at sPath. Otherwise a plain file is deleted alone, and a
     * directory is deleted with everything below it.
     */
    public static boolean DeleteFile(String sPath) {
        File file = new File(sPath);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return _deleteFile(sPath);
        } else {
            return _deleteDir(sPath);
        }
    }
    /**
     * mkdirs also creates missing parents. It returns false when the directory already exists as
     * well as on failure, so false does not mean the path is absent.
     */
    public static boolean MakeDir(String sPath) {
        if (sPath == null) return false;
        File file = new File(sPath);
        return file.mkdirs();
    }
    /**
     * Rejoins the lines with \n, so CRLF endings become \n and a final newline is always added.
     * For example, "a\r\nb" comes back as "a\nb\n". A missing file or an unknown encoding is
     * printed and yields an empty string, never null.
     */
    public static String ReadFile(String sPath, String sEncoding) {
        File file = new File(sPath);
        InputStreamReader read = null;
        try {
            FileInputStream input = new FileInputStream(file);
            read = new InputStreamReader(input, sEncoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder data_buffer = new StringBuilder("");
        if (read != null) {
            String line = "";
            // Closing the BufferedReader also closes the reader and the file stream beneath it.
            try (BufferedReader bufferedReader = new BufferedReader(read)) {
                while ((line = bufferedReader.readLine()) != null) {
                    data_buffer.append(line);
                    data_buffer.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data_buffer.toString();
    }
    public static boolean Exists(String sPath) {
        if (sPath == null) return false;
        File file = new File(sPath);
        return file.exists();
    }
    /**
     * Only UTF-8 is accepted, in any letter case and with or without the hyphen. Any other
     * encoding, or any null argument, returns false without touching the file.
     */
    public static boolean WriteFile(String sPath, String sData, String sEncoding) {
        if ((sPath == null) || (sEncoding == null) || (sData == null)) {
            return false;
        }
        sEncoding = sEncoding.toLowerCase();
        // 只支持 utf-8 写入
        if (!sEncoding.equals("utf-8") && !sEncoding.equals("utf8")) {
            return false;
        }
        File file = new File(sPath);
        try {
            // FileOutputStream truncates an existing file, so sData replaces the old content
            // entirely. A failure such as a missing parent directory returns false without
            // printing.
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(sData.getBytes("utf-8"));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Checks existence by opening and immediately closing the asset; any exception counts as
     * absent.
     */
    public static boolean ExistsAsset(Context context, String filename) {
        try {
            context.getAssets().open(filename).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * 文件拷贝
     *
     * @param src 源文件路径
     * @param dst 目标文件路径
     */
    public static void CopyFile(String src, String dst) {
        // Copies raw bytes in 4096-byte chunks, creating or truncating dst. Errors are only
        // printed and not returned, so a failed copy can leave a partial dst.
        try {
            int byteread = 0;
            File oldfile = new File(src);
            try (InputStream in = new FileInputStream(oldfile);
                 FileOutputStream fs = new FileOutputStream(new File(dst))) {
                byte[] buffer = new byte[4096];
                while ((byteread = in.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * When des is absent, WriteFile first creates it holding "1". The FileOutputStream below then
     * truncates it, so the final content is exactly the asset's bytes.
     */
    public static void readAssetFile(Context context, String asset, String des) {
        try (InputStream is = context.getAssets().open(asset)) {
            if (!Exists(des)) {
                WriteFile(des, "1", "utf-8");
            }
            try (FileOutputStream fs = new FileOutputStream(new File(des))) {
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = is.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes "/android_asset/" from the name before opening. replace drops every occurrence of
     * that text, not only the leading one. Lines are joined with no separator, so lines "ab" and
     * "cd" give "abcd". Returns null for a null or empty name, and an empty string if the asset
     * cannot be opened.
     */
    public static String readAssetFile(Context context, String asset) {
        if (TextUtils.isEmpty(asset)) return null;
        if (asset.startsWith("/android_asset/")) {
            asset = asset.replace("/android_asset/", "");
        }
        StringBuffer buf = new StringBuffer();
        try {
            InputStream is = context.getAssets().open(asset);
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            line = br.readLine();
            while (line != null) {
                buf.append(line);
                line = br.readLine();
            }
            br.close();
            isr.close();
            is.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }
    /**
     * Same as readAssetFile(context, asset), except each line keeps a trailing \n, so lines "ab"
     * and "cd" give "ab\ncd\n".
     */
    public static String readAssetFileLine(Context context, String asset) {
        if (TextUtils.isEmpty(asset)) return null;
        if (asset.startsWith("/android_asset/")) {
            asset = asset.replace("/android_asset/", "");
        }
        StringBuffer buf = new StringBuffer();
        try {
            InputStream is = context.getAssets().open(asset);
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            line = br.readLine();
            while (line != null) {
                buf.append(line + "\n");
                line = br.readLine();
            }
            br.close();
            isr.close();
            is.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }
    /**
     * 取得文件夹大小
     */
    public static long getFileDirSize(String strPath) {
        // A path that is a plain file, missing or unlistable gives 0, because getFileSizes treats
        // a null listing as empty.
        File fileLog = new File(strPath);
        return getFileSizes(fileLog);
    }
    /**
     * 递归 取得文件夹大小
     */
    public static long getFileSizes(File f) {
        // Sums regular files at every depth below f by recursing into subdirectories; directory
        // entries themselves add nothing.
        long size = 0;
        File flist[] = f.listFiles();
        if (flist == null) {
            return 0;
        }
        if(flist!=null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSizes(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }
            }
        }
        return size;
    }
    /**
     * 取得文件大小
     */
    public static long getFileSize(File f) {
        // A missing or unopenable file counts as 0. The stream opened to read available() is
        // closed in finally on every path.
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                size = fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }
    public static boolean isFileTimeExpired(String path)
    {
        // Expired means the file exists and was last modified more than 24*60*60*1000 = 86,400,000
        // ms ago. A missing file is never expired.
        if(FileInner.Exists(path)) {
            File file = new File(path);
            Long  lastModified= file.lastModified();
            Long currentTime=new Date().getTime();
            if(currentTime-lastModified>24*60*60*1000)
                return  true;
        }
        return false;
    }
    /**
     * Returns null for anything that is not an existing regular file, or when the stream cannot be
     * opened.
     */
    public static String getFileMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return getFileMd5(new FileInputStream(file));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Reads the stream to its end in 4096-byte blocks and closes it after the last read. A read
     * error or a missing MD5 provider returns null. On success the result is 32 lowercase hex
     * characters.
     */
    public static String getFileMd5(InputStream in) {
        int numRead = 0;
        byte[] buffer = new byte[4096];
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            while ((numRead = in.read(buffer, 0, buffer.length)) != -1) {
                digest.update(buffer, 0, numRead);
            }
            in.close();
        } catch (Exception e) {
            return null;
        }

        return bytesToHexString(digest.digest());

    }
    /**
     * Masking with 255 turns a signed byte into 0..255, and single digits get a leading 0. For
     * example, byte -1 becomes "ff" and 10 becomes "0a". Null or empty input gives null.
     */
    private static String bytesToHexString(byte[] src) {
        String temp = null;
        StringBuilder stringBuilder = new StringBuilder("");
        int mask = 255;
        if (src == null || src.length <= 0) {
            return null;
        } else {
            for (int i = 0; i < src.length; i++) {
                //二进制转Hex字符串
                temp = Integer.toHexString(src[i] & mask);
                if (temp.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(temp);
            }
            return stringBuilder.toString();
        }
    }
}
