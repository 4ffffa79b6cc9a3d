/*
 * Builds the node tree from tokens. Start tags of div, img, body and script open containers on a
 * stack, end tags of those names pop it, and character tokens set the text of the top container. A
 * node is created only when the start tag carries a tag attribute, and the body node becomes the
 * root. Script tags are collected as ScriptNode objects instead of tree nodes.
 */
package com.brivazo.xcore.parser;

import com.brivazo.xcore.ui.NodeCreator;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.ChildContainer;
import com.brivazo.xcore.ui.cssnode.NodeContext;

import java.util.ArrayList;
import java.util.List;

public class RenderTreeBuilder {

    private CSSBaseNode rootNode;

    private StyleParser styleParser = new StyleParser();

    /**
     * Holds the open containers, with null entries for container tags that created no node, so
     * that end tags still pop the matching level.
     */
    private ObjectStack<ChildContainer> nodeStack = new ObjectStack<ChildContainer>();

    private List<ScriptNode> scripts = new ArrayList<ScriptNode>();

    private NodeContext nodeContext;
    private NodeCreator nodeCreator;

    RenderTreeBuilder(NodeContext nodeContext){
        this.nodeContext = nodeContext;
        this.nodeCreator = nodeContext.getNodeCreator();
    }

    void dispatch(RenderToken token){
        // An UNINITIALIZED token matches no case and is ignored.
        RenderToken.TokenType type = token.getType();
        switch(type){
            case START_TAG:
                handleStartTag(token);
                break;
            case END_TAG:
                handleEndTag(token);
                break;
            case CHARACTER:
                handleCharacters(token);
                break;
        }
    }

    private void handleStartTag(RenderToken token){
        String tag = token.getTagName().toString();
        // script node
        if("script".equals(tag)){
            ScriptNode scriptNode = new ScriptNode();
            scripts.add(scriptNode);
            scriptNode.addAttributes(token.getAttributes());
            // Open script tags are pushed so their text reaches ScriptNode.setText and their end
            // tag pops them; ScriptNode drops any children appended to it.
            if(!token.isSelfClosing()){
                nodeStack.push(scriptNode);
            }
            return;
        }

        if(isContainerTag(tag)){
            List<StringBuilder> styles = new ArrayList<StringBuilder>(2);
            List<RenderToken.Attribute> attrs = new ArrayList<RenderToken.Attribute>(3);
            CSSBaseNode node = null;
            ChildContainer parent = null;
            for(RenderToken.Attribute attribute : token.getAttributes()){
                if(isStyleAttribute(attribute.name)){
                    styles.add(attribute.value);
                }else if(isPassThroughAttribute(attribute.name)){
                    attrs.add(attribute);
                }
                // The node type comes from the tag attribute's value, except on body, where the
                // node-type attribute is used and defaults to listview. The loop keeps going, so
                // style and pass-through attributes after tag are still gathered.
                if(attribute.name.toString().equals("tag")){
                    if("body".equals(tag)){
                        // node hierarchy top node - root node
                        String nodeType = findNodeType(token.getAttributes());
                        node = nodeCreator.createCSSNode(nodeType);
                        rootNode = node;
                    }else{
                        node = nodeCreator.createCSSNode(attribute.value.toString());
                    }
                }
            }
            if(!nodeStack.isEmpty()){
                // The parent is read before this tag is pushed, so it is the enclosing container,
                // or null for the outermost tag.
                parent = nodeStack.peek();
            }
            // Self-closing tags and img are not pushed, as no end tag is expected for them; a null
            // node is still pushed to keep the stack level.
            if(!token.isSelfClosing() && !token.getTagName().toString().equals("img")){
                nodeStack.push(node);
            }
            if(node == null){
                return;
            }
            applyStyles(node, styles);
            applyAttributes(node, attrs);
            if(parent != null){
                parent.appendChild(node);
            }
        }
    }

    private void handleEndTag(RenderToken token){
        if(!nodeStack.isEmpty()){
            String tag = token.getTagName().toString();
            // Any container end tag pops the top entry without matching its name, so "</div>"
            // closes whatever container is open.
            if(isContainerTag(tag)){
                nodeStack.pop();
            }
        }
    }

    private void handleCharacters(RenderToken token){
        if(nodeStack.isEmpty()){
            return;
        }
        ChildContainer peek = nodeStack.peek();
        if(peek != null){
            // Whitespace is normalized before the text is stored on the top container.
            peek.setText(HtmlTextUtils.normalizeWhitespace(token.getText()));
        }
    }

    private boolean isContainerTag(String name) {
        return "div".equals(name)
                || "img".equals(name)
                || "body".equals(name)
                || "script".equals(name);
    }

    private boolean isPassThroughAttribute(StringBuilder name) {
        String n = name.toString();
        return "src".equals(n)
                || "data-server-rendered".equals(n)
                || "suffix".equals(n)
                || "node-type".equals(n);
    }

    private boolean isStyleAttribute(StringBuilder name) {
        return name.toString().equals("style");
    }

    private void applyStyles(CSSBaseNode node, List<StringBuilder> styles) {
        for(StringBuilder style : styles){
            styleParser.parseInlineStyle(style);
            styleParser.applyStyles(node);
        }
    }

    private void applyAttributes(CSSBaseNode node, List<RenderToken.Attribute> attrs) {
        for(RenderToken.Attribute attr : attrs){
            node.setAttribute(attr.name.toString(), attr.value.toString());
        }
    }

    private String findNodeType(List<RenderToken.Attribute> attrs){
        for(RenderToken.Attribute attr : attrs){
            if(attr.name.toString().equalsIgnoreCase("node-type")){
                return attr.value.toString();
            }
        }
        // Used when body has no node-type attribute.
        return "listview";
    }

    public CSSBaseNode getRoot() {
        return rootNode;
    }

    public List<ScriptNode> getScripts() {
        return scripts;
    }
}
