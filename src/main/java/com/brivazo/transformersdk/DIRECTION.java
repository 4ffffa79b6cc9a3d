package com.brivazo.transformersdk;

/**
 * The side a tag's arrow points to; TagData.arrowDirection holds its ordinal.
 */
public enum DIRECTION {
    LEFT, RIGHT, UP, DOWN
}
