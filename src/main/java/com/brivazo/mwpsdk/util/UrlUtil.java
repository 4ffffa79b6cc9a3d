/*
 * Helpers for building request URLs and query strings, URL-encoding values, hashing strings with
 * MD5 and reading the charset from a Content-Type header. The URL builders catch their exceptions,
 * log them at WARNING through the platform logger and return the input unchanged or null, so
 * callers should check results.
 */
package com.brivazo.mwpsdk.util;

import com.brivazo.mwpsdk.PlatformRegistry;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class UrlUtil {

    protected final static PlatformRegistry.PlatformLogger logger = PlatformRegistry.getPlatform().getLogger();

    //直接对字符串进行拼接，参数会做encode
    public static String appendQuery(String stringUrl, Map<String, String> params) {
        String url = stringUrl;
        try {
            // Null params return the URL untouched; otherwise the map is encoded as UTF-8 and
            // joined on by appendQueryString.
            if (null != params) {
                String queryString = buildQueryString(params, "utf-8");
                url = appendQueryString(stringUrl, queryString);
            }
        } catch (Exception e) {
            logger.logThrowable(Level.WARNING, "[createUrl]createUrl new Url newInstance", e);
        }
        return url;
    }

    public static String appendQueryString(String stringUrl, String queryString) {
        String url = stringUrl;
        try {
            StringBuilder stringBuilder = new StringBuilder(stringUrl);
            // The query is appended after "?", or after "&" when the URL already has a query
            // part.
            if (StringUtil.isNotEmpty(queryString)) {
                stringBuilder.append(stringUrl.contains("?") ? "&" : "?");
                stringBuilder.append(queryString);
            }
            url = stringBuilder.toString();
        } catch (Exception e) {
            logger.logThrowable(Level.WARNING, "[createUrl]createUrl new Url newInstance", e);
        }
        return url;
    }

    /**
     * Same joining as appendQueryString, e.g. /p?a=1 with b=2 gives /p?a=1&b=2, but the result is
     * parsed as a URL, so text without a known protocol fails and null is returned.
     */
    public static URL buildUrl(String stringUrl, String queryString) {
        URL url = null;
        try {
            StringBuilder stringBuilder = new StringBuilder(stringUrl);
            if (StringUtil.isNotEmpty(queryString)) {
                stringBuilder.append(stringUrl.contains("?") ? "&" : "?");
                stringBuilder.append(queryString);
            }
            url = new URL(stringBuilder.toString());
        } catch (Exception e) {
            logger.logThrowable(Level.WARNING, "[createUrl]createUrl new Url newInstance", e);
        }
        return url;
    }

    public static String buildQueryString(Map<String, String> params, String charset) {
        if (StringUtil.isEmpty(charset)) {
            charset = "utf-8";
        }
        //用于存储组装后的result
        StringBuilder stringBuilder = new StringBuilder();
        if (null != params) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                try {
                    String key = URLEncoder.encode(entry.getKey(), charset);
                    // Concatenating with an empty string turns a null value into the text null;
                    // URLEncoder also turns spaces into +, so {a=x y, b=null} becomes
                    // a=x+y&b=null.
                    String value = URLEncoder.encode(entry.getValue() + "", charset);
                    stringBuilder.append(key).append("=").append(value);
                    // The separator is written only when another entry follows, so a fully encoded
                    // map ends without a trailing &.
                    if (iterator.hasNext()) {
                        stringBuilder.append("&");
                    }
                } catch (Throwable throwable) {
                    logger.logFormatted(Level.WARNING, "getQueryStr newInstance ---" + throwable.toString());
                }
            }
        }
        return stringBuilder.toString();
    }

    public static String urlEncode(String value, String charset) {
        String encoded = null;
        if (StringUtil.isEmpty(charset)) {
            charset = "utf-8";
        }
        try {
            // Returns null instead of throwing when the charset is unsupported.
            encoded = URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException ex) {
            logger.logThrowable(Level.WARNING, "encode error", ex);
        }
        return encoded;
    }

    public static String md5(String string) {
        if (string == null) {
            return "";
        }
        MessageDigest digester;
        String digestStr = "";
        try {
            digester = MessageDigest.getInstance("MD5");
            // getBytes without an argument uses the platform default charset, so non-ASCII input
            // hashes in that encoding.
            byte[] digested = digester.digest(string.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : digested) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the low two,
                // preserving a leading zero: byte 0x0a gives 10a, then 0a; the result is 32
                // lowercase hex characters.
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            digestStr = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            logger.logThrowable(Level.WARNING, "md5 newInstance", e);
        }
        return digestStr;
    }

    //返回headers中指定的字符集
    public static String getCharset(Map<String, String> headers, String defaultCharset) {
        // headers must be non-null, and the key is looked up exactly as Content-Type, so
        // differently cased keys are not found.
        String contentType = headers.get("Content-Type");
        if (null != contentType) {
            String[] arrays = contentType.split(";");
            // Segments after the first are parameters; e.g. text/html; charset=UTF-8 returns
            // UTF-8, while a value containing = splits into more than two parts and is skipped.
            for (int i = 1; i < arrays.length; ++i) {
                String[] charsetArray = arrays[i].trim().split("=");
                if (charsetArray.length == 2 && charsetArray[0].equals("charset")) {
                    return charsetArray[1];
                }
            }
        }
        return defaultCharset;
    }
}
