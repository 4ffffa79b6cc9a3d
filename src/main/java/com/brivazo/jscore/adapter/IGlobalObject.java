package com.brivazo.jscore.adapter;

/**
 * The page's global object: the parts of the browser object model the engine and its host use.
 */
public interface IGlobalObject {
    IWindow window();

    IDocument document();

    ILocation location();

    IHistory history();

    ILoader loader();
}
