package com.brivazo.base.utils.social;

/**
 * A constellation fortune (componentId 3).
 */
public class ShareConstellationData extends ComponentShareData {
    public String logo;
}
