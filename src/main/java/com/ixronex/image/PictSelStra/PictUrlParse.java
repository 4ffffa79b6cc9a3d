/*
 * Splits an image URL into its base path, its source size and format, and any size suffix already
 * appended, by finding the first _hash_WxH.ext pattern with an optional _WxH...ext tail. The
 * constructor does all the parsing; callers then read the public fields and ask isValid, which for
 * a suffixed URL also requires the suffix parsed by PictUrlPost to be valid.
 */
package com.ixronex.image.PictSelStra;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片选择服务
 * <p>
 * 图片 Url 解析类
 * <p>
 * 存储图片原始路径、图片后缀解析结果、图片原始尺寸和格式
 *
 */
public class PictUrlParse {

    public String fullPath = "";
    public PictUrlPost pictUrlPost = null;
    public String oriPath = "";
    public String format = "";
    public int oriWidth = -1;
    public int oriHeight = -1;
    public boolean onlyOriPath = false;

    /**
     * The hash run is 18 to 37 letters or digits; the optional group matches a suffix such as
     * _360x999.c.75.webp.
     */
    private final String fullRegex = "_[a-zA-Z0-9]{18,37}_\\d+x\\d+\\.[a-zA-Z]+(_\\d+x\\d+(\\.\\S+){0,1}\\.[a-zA-Z]+){0,1}";
    Pattern pathPattern = Pattern.compile(fullRegex);
    Pattern hashPattern = Pattern.compile("[a-zA-Z0-9]{18,37}");
    private boolean valid = true;

    public PictUrlParse(String fullPath) {

        if (fullPath == null || fullPath.length() == 0) {
            this.fullPath = "";
            markInvalid();
            return;
        } else {
            this.fullPath = fullPath;
        }

        try {
            String matchPath = matchPath(fullPath);

            if (matchPath == null || "".equals(matchPath)) {
                markInvalid();
                return;
            }

            // The match starts with an underscore, so the first item is empty, the hash is
            // items[1], the size items[2] and any suffix items[3].
            String[] items = matchPath.split("_");

            // Three items mean no suffix: oriPath is the whole input, including any text after the
            // match, and the empty PictUrlPost placeholder is invalid, which isValid ignores in
            // this case.
            if (items.length == 3) {
                onlyOriPath = true;
                oriPath = this.fullPath;
                parseSizeAndFormat(items[2]);
                pictUrlPost = new PictUrlPost("");

                if (!matchesHash(items[1])) {
                    valid = false;
                }

            } else {
                onlyOriPath = false;
                // split treats the matched text as a regular expression and keeps what precedes
                // it; e.g. a_<hash>_800x600.jpg_360x999.c.75.webp gives oriPath
                // a_<hash>_800x600.jpg.
                oriPath = this.fullPath.split(matchPath)[0] + "_" + items[1] + "_" + items[2];
                parseSizeAndFormat(items[2]);
                pictUrlPost = new PictUrlPost(items[3]);

                if (!matchesHash(items[1])) {
                    valid = false;
                }
            }

            // Sizes stay at -1 whenever parseSizeAndFormat returns early, so this catches any size
            // that was never read.
            if (oriWidth < 0 || oriHeight < 0) {
                markInvalid();
            }

        } catch (Exception e) {
            markInvalid();

        }
    }

    private boolean matchesHash(String hash) {
        if (hashPattern.matcher(hash).find()) {
            return true;
        }
        return false;

    }

    private String matchPath(String path) {
        Matcher matcher = pathPattern.matcher(path);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    /**
     * Expects W x H . ext; e.g. 800x600.jpg sets format jpg, width 800 and height 600, and a
     * number too large for int is caught and marks the parse invalid.
     */
    void parseSizeAndFormat(String sizeAndFormat) {
        if (sizeAndFormat == null) {
            markInvalid();
            return;
        }

        String[] wh = sizeAndFormat.split("\\.");
        if (wh.length != 2) {
            markInvalid();
            return;
        }
        format = wh[1];

        String[] xy = wh[0].split("x");
        if (xy.length < 2) {
            markInvalid();
            return;
        }
        try {
            oriWidth = Integer.valueOf(xy[0]);
            oriHeight = Integer.valueOf(xy[1]);
        } catch (Exception e) {
            markInvalid();
        }
    }

    public void markInvalid() {
        valid = false;
    }

    public boolean isValid() {
        if (onlyOriPath) {
            return valid;
        } else {
            return valid && pictUrlPost.isValid();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PictUrlParse{");
        sb.append("fullPath='").append(fullPath).append('\'');
        sb.append(", pictUrlPost=").append(pictUrlPost);
        sb.append(", oriPath='").append(oriPath).append('\'');
        sb.append(", ifOnlyOriPath=").append(onlyOriPath);
        sb.append(", oriWidth=").append(oriWidth);
        sb.append(", oriHeight=").append(oriHeight);
        sb.append(", isValid=").append(valid);
        sb.append('}');
        return sb.toString();
    }
}
