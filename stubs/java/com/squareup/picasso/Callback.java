package com.squareup.picasso;

/**
 * Stand-in for the Picasso fork's Callback (the app's com/squareup/picasso files build on a
 * modified Picasso core that is not served; the served Picasso 2.5.2 has other signatures and
 * clashes with the fork's own AssetRequestHandler and ImageViewAction): told when a load into an
 * ImageView ends.
 */
public interface Callback {
    void onSuccess();

    void onError();
}
