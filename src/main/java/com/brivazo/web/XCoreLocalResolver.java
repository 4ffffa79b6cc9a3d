/*
 * Maps a page URL flagged with _xcore=1 to a local .xc package path and exposes it as a
 * StringPair: the local path is first and the original URL is second. Both stay null until
 * resolveLocalPage sees a flagged URL. buildXcPath derives the package path, and HDPBundle
 * resolves it to an HTML path, using the corrected time in seconds as the version.
 */
package com.brivazo.web;

import android.content.Context;
import android.util.Log;

import com.brivazo.hdp.bundle.HDPBundle;
import com.brivazo.hybrid.util.HybridConfig;
import com.brivazo.hybrid.util.PackageReporter;
import com.brivazo.hybrid.UrlMatcher;
import com.brivazo.mwpsdk.api.MState;
import com.brivazo.xcoreapp4mgj.model.StringPair;

public class XCoreLocalResolver implements StringPair {

    private String localPath = null;
    private String sourceUrl = null;

    /**
     * 根据配置来获取本地XCORE资源路径
     * @param uriStr
     */
    public void resolveLocalPage(Context context, String uriStr) {
        // A plain substring test, so _xcore=1 anywhere in the string counts; unflagged URLs leave
        // both fields as they were.
        if (uriStr.contains("_xcore=1")) {
            setSourceUrl(uriStr);

            String packagePath = buildXcPath(uriStr);

            // getCorrectionTime is divided by 1000, turning milliseconds into seconds; for example
            // 1500000 becomes 1500.
            long version = MState.getState().getCorrectionTime() / 1000l;
            // The lookup runs only when virtual URLs are enabled and the time is corrected;
            // otherwise localPath keeps its previous value.
            if (HybridConfig.isVirtualUrlEnabled() &&
                    MState.getState().isTimeCorrected())
            {
                String path = HDPBundle.getInstance(context).getHtmlPath(packagePath, version);

                PackageReporter.reportPackageAccess(HDPBundle.getInstance(context)
                        .getBundleInfo4Html(packagePath, version), packagePath,
                        path);
                // A null lookup result sets localPath to null.
                localPath = (path == null) ? null : path;
            }
        }
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    @Override
    public String getFirst() {
        return localPath;
    }

    @Override
    public String getSecond() {
        return sourceUrl;
    }

    private String buildXcPath(String origin) {
        UrlMatcher urlMatcher = new UrlMatcher(origin);
        String path = urlMatcher.getFullPath();
        // A path ending in .html has every .html in the full path replaced by .xc, so
        // shop/detail.html becomes shop/detail.xc. Any other path, including a null one, gets
        // /index.xc appended, so shop becomes shop/index.xc.
        if (urlMatcher.getPath() != null) {
            if (urlMatcher.getPath().endsWith(".html")) {
                path = path.replace(".html", ".xc");
            }
            else {
                path += "/index.xc";
            }
        }
        else {
            path += "/index.xc";
        }
        Log.d("XcoreLocalUrl", "path for xc:"+path);
        return path;
    }

}
