package com.squareup.picasso;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.daltarix.ImageCache;
import com.daltarix.ImageResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Picasso fork's Picasso (the app's com/squareup/picasso files build on a
 * modified Picasso core that is not served; the served Picasso 2.5.2 has other signatures and
 * clashes with the fork's own AssetRequestHandler and ImageViewAction). One instance per process
 * loads images by uri (assets, files, content and http(s) through CacheDownloader), caches them
 * in the image cache of its CacheManager and sets them into ImageViews or hands them to Targets.
 */
public class Picasso {

    public enum LoadedFrom {
        MEMORY(Color.GREEN), DISK(Color.BLUE), NETWORK(Color.RED);

        final int debugColor;

        LoadedFrom(int debugColor) {
            this.debugColor = debugColor;
        }
    }

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    /** Gives the bytes of a uri before the network is asked (CacheDownloader). */
    public interface UriLoader {
        LoadResult load(Uri uri);
    }

    private static volatile Picasso singleton;

    final Context context;
    final Dispatcher dispatcher;
    final CacheManager cacheManager;
    private final List<RequestHandler> requestHandlers;
    private final List<UriLoader> uriLoaders = new CopyOnWriteArrayList<UriLoader>();
    final Map<Object, Action> targetToAction = new WeakHashMap<Object, Action>();
    boolean indicatorsEnabled;

    /**
     * The fork's switch for WebImageView: true works out the size variant of a url on the
     * calling thread before loading, false (the default) on a background thread.
     */
    public boolean loadSync;

    private Picasso(Context context) {
        this.context = context;
        this.dispatcher = new Dispatcher(context);
        this.cacheManager = new CacheManager(context, 2);
        this.requestHandlers = new ArrayList<RequestHandler>(Arrays.asList(new AssetRequestHandler(context),
                new FileRequestHandler(context), new NetworkRequestHandler(new CacheDownloader(context))));
    }

    public static Picasso with(Context context) {
        if (singleton == null) {
            synchronized (Picasso.class) {
                if (singleton == null) {
                    singleton = new Picasso(context.getApplicationContext());
                }
            }
        }
        return singleton;
    }

    public List<UriLoader> getUriLoaders() {
        return uriLoaders;
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri);
    }

    /** A null path loads nothing (the target gets its placeholder); an empty one is an error. */
    public RequestCreator load(String path) {
        if (path == null) {
            return new RequestCreator(this, null);
        }
        if (path.trim().length() == 0) {
            throw new IllegalArgumentException("Path must not be empty.");
        }
        return load(Uri.parse(path));
    }

    public RequestCreator load(File file) {
        return file == null ? new RequestCreator(this, null) : load(Uri.fromFile(file));
    }

    public void cancelRequest(ImageView view) {
        cancelExistingRequest(view);
    }

    public void cancelRequest(Target target) {
        cancelExistingRequest(target);
    }

    /** Whether the plain image of this url is in the memory cache. */
    public boolean isCached(String url) {
        return quickMemoryCacheCheck(Utils.createKey(new RequestCreator(this, Uri.parse(url)).createRequest())) != null;
    }

    public boolean areIndicatorsEnabled() {
        return indicatorsEnabled;
    }

    public void setIndicatorsEnabled(boolean enabled) {
        indicatorsEnabled = enabled;
    }

    ImageCache cache() {
        return cacheManager.getCache();
    }

    ImageResult quickMemoryCacheCheck(String key) {
        return cache().get(key, null);
    }

    RequestHandler handlerFor(Request data) {
        for (RequestHandler handler : requestHandlers) {
            if (handler.canHandle(data)) {
                return handler;
            }
        }
        return null;
    }

    void cancelExistingRequest(Object target) {
        Utils.checkMain();
        Action action = targetToAction.remove(target);
        if (action != null) {
            action.cancel();
            dispatcher.dispatchCancel(action);
        }
    }

    void enqueueAndSubmit(Action action) {
        Object target = action.getTarget();
        if (target != null && targetToAction.get(target) != action) {
            cancelExistingRequest(target);
            targetToAction.put(target, action);
        }
        dispatcher.dispatchSubmit(action);
    }

    /** On the main thread: tells each action of the hunter that is still wanted. */
    void complete(BitmapHunter hunter) {
        List<Action> actions;
        synchronized (dispatcher) {
            actions = new ArrayList<Action>(hunter.actions);
        }
        for (Action action : actions) {
            if (action.cancelled) {
                continue;
            }
            Object target = action.getTarget();
            if (target != null && targetToAction.get(target) == action) {
                targetToAction.remove(target);
            }
            if (hunter.result != null) {
                action.complete(hunter.result, hunter.loadedFrom);
            } else {
                action.error();
            }
        }
    }
}
