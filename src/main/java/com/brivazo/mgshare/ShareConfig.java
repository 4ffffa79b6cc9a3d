/*
 * Reads the mini program type from stored preferences and accepts only 0, 1 or 2; any other stored
 * value is replaced by 0.
 */
package com.brivazo.mgshare;

import com.ixronex.utils.MGPreferenceManager;

public class ShareConfig {

    public static int getMiniProgramType() {
        int miniProgramType = MGPreferenceManager.getInstance().getInt("_key_share_mini_program_type");
        if (!isValidMiniProgramType(miniProgramType)) {
            miniProgramType = 0;
        }
        return miniProgramType;
    }

    private static boolean isValidMiniProgramType(int type) {
        if (type != 0 && type != 1 && type != 2) {
            return false;
        } else {
            return true;
        }
    }
}
