/*
 * Parses the size suffix of an image URL, such as 360x999.c.75.webp, into a size key, a quality
 * and a format. PictUrlPostKey holds the width, height and crop part and compares by those values.
 * Parsing happens in the constructors; copy and clone rebuild from the original string instead of
 * copying fields, and validity flags record any parse failure.
 */
package com.ixronex.image.PictSelStra;

/**
 * 图片选择服务
 * <p>
 * 图片后缀信息
 * <p>
 * 格式、质量以及 PictUrlPostKey 的容器类
 *
 */
public class PictUrlPost {

    public String format = "";

    int quality = -1;

    /**
     * The default key 0x0 splits into only two items, so EMPTY is itself invalid and an empty
     * suffix reports invalid.
     */
    PictUrlPostKey postKey = PictUrlPostKey.EMPTY;

    boolean postValid = true;

    public String oriPostString = "";

    @Override
    public Object clone() {
        return copy();
    }

    public PictUrlPost(String oriPostString) {
        this.oriPostString = oriPostString;

        if (this.oriPostString == null || this.oriPostString.length() == 0) {
            postValid = false;
        } else {
            parse();
        }
    }

    public PictUrlPost copy() {
        return new PictUrlPost(oriPostString);
    }

    void parse() {

        try {
            // Splits on x, space and dot: 360x360.jpg gives three items and a key with placeholder
            // part NNNNN, 360x999.c.jpg gives four, and 360x999.c.75.webp gives five with quality
            // 75; without an explicit quality it is 81.
            String[] items = this.oriPostString.split("[x \\.]");

            if (items.length == 3) {
                String keystr = items[0] + "x" + items[1] + ".NNNNN";
                postKey = new PictUrlPostKey(keystr);
                quality = 81;
                format = items[2];
                postValid = true;
            } else if (items.length == 4) {
                String keystr = items[0] + "x" + items[1] + "." + items[2];
                postKey = new PictUrlPostKey(keystr);
                quality = 81;
                format = items[3];
                postValid = true;
            } else if (items.length == 5) {
                String keystr = items[0] + "x" + items[1] + "." + items[2];
                postKey = new PictUrlPostKey(keystr);
                // A non-numeric quality throws here and is caught below, which marks the suffix
                // invalid.
                quality = Integer.parseInt(items[3]);
                format = items[4];
                postValid = true;
            } else {
                postValid = false;
            }
            // Copies the key's validity into postValid, so a bad key such as one with a
            // non-numeric width invalidates the whole suffix.
            if (postKey != null && !postKey.isValid()) {
                postValid = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            postValid = false;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PictUrlPost{");
        sb.append("format='").append(format).append('\'');
        sb.append(", qualit=").append(quality);
        sb.append(", pictUrlPostKey=").append(postKey);
        sb.append(", isPostValid=").append(postValid);
        sb.append(", OriPostString='").append(oriPostString).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public boolean isValid() {
        if (postKey == null) {
            return false;
        } else {
            return this.postValid && postKey.isValid();
        }
    }

    public int getQuality() {
        return quality;
    }

    public PictUrlPostKey getPostKey() {
        return postKey;
    }

    public static class PictUrlPostKey {

        public final static PictUrlPostKey EMPTY = new PictUrlPostKey("0x0");

        int compWidth = -1;
        int compHeight = -1;
        public String cutProp = "";
        boolean valid = true;
        public String key = "";

        @Override
        public Object clone() {
            return copy();
        }

        /**
         * A null or empty key leaves valid false and both sizes at -1.
         */
        public PictUrlPostKey(String key) {
            if (key != null && key.length() != 0) {
                this.key = key;
                parse();
            } else {
                valid = false;
            }
        }

        public PictUrlPostKey copy() {
            return new PictUrlPostKey(key);
        }

        void parse() {

            try {
                // Needs exactly width, height and crop part; e.g. 360x480.c gives compWidth 360,
                // compHeight 999 and cutProp c, because any height unequal to the width is stored
                // as 999.
                String[] items = key.split("[x \\.]");
                if (items == null || items.length != 3) {
                    valid = false;
                    return;
                }
                compWidth = Integer.parseInt(items[0]);
                compHeight = Integer.parseInt(items[1]);
                if (compWidth != compHeight) {
                    compHeight = 999;
                }
                cutProp = items[2];

                valid = true;
            } catch (Throwable t) {
                valid = false;
            }

        }

        public int getCompHeight() {
            return compHeight;
        }

        public int getCompWidth() {
            return compWidth;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PictUrlPostKey that = (PictUrlPostKey) o;

            if (compWidth != that.compWidth) {
                return false;
            }
            if (compHeight != that.compHeight) {
                return false;
            }
            return cutProp != null ? cutProp.equals(that.cutProp) : that.cutProp == null;

        }

        @Override
        public int hashCode() {
            int result = compWidth;
            result = 31 * result + compHeight;
            result = 31 * result + (cutProp != null ? cutProp.hashCode() : 0);
            return result;
        }

        public boolean isValid() {
            return valid;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PictUrlPostKey{");
            sb.append("compHeight=").append(compHeight);
            sb.append(", compWidth=").append(compWidth);
            sb.append(", cutProp='").append(cutProp).append('\'');
            sb.append(", isValid=").append(valid);
            sb.append(", key='").append(key).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
