/*
 * Drives parsing: reads html through CharReader, lets RenderTokenizer assemble tokens and passes
 * each completed one to RenderTreeBuilder, then keeps the builder's root node and script list.
 */
package com.brivazo.xcore.parser;

import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;

import java.util.List;

/**
 *  Parses html into a CSSBaseNode hierarchy
 */
public class HtmlRenderParser{

    private CSSBaseNode root;
    private List<ScriptNode> scripts;
    private NodeContext  nodeContext;

    public HtmlRenderParser(NodeContext indexContext){
        this.nodeContext = indexContext;
    }

    public void parse(String html) {
        try{
            CharReader reader = new CharReader(html);
            RenderTokenizer tokenizer = new RenderTokenizer();
            RenderToken token = new RenderToken();
            RenderTreeBuilder builder = new RenderTreeBuilder(nodeContext);
            // One token object is reused; reset after each dispatch clears it for the next token.
            while(reader.hasNext()){
                if(tokenizer.tokenize(reader, token)){
                    builder.dispatch(token);
                    token.reset();
                }
            }
            this.root = builder.getRoot();
            this.scripts = builder.getScripts();
        }catch (Exception e){
            this.root = null;
            this.scripts = null;
            e.printStackTrace();
        }
    }

    public CSSBaseNode getRoot() {
        return root;
    }
}
