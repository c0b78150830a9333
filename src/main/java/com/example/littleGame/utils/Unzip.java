/*
 * Extracts a zip file into a target folder on a background thread using ZipUtils.UnZipFolder. The
 * completion handler gets null on success or an error text otherwise.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

public class Unzip extends AsyncTask<String, Integer, String> {

    public Unzip(CompletionHandler<String> handler) {
        mhandler = handler;
    }

    CompletionHandler<String> mhandler;

    @Override
    protected String doInBackground(String... params) {
        String zipFile = params[0];
        String path = params[1];
        // Stays null unless extraction throws, so null is the success value.
        String retMsg = null;
        // A missing source file returns a message without attempting extraction.
        if (!FileInner.Exists(zipFile)) {
            return "zip fail src file is NULL";
        }

        try {
            ZipUtils.UnZipFolder(zipFile, path);
        } catch (Exception ex) {
            ex.printStackTrace();
            // toString, not getMessage: an EOFException from a cut-short zip has no message, and
            // null would read as success.
            retMsg = ex.toString();
        }
        return retMsg;
    }

    protected void onPostExecute(String results) {
        mhandler.complete(results);
    }
}
