/*
 * Turns a config string into a HoustonCDNEntity whose url is that string, then fills the entity's
 * extData either from a non-empty string passed in or by downloading the url's body over HTTP.
 * buildEntity records the url in lastUrl, and cacheSign returns it, so the sign follows the most
 * recently built entity. The task reports itself as asynchronous.
 */
package com.brivazo.houstonsdk;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CdnProducer extends CacheTask<CacheEntity2> {

    /**
     * Stays "" until buildEntity runs, so cacheSign returns "" before any entity is built.
     */
    private String lastUrl = "";

    @Override
    protected void applyData(String data, CacheEntity2 entity) {
        applyExtData(data, (HoustonCDNEntity)entity);
    }

    @Override
    protected CacheEntity2 createEntity(String data) {
        return buildEntity(data);
    }

    protected HoustonCDNEntity buildEntity(String data) {
        HoustonCDNEntity entity = new HoustonCDNEntity();
        entity.url = data;
        lastUrl = data;
        return entity;
    }

    @Override
    protected String cacheSign() {
        return lastUrl;
    }

    /**
     * A non-empty string is used as extData as is, and only a null or empty string leads to the
     * blocking download.
     */
    protected void applyExtData(String data, HoustonCDNEntity entity) {
        if (!TextUtils.isEmpty(data)) {
            entity.extData = data;
            return;
        }

        downloadData(entity);
    }

    /**
     * Joins every line of the response with no separators, so a body of "a\nb" becomes "ab". An
     * empty url is rejected before connecting, and any failure inside the request, including the
     * 10 s connect or 15 s read timeout, is rethrown wrapped in a RuntimeException.
     */
    private void downloadData(HoustonCDNEntity entity) {
        if (TextUtils.isEmpty(entity.url)) {
            throw new IllegalArgumentException("url can not be null!");
        }
        InputStreamReader in = null;
        BufferedReader buff = null;
        try {
            URL url = new URL(entity.url);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            urlConnection.setReadTimeout(15 * 1000);

            in = new InputStreamReader(urlConnection.getInputStream(), "utf-8");
            buff = new BufferedReader(in);
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = buff.readLine()) != null) {
                sb.append(line);
            }
            entity.extData = sb.toString();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != buff) {
                try {
                    buff.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean isAsync() {
        return true;
    }
}
