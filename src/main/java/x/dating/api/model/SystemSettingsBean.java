/*
 * Plain settings model holding a client version code, an image server object, a keywords string,
 * two per-platform int flags, an XMPP service domain, push settings and a show-rate value. Unlike
 * the notice models, it does not extend XResp.
 */
package x.dating.api.model;

public class SystemSettingsBean {

    private int versionCode; // int32 客户端版本号
    private ImageSeverBean imageServer;
    /**
     * A single String; any list structure inside it is not parsed here.
     */
    private String fixedKeywords;
    /**
     * These flags are ints, not booleans, so values other than 0 and 1 pass through unchanged;
     * both start at 0 until set.
     */
    private int isAndroidSignWithGold;
    private int isIosSignWithGold;
    private String xmppServiceDomain;
    /**
     * pushSettings and showRate are plain ints, and their meanings are not spelled out in this
     * class.
     */
    private int pushSettings;
    private int showRate;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public ImageSeverBean getImageServer() {
        return imageServer;
    }

    public void setImageServer(ImageSeverBean imageServer) {
        this.imageServer = imageServer;
    }

    public String getFixedKeywords() {
        return fixedKeywords;
    }

    public void setFixedKeywords(String fixedKeywords) {
        this.fixedKeywords = fixedKeywords;
    }

    public int getIsAndroidSignWithGold() {
        return isAndroidSignWithGold;
    }

    public void setIsAndroidSignWithGold(int isAndroidSignWithGold) {
        this.isAndroidSignWithGold = isAndroidSignWithGold;
    }

    public int getIsIosSignWithGold() {
        return isIosSignWithGold;
    }

    public void setIsIosSignWithGold(int isIosSignWithGold) {
        this.isIosSignWithGold = isIosSignWithGold;
    }

    public String getXmppServiceDomain() {
        return xmppServiceDomain;
    }

    public void setXmppServiceDomain(String xmppServiceDomain) {
        this.xmppServiceDomain = xmppServiceDomain;
    }

    public int getPushSettings() {
        return pushSettings;
    }

    public void setPushSettings(int pushSettings) {
        this.pushSettings = pushSettings;
    }

    public int getShowRate() {
        return showRate;
    }

    public void setShowRate(int showRate) {
        this.showRate = showRate;
    }
}
