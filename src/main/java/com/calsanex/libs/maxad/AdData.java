/*
 * Holds the ad unit IDs, one per format, that the ad managers read through AdHelper.adData; the
 * five-argument constructor sets all but MREC, which keeps its default.
 */
package com.calsanex.libs.maxad;

class AdData {
    public String VIDEO = "YOUR_VIDEO_AD_UNIT_ID";
    public String INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public String BANNER = "YOUR_BANNER_AD_UNIT_ID";
    public String NATIVE = "YOUR_BANNER_AD_UNIT_ID";
    public String MREC = "YOUR_MREC_AD_UNIT_ID";
    public String SPLASH = "YOUR_SPLASH_AD_UNIT_ID";


    public AdData() {

    }

    public AdData(String VIDEO, String INTERSTITIAL, String BANNER, String NATIVE, String SPLASH) {
        this.VIDEO = VIDEO;
        this.INTERSTITIAL = INTERSTITIAL;
        this.BANNER = BANNER;
        this.NATIVE = NATIVE;
        this.SPLASH = SPLASH;
    }
}
