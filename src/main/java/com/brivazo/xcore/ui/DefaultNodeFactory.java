/*
 * Maps markup tag names to the built-in node types in two separate steps: createCSSNode builds the
 * style and layout node for a tag, and createNodeImpl builds the rendering implementation for a
 * shadow node of a tag. Each method returns null for a tag it does not know, which lets a caller
 * such as NodeCreator fall through to the next registered factory. The two tables differ. Some
 * tags only have a CSS node here (textnode, span, layoutview, rclist) and some only an
 * implementation (body, inner-cell). Several aliases are folded to one canonical name when the CSS
 * node is built.
 */
package com.brivazo.xcore.ui;

import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;
import com.brivazo.xcore.ui.cssnode.CSSFrameAnimNode;
import com.brivazo.xcore.ui.cssnode.CSSHorizontalListViewNode;
import com.brivazo.xcore.ui.cssnode.CSSImageNode;
import com.brivazo.xcore.ui.cssnode.CSSInputNode;
import com.brivazo.xcore.ui.cssnode.CSSLabelNode;
import com.brivazo.xcore.ui.cssnode.CSSLayoutViewNode;
import com.brivazo.xcore.ui.cssnode.CSSListShadowNode;
import com.brivazo.xcore.ui.cssnode.CSSListViewNode;
import com.brivazo.xcore.ui.cssnode.CSSScrollViewNode;
import com.brivazo.xcore.ui.cssnode.CSSSelectNode;
import com.brivazo.xcore.ui.cssnode.CSSSliderImageNode;
import com.brivazo.xcore.ui.cssnode.CSSSliderViewNode;
import com.brivazo.xcore.ui.cssnode.CSSSpanNode;
import com.brivazo.xcore.ui.cssnode.CSSTextAreaNode;
import com.brivazo.xcore.ui.cssnode.CSSTextNode;
import com.brivazo.xcore.ui.cssnode.CSSViewNode;
import com.brivazo.xcore.ui.cssnode.CSSViewPagerNode;
import com.brivazo.xcore.ui.cssnode.CSSXSliderViewNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.cssnode.xmodule.CSSRCListModuleNode;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.body.BodyNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.frameanim.FrameAnimNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.image.ImageNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.input.InputNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.label.LabelNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.listview.HorizontalListViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.recycler.PRRecyclerViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.scrollview.ScrollViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.select.SelectNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.sliderimage.SliderImageNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.textarea.TextAreaNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.viewpager.ViewPagerNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.xcanvas.XCanvasNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.xslider.XSliderNodeImpl;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * Records five of the CSS node classes built below on this factory type, and RUNTIME retention
 * keeps that list readable through reflection.
 */
@SupportedClasses(classes = {CSSCanvasNode.class, CSSInputNode.class,
        CSSViewPagerNode.class, CSSRCListModuleNode.class, CSSImageNode.class})
class DefaultNodeFactory extends NodeFactory {

    @Override
    public CSSBaseNode createCSSNode(String tagName, NodeContext cssContext, int nodeIndex) {
        CSSBaseNode cssNode = null;
        // Most tags compare case-insensitively, so "View" and "VIEW" both give a CSSViewNode. The
        // chain is checked top to bottom and the first match wins.
        if (tagName.equalsIgnoreCase("view")) {
            cssNode = new CSSViewNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("label")) {
            cssNode = new CSSLabelNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("richtext")) {
            cssNode = new CSSRichTextNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equals("textnode")) {
            cssNode = new CSSTextNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equals("span")) {
            cssNode = new CSSSpanNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("image")) {
            cssNode = new CSSImageNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("listview")) {
            // The list view constructors take no tag name, unlike the other nodes.
            cssNode = new CSSListViewNode(cssContext, nodeIndex);
        } else if (tagName.equalsIgnoreCase("slider-image")) {
            cssNode = new CSSSliderImageNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("scrollview")) {
            cssNode = new CSSScrollViewNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("xinput") || tagName.equalsIgnoreCase("input")) {
            cssNode = new CSSInputNode(cssContext, "input", nodeIndex);
        } else if (tagName.equalsIgnoreCase("listview-shadow") || tagName.equalsIgnoreCase("cell")) {
            cssNode = new CSSListShadowNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("frame-animate")) {
            cssNode = new CSSFrameAnimNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("sliderview")) {
            cssNode = new CSSSliderViewNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("xtextarea") || tagName.equalsIgnoreCase("textarea")) {
            cssNode = new CSSTextAreaNode(cssContext, "textarea", nodeIndex);
        } else if (tagName.equalsIgnoreCase("xselect") || tagName.equalsIgnoreCase("select")) {
            cssNode = new CSSSelectNode(cssContext, "select", nodeIndex);
        } else if (tagName.equalsIgnoreCase("xslider")) {
            cssNode = new CSSXSliderViewNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("layoutview")) {
            cssNode = new CSSLayoutViewNode(cssContext, tagName, nodeIndex);
        }  else if (tagName.equalsIgnoreCase("horizontal-listview")) {
            cssNode = new CSSHorizontalListViewNode(cssContext, nodeIndex);
        } else if (tagName.equalsIgnoreCase("xcanvas")) {
            cssNode = new CSSCanvasNode(cssContext, tagName, nodeIndex);
        } else if (tagName.equalsIgnoreCase("xviewpager")) {
            cssNode = new CSSViewPagerNode(cssContext, tagName, nodeIndex);
        }
        else if (tagName.equalsIgnoreCase("rclist")) {
            // Returns directly instead of assigning cssNode, which gives the same result as
            // falling through to the final return.
            return new CSSRCListModuleNode(cssContext, tagName, nodeIndex);
        }
        // Null when no branch matched, which tells the caller to try the next factory.
        return cssNode;
    }

    @Override
    public INodeImpl createNodeImpl(String tagName, CoreContext coreContext, ShadowNode node) {
        INodeImpl nodeImpl = null;
        switch (tagName) {
            // body has no CSS node branch above and is only built here.
            case "body":
                nodeImpl = BodyNodeImpl.createView(coreContext, node);
                break;
            case "view":
            // Cell-like tags all render as a plain view, including inner-cell, which createCSSNode
            // has no branch for.
            case "inner-cell":
            case "listview-shadow":
            case "cell":
                nodeImpl = ViewNodeImpl.createView(coreContext, node);
                break;
            case "scrollview":
                nodeImpl = ScrollViewNodeImpl.createView(coreContext, node);
                break;
            case "label":
                nodeImpl = LabelNodeImpl.createView(coreContext, node);
                break;
            case "image":
                nodeImpl = ImageNodeImpl.createView(coreContext, node);
                break;
            // listview renders through the recycler-based implementation rather than a dedicated
            // list class.
            case "listview":
                nodeImpl = PRRecyclerViewNodeImpl.createView(coreContext, node);
                break;
            case "slider-image":
                nodeImpl = SliderImageNodeImpl.createView(coreContext, node);
                break;
            case "frame-animate":
                nodeImpl = FrameAnimNodeImpl.createView(coreContext, node);
                break;
            // richtext shares the label implementation; only its CSS node differs.
            case "richtext":
                nodeImpl = LabelNodeImpl.createView(coreContext, node);
                break;
            case "sliderview":
                nodeImpl = SliderViewNodeImpl.createView(coreContext, node);
                break;
            case "input":
                nodeImpl = InputNodeImpl.createView(coreContext, node);
                break;
            case "textarea":
                nodeImpl = TextAreaNodeImpl.createView(coreContext, node);
                break;
            case "select":
                nodeImpl = SelectNodeImpl.createView(coreContext, node);
                break;
            case "xslider":
                nodeImpl = XSliderNodeImpl.createView(coreContext, node);
                break;
            case "horizontal-listview":
                nodeImpl = HorizontalListViewNodeImpl.createView(coreContext, node);
                break;
            case "xcanvas":
                nodeImpl = XCanvasNodeImpl.createView(coreContext, node);
                break;
            case "xviewpager":
                nodeImpl = ViewPagerNodeImpl.createView(coreContext, node);
                break;

        }
        // Null for tags with no case, such as textnode, span, layoutview, rclist, xinput or
        // xtextarea, so NodeCreator moves on to later factories.
        return nodeImpl;
    }

}
