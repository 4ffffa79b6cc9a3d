/*
 * Base payload for BaseShareCardView.setData, holding an optional SHResource and a link string
 * that starts empty, not null.
 */
package com.brivazo.base.utils.social;

import com.brivazo.base.data.share.SHResource;

public class ShareData {
    private SHResource resource;
    
    public String imLink = "";
    
    public void setResource(SHResource resource) {
        this.resource = resource;
    }

    public SHResource getResource() {
        return resource;
    }
}
