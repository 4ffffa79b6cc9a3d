package com.brivazo.jscore.adapter;

public interface IDocument {
    void setDomain(String domain);

    void setReadyState(String state);

    /** Calls the listeners registered for type on the document. */
    void dispatchEvent(String type);
}
