package com.ixronex.image;

/**
 * Key of ImageMatchCache: an image url with the width it was matched for.
 */
class DataProducer {

    private final String url;
    private final int minWidth;

    DataProducer(String url, int minWidth) {
        this.url = url;
        this.minWidth = minWidth;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataProducer)) {
            return false;
        }
        DataProducer other = (DataProducer) o;
        return minWidth == other.minWidth && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode() {
        return 31 * (url == null ? 0 : url.hashCode()) + minWidth;
    }
}
