/*
 * Keeps a list of entries and a current index; each entry carries a page number, so states pushed
 * by pushState share their page's number while page loads take a new one from lastPage.
 * LocationImpl feeds it: setURL makes the first entry and assign pushes a new page. go() moves the
 * index under the lock and then, outside it, either has the window load the page again or updates
 * location and sends popstate.
 */
package com.brivazo.xcore.impl;

import com.brivazo.jscore.adapter.IHistory;
import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.jscore.core.JSField;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.jscore.core.JSObject;
import com.brivazo.jscore.core.JavaObjectWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * window.history: the pages loaded in this view (location.href) and the states pushed by page JS
 * (pushState). Going to an entry of another page loads that page again; going to a state of the
 * same page sends "popstate" to the window.
 */
public class HistoryImpl extends JavaObjectWrap implements IHistory {

    private static final class Entry {
        final String url;
        final Object state;
        /**
         * Entries with equal page numbers belong to the same loaded page; go() uses this to choose
         * between a reload and popstate.
         */
        final int page;

        Entry(String url, Object state, int page) {
            this.url = url;
            this.state = state;
            this.page = page;
        }
    }

    private final GlobalObjectImpl window;
    private final List<Entry> entries = new ArrayList<>();
    /**
     * -1 until the first entry; the getters treat that as an empty history.
     */
    private int index = -1;
    /**
     * Last page number handed out; the first page gets 1.
     */
    private int lastPage;

    HistoryImpl(GlobalObjectImpl window) {
        this.window = window;
    }

    synchronized void start(String url) {
        // Only the very first URL becomes an entry; later calls leave history alone.
        if (entries.isEmpty()) {
            entries.add(new Entry(url, null, ++lastPage));
            index = 0;
        }
    }

    /** Adds an entry after the current one, dropping those ahead; newPage for a page load. */
    synchronized void push(String url, Object state, boolean newPage) {
        // Example: with entries A, B, C and index 0, pushing D removes C and B and leaves A, D.
        while (entries.size() > index + 1) {
            entries.remove(entries.size() - 1);
        }
        // A state push keeps the current page's number; without a current entry it starts a new
        // page.
        int page = newPage || index < 0 ? ++lastPage : entries.get(index).page;
        entries.add(new Entry(url, state, page));
        index = entries.size() - 1;
    }

    public synchronized boolean canGoBack() {
        return index > 0;
    }

    public synchronized boolean canGoForward() {
        return index >= 0 && index < entries.size() - 1;
    }

    @Override
    @JSMethod
    public void go(int delta) {
        Entry from;
        Entry to;
        synchronized (this) {
            int target = index + delta;
            // Out-of-range moves and a delta of 0 do nothing, so back() on the first entry is a
            // no-op.
            if (delta == 0 || target < 0 || target >= entries.size()) {
                return;
            }
            from = entries.get(index);
            to = entries.get(target);
            index = target;
        }
        // The window is called after the lock is released; navigate does not push, so the entries
        // stay as they are.
        if (to.page != from.page) {
            window.navigate(to.url);
        } else {
            window.location.setURL(to.url);
            JSEvent popstate = new JSEvent("popstate");
            popstate.setProperty("state", to.state);
            window.dispatchEvent(popstate);
        }
    }

    @JSMethod
    public void back() {
        go(-1);
    }

    @JSMethod
    public void forward() {
        go(1);
    }

    @JSMethod
    public void pushState(JSObject state, String title, String url) {
        // Without a url the state is pushed for the current href.
        String target = url == null ? window.location.getHref() : url;
        push(target, state, false);
        window.location.setURL(target);
    }

    @JSMethod
    public synchronized void replaceState(JSObject state, String title, String url) {
        // With no entry yet there is nothing to replace and the call is ignored; the page number
        // is kept, so go() still treats the entry as the same page.
        if (index >= 0) {
            Entry current = entries.get(index);
            entries.set(index, new Entry(url == null ? current.url : url, state, current.page));
            window.location.setURL(url == null ? current.url : url);
        }
    }

    @JSField(field = "length")
    public synchronized int getLength() {
        return entries.size();
    }

    @JSField(field = "state")
    public synchronized Object getState() {
        return index < 0 ? null : entries.get(index).state;
    }
}
