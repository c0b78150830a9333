// Stand-in for Play Core's AssetPackState (app-store delivery service, not rebuilt). status() uses
// Play Core's AssetPackStatus numbers (1 pending, 2 downloading, 4 completed, 5 failed, 6 canceled,
// 7 waiting for wifi), errorCode() its AssetPackErrorCode numbers (0 none, negative on failure).
package com.google.android.play.core.assetpacks;

public class AssetPackState {
    private final String name;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    public AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public int errorCode() {
        return errorCode;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    public int transferProgressPercentage() {
        return totalBytesToDownload == 0 ? 0 : (int) (bytesDownloaded * 100 / totalBytesToDownload);
    }
}
