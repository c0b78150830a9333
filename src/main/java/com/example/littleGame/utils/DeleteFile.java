/*
 * Deletes the file named by the first execute argument through FileInner.DeleteFile off the main
 * thread, then hands its Boolean result to the bridge handler from onPostExecute on the UI thread.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

public class DeleteFile extends AsyncTask<String, Integer, Boolean> {
    CompletionHandler<Boolean> mhandler;
    public DeleteFile(CompletionHandler<Boolean> handler){
        mhandler = handler;
    }
    @Override
    protected Boolean doInBackground(String... params) {
        return FileInner.DeleteFile(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mhandler.complete(result);
    }
}
