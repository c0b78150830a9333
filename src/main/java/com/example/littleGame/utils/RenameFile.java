/*
 * Moves a file off the main thread by copying its bytes to the new path and then deleting the old
 * file. The outcome goes to the completion handler as a string, where empty means success.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import wendu.dsbridge.CompletionHandler;

public class RenameFile extends AsyncTask<String, Integer, String> {

    public RenameFile(CompletionHandler<String> handler) {
        mhandler = handler;
    }

    CompletionHandler<String> mhandler;
    @Override
    protected String doInBackground(String... params) {
        String oldPath = params[0];
        String newPath = params[1];

        // Both paths must be present and non-empty; otherwise an error text is returned instead of
        // thrown.
        if(oldPath == null|| newPath == null || oldPath.isEmpty() || newPath.isEmpty()){
            return "RenameFile  params error!";
        }

        //新旧路径相同，直接返回空字符串
        if(oldPath.equals(newPath)){
            return "";
        }
        String msg = "";
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            // try-with-resources closes both streams before the delete. A missing source throws
            // here, before anything is deleted.
            try (InputStream is = new FileInputStream(oldFile);
                 OutputStream out = new FileOutputStream(newFile)) {
                // Copies in 1024-byte chunks and writes only the len bytes each read returned.
                byte[] buff = new byte[1024];
                int len;
                while ((len = is.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
            }
            oldFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message becomes the result, so any non-empty text reports a failed
            // move.
            msg = e.getMessage();
        }

        return msg;
    }

    protected void onPostExecute(String results){
        mhandler.complete(results);
    }
}
