/*
 * Runs FileInner.WriteFile off the main thread, passing its three params straight through, then
 * reports the Boolean result to the handler on the main thread.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

// 使用原生方法写文件
class WriteFile extends AsyncTask<String, Integer, Boolean> {
    public WriteFile(CompletionHandler<Boolean> handler) {
        mhandler = handler;
    }

    CompletionHandler<Boolean> mhandler;

    protected Boolean doInBackground(String... params) {
        return FileInner.WriteFile(params[0], params[1], params[2]);
    }

    protected void onPostExecute(Boolean results) {
        mhandler.complete(results);
    }

}
