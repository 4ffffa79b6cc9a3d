package com.brivazo.base.data.publish.drag;

import java.io.Serializable;

/**
 * One entry of the publish page's drag-sorted picture list, kept with the draft.
 */
public class Item implements Serializable {
}
