/*
 * Runs FileInner.ReadFile on a background thread, using params[0] as the path and UTF-8, then
 * passes the string it returns to the handler on the main thread.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

// 使用原生方法读文件
class ReadFile extends AsyncTask<String, Integer, String> {
    public ReadFile(CompletionHandler<String> handler){
        mhandler = handler;
    }

    CompletionHandler<String> mhandler;
    protected String doInBackground(String... params){
        return FileInner.ReadFile(params[0], "utf-8");
    }

    protected void onPostExecute(String results){
        mhandler.complete(results);
    }

}
