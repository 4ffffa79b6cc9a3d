package com.squareup.picasso;

import java.io.IOException;

/**
 * Stand-in for the Picasso fork's handler of http(s) images (see Callback): fetched with the
 * downloader, tried again as often as NetDynamicConfig says.
 */
class NetworkRequestHandler extends RequestHandler {

    private final Downloader downloader;

    NetworkRequestHandler(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public boolean canHandle(Request data) {
        String scheme = data.uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Downloader.Response response = downloader.load(request.uri, networkPolicy);
        if (response == null || response.getInputStream() == null) {
            throw new IOException("No image from " + request.uri);
        }
        return new Result(response.getInputStream(),
                response.isCached() ? Picasso.LoadedFrom.DISK : Picasso.LoadedFrom.NETWORK);
    }

    @Override
    int getRetryCount() {
        return NetDynamicConfig.getInstance().getRetryCount();
    }
}
