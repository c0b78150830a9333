/*
 * Runs FileInner.getFileDirSize off the main thread for the first path passed to execute, then
 * hands the byte total to the CompletionHandler on the main thread.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

public class GetFileSizes extends AsyncTask<String, Integer, Long> {
    CompletionHandler<Long> mhandler;
    public  GetFileSizes(CompletionHandler<Long> handler )
    {
        mhandler=handler;
    }
    //访问耗时操作
    @Override
    protected Long doInBackground(String... params) {


        // Only params[0] is read; any further paths are ignored.
        return  FileInner.getFileDirSize(params[0]);
    }
    //完成后回调结果
    @Override
    protected void onPostExecute(Long i) {
        mhandler.complete(i);

    }

}
