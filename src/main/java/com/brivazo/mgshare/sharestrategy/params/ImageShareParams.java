package com.brivazo.mgshare.sharestrategy.params;

/**
 * A share handed to another app (Facebook, Twitter, ...) through the system: the picture is saved
 * and sent to that app's package with the content as text.
 */
public class ImageShareParams extends ShareParams {
    public String packageName;
    /** The app's name, shown when it is not installed. */
    public String appName;

    public ImageShareParams(String title, String content, String miniProgramPath, String link, String imageUrl,
                            String packageName, String appName) {
        super("system", title, content, miniProgramPath, link, imageUrl);
        this.packageName = packageName;
        this.appName = appName;
    }
}
