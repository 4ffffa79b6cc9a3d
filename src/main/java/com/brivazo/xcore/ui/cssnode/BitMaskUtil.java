package com.brivazo.xcore.ui.cssnode;

/**
 * Splits an int into a 2-bit tag in bits 31-30 and a 30-bit value.
 */
public class BitMaskUtil {

    /**
     * Negative as an int, so do not test masked results with > 0.
     */
    public static final int MASK_TOP_BIT = 0xc0000000; //2bit = 1100 0000 ... 0000

    public static int getTopBits(int type) {
        return type & MASK_TOP_BIT;
    }

    /**
     * Example: mergeTopBits(0x00000005, 0x40000001) is 0x40000005; the low bits of topBit are
     * dropped.
     */
    public static int mergeTopBits(int data, int topBit) {
        //reset the top bit of data to 0, then set it
        return (data & (~MASK_TOP_BIT)) | (topBit & MASK_TOP_BIT);
    }

    /**
     * Example: getLowBits(0xC0000003) is 3.
     */
    public static int getLowBits(int value) {
        return value & (~MASK_TOP_BIT);
    }
}
