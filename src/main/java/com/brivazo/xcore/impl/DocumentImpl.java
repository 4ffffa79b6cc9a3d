/*
 * Backs the JS document object. Each document builds its own NodeContext with a body node, makes
 * elements from tag names through that context's node creator, and finds elements by walking the
 * node tree from the body. It keeps page-level event listeners per type, which dispatchEvent fires
 * and clearListeners drops. The cookie field reads from the process-wide XCookieStore for the
 * window's current URL, while writes go through the CoreContext.
 */
package com.brivazo.xcore.impl;

import com.brivazo.jscore.adapter.IDocument;
import com.brivazo.jscore.core.JSField;
import com.brivazo.jscore.core.JSFunction;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.jscore.core.JavaObjectWrap;
import com.brivazo.xcore.base.cookie.XCookieStore;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.CSSBodyNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.util.JSCallbackHolder;

import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * window.document: makes elements from tag names (through the page's node factories), finds them
 * by id, holds the body, and its readyState, domain and cookie.
 */
public class DocumentImpl extends JavaObjectWrap implements IDocument {
    private final CoreContext context;
    private final GlobalObjectImpl window;
    private final NodeContext nodeContext;
    private final ElementImpl body;
    /**
     * One holder per event type, created on the first addEventListener for that type.
     */
    private final Map<String, JSCallbackHolder> listeners = new HashMap<>();
    private String domain = "";
    private String readyState = "loading";

    /**
     * Package-private, so only code in this package creates documents.
     */
    DocumentImpl(CoreContext context, GlobalObjectImpl window) {
        this.context = context;
        this.window = window;
        nodeContext = new NodeContext(context);
        // The body node is registered with the node context before it is wrapped, and then linked
        // back to its element, so node and element refer to each other.
        CSSBodyNode bodyNode = new CSSBodyNode(nodeContext);
        nodeContext.setBody(bodyNode);
        body = new ElementImpl(bodyNode);
        bodyNode.setElement(body);
    }

    public NodeContext getCSSNodeContext() {
        return nodeContext;
    }

    @Override
    public void setDomain(String domain) {
        // A null domain becomes "", so the domain field never reads as null.
        this.domain = domain == null ? "" : domain;
    }

    @JSField(field = "domain")
    public String getDomain() {
        return domain;
    }

    @Override
    public void setReadyState(String state) {
        readyState = state;
    }

    @JSField(field = "readyState")
    public String getReadyState() {
        return readyState;
    }

    @Override
    public void dispatchEvent(String type) {
        JSCallbackHolder holder = listeners.get(type);
        if (holder != null) {
            // A type with no listeners is ignored; otherwise the holder's callbacks are given a
            // new event of that type.
            holder.invokeAll(new com.brivazo.jscore.adapter.JSEvent(type));
        }
    }

    @JSMethod
    public void addEventListener(String type, JSFunction listener) {
        JSCallbackHolder holder = listeners.get(type);
        if (holder == null) {
            holder = new JSCallbackHolder(type);
            listeners.put(type, holder);
        }
        // Adding to an existing holder keeps the listeners already registered for that type.
        holder.addCallback(listener);
    }

    @JSMethod
    public void removeEventListener(String type, JSFunction listener) {
        JSCallbackHolder holder = listeners.get(type);
        if (holder != null) {
            holder.removeCallback(listener);
        }
    }

    /** Page-level listeners go with the page when another one is loaded. */
    void clearListeners() {
        listeners.clear();
    }

    @JSField(field = "body")
    public ElementImpl getBody() {
        return body;
    }

    /** A new element for tag, or null when no node factory knows the tag. */
    @JSMethod
    public ElementImpl createElement(String tag) {
        CSSBaseNode node = nodeContext.getNodeCreator().createCSSNode(tag);
        return node == null ? null : ElementImpl.of(node);
    }

    @JSMethod
    public ElementImpl createTextNode(String text) {
        // A text node is the node made for the tag "textnode"; when no factory makes one, the
        // result is null.
        CSSBaseNode node = nodeContext.getNodeCreator().createCSSNode("textnode");
        if (node == null) {
            return null;
        }
        node.setText(text);
        return ElementImpl.of(node);
    }

    @JSMethod
    public ElementImpl getElementById(String id) {
        // Searches depth-first from the body, checking each node before its children, so the first
        // match in document order wins; a null id matches nothing and gives null.
        CSSBaseNode found = find(nodeContext.getBody(), id);
        return found == null ? null : ElementImpl.of(found);
    }

    private static CSSBaseNode find(CSSBaseNode node, String id) {
        if (id != null && id.equals(node.getAttribute("id"))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            CSSBaseNode found = find(node.getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @JSField(field = "cookie")
    public String getCookie() {
        StringBuilder cookies = new StringBuilder();
        try {
            // Joins the cookies for the current href, so a=1 and b=2 yield "a=1; b=2" and no
            // cookies yield "".
            for (HttpCookie cookie : XCookieStore.getInstance().get(URI.create(window.location.getHref()))) {
                if (cookies.length() > 0) {
                    cookies.append("; ");
                }
                cookies.append(cookie.getName()).append('=').append(cookie.getValue());
            }
        } catch (IllegalArgumentException badUrl) {
            // no cookies for a page without a URL
        }
        return cookies.toString();
    }

    @JSField(field = "cookie", method = JSField.Method.Set)
    public void setCookie(String cookie) {
        // The whole assignment string is passed with the page's href to the CoreContext; nothing
        // is written to XCookieStore here.
        context.setCookie(window.location.getHref(), cookie);
    }
}
