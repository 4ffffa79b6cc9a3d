/*
 * Holds the points banner that follows publishing: a top picture and its link, the divider line
 * and dot pictures, the step and button backgrounds, and the list of steps. Each getter returns
 * its field as set, so any of them may be null.
 */
package com.brivazo.base.data.share;

import java.util.List;

/**
 * The points banner shown after publishing: its picture and link, and the steps to earn points.
 */
public class ShareTopBannerIntegralData {
    private String topImg;
    private String jumpUrl;
    private String splitLine;
    private String splitDot;
    private String stepBg;
    private String stepBtnBg;
    /**
     * Unlike the welcome list, this list gets no empty default: getSteps returns null when no
     * steps were set.
     */
    private List<Step> steps;

    public String getTopImg() {
        return topImg;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getSplitLine() {
        return splitLine;
    }

    public String getSplitDot() {
        return splitDot;
    }

    public String getStepBg() {
        return stepBg;
    }

    public String getStepBtnBg() {
        return stepBtnBg;
    }

    public List<Step> getSteps() {
        return steps;
    }

    /**
     * One step of earning points: a title, a subtitle, a content title and text, and a button with
     * its text and the link it opens.
     */
    public static class Step {
        private String title;
        private String subTitle;
        private String contentTitle;
        private String contentDesc;
        private String btnTitle;
        private String btnLink;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public String getContentDesc() {
            return contentDesc;
        }

        public String getBtnTitle() {
            return btnTitle;
        }

        public String getBtnLink() {
            return btnLink;
        }
    }
}
