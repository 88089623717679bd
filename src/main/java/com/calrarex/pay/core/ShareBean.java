/*
 * Holds the content for sharing: a title, text, an image URL and one target URL per share channel.
 * The image URL starts from the static default when the object is made, and each instance can
 * replace it on its own.
 */
package com.calrarex.pay.core;

public class ShareBean {
    /**
     * imageUrl is static: the default image of every instance.
     */
    public static String imageUrl = "http://static.example/upload/images/shareappv2.png?ver=1.6.2";//图片路径
    /**
     * Copied from the static field when the object is created, so later changes to
     * ShareBean.imageUrl do not affect objects already built.
     */
    private String shareImageUrl = ShareBean.imageUrl;
    private String title;
    private String text;//文本内容
    private String weiboShareUrl; //分享新浪
    private String qZoneShareUrl;//分享空间
    private String wechatShareUrl;//微信
    private String wechatFriendUrl;//微信朋友圈
    private String qqUrl;//qq


    /**
     * The full constructor always overwrites the default image, so passing null leaves the image
     * null rather than falling back to the static value.
     */
    public ShareBean(String imageUrl, String title, String text, String weiboShareUrl, String qZoneShareUrl, String wechatShareUrl, String wechatFriendUrl, String qqUrl) {
        // Assigning through the constructor or setImageUrl changes the image for this object
        // only; the static imageUrl supplies the default.
        this.shareImageUrl = imageUrl;
        this.title = title;
        this.text = text;
        this.weiboShareUrl = weiboShareUrl;
        this.qZoneShareUrl = qZoneShareUrl;
        this.wechatShareUrl = wechatShareUrl;
        this.wechatFriendUrl = wechatFriendUrl;
        this.qqUrl = qqUrl;
    }

    /**
     * Every field except the image is null here; the image keeps the static default that was
     * current at construction.
     */
    public ShareBean() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the per-instance image, not the static default, once a constructor argument or
     * setImageUrl has replaced it.
     */
    public String getImageUrl() {
        return shareImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.shareImageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeiboShareUrl() {
        return weiboShareUrl;
    }

    public void setWeiboShareUrl(String weiboShareUrl) {
        this.weiboShareUrl = weiboShareUrl;
    }

    public String getqZoneShareUrl() {
        return qZoneShareUrl;
    }

    public void setqZoneShareUrl(String qZoneShareUrl) {
        this.qZoneShareUrl = qZoneShareUrl;
    }

    public String getWechatShareUrl() {
        return wechatShareUrl;
    }

    public void setWechatShareUrl(String wechatShareUrl) {
        this.wechatShareUrl = wechatShareUrl;
    }

    public String getWechatFriendUrl() {
        return wechatFriendUrl;
    }

    public void setWechatFriendUrl(String wechatFriendUrl) {
        this.wechatFriendUrl = wechatFriendUrl;
    }

    public String getQqUrl() {
        return qqUrl;
    }

    public void setQqUrl(String qqUrl) {
        this.qqUrl = qqUrl;
    }

    @Override
    public String toString() {
        // Reports shareImageUrl under the label imageUrl, so the output shows this object's own
        // image value.
        return "ShareBean{" +
                "imageUrl='" + shareImageUrl + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", weiboShareUrl='" + weiboShareUrl + '\'' +
                ", qZoneShareUrl='" + qZoneShareUrl + '\'' +
                ", wechatShareUrl='" + wechatShareUrl + '\'' +
                ", wechatFriendUrl='" + wechatFriendUrl + '\'' +
                ", qqUrl='" + qqUrl + '\'' +
                '}';
    }
}
