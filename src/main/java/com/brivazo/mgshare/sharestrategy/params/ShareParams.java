package com.brivazo.mgshare.sharestrategy.params;

/**
 * What one share carries to a platform's strategy. The platforms read the same values under their
 * own names: QQ's summary and targetUrl are the content and the link, WeChat's type is the target.
 */
public class ShareParams {
    public String targetType;
    public String type;
    public String title;
    public String content;
    public String summary;
    public String link;
    public String targetUrl;
    public String imageUrl;
    /** Weibo's text tail; the strategy fills its default when empty. */
    public String suffix;
    /** The WeChat mini program page to open instead of the link, with the program's user name. */
    public String miniProgramPath;
    public String miniProgramUserName;
    public boolean withShareTicket;

    public ShareParams(String targetType, String title, String content, String miniProgramPath, String link, String imageUrl) {
        this.targetType = targetType;
        this.type = targetType;
        this.title = title;
        this.content = content;
        this.summary = content;
        this.miniProgramPath = miniProgramPath;
        this.link = link;
        this.targetUrl = link;
        this.imageUrl = imageUrl;
    }
}
