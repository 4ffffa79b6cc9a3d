/*
 * Implemented by MGProgressbar, which maps these calls onto its circular spinner.
 */
package com.brivazo.uikit.progressbar;

/**
 * 进度条的显示、隐藏和点击控制
 */
public interface ProgressController {

    void showProgress();

    void hideProgress();

    void clickable(boolean clickable);

}
