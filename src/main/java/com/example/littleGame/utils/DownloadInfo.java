/*
 * Holds path, URL, bridge handler and auto-name flag of one queued download;
 * Downloader.cleanDownloadTask reads them back to start it through load.
 */
package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

class DownloadInfo {
    private String path = "";
    private String url = "";
    private CompletionHandler<String> handler = null;
    private Boolean isAutoName = false;
    /**
     * This form sets isAutoName to true, which Downloader.load passes to setPath as its second
     * argument.
     */
    public DownloadInfo(String path,String url, CompletionHandler<String> handler){
        this.url = url;
        this.path =path;
        this.handler = handler;
        isAutoName = true;
    }
    public DownloadInfo(String path, String url, CompletionHandler<String> handler,Boolean bAuto){
        this.url = url;
        this.path =path;
        this.handler = handler;
        isAutoName = bAuto;
    }
    public  String getPath(){
        return this.path;
    }
    public String getUrl(){
        return this.url;
    }

    public CompletionHandler<String> getHandler(){
        return this.handler;
    }

    public Boolean getAutoName() {
        return isAutoName;
    }
}
