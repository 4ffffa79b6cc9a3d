/*
 * Marks the goods ranges on the bottom bar's seek bar and sets its progress drawable. The drawable
 * is applied both from attach and from setDrawable, so a host may choose it before or after the
 * bar is found. The segments are requested on each onPrepareComplete, when the video's total time
 * is there to scale them by.
 */
package com.brivazo.videoplayer.component.seekbar;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.ResourceIds;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.bottom.ProgressComponent;
import com.brivazo.videoplayer.component.goods.SegmentHelper;
import com.brivazo.videoplayer.component.goods.SegmentList;

import rx.functions.Action1;

/**
 * The bottom bar's seek bar, with the goods segments of the video marked on it once its length is
 * known, and a progress drawable the host may choose.
 */
public class MoguVideoSeekComponent extends ProgressComponent {
    private SegmentationSeekBar seekBar;
    private int progressDrawable;

    @Override
    public void attach(VideoContext context) {
        super.attach(context);
        // Stays null until attach has run; applyDrawable and the segment step do nothing while it
        // is.
        seekBar = (SegmentationSeekBar) view.findViewById(ResourceIds.Id.player_progressbar);
        applyDrawable();
    }

    public void setDrawable(int progressDrawable) {
        this.progressDrawable = progressDrawable;
        applyDrawable();
    }

    private void applyDrawable() {
        // Zero means no drawable was chosen, so the bar keeps the one from its layout.
        if (seekBar != null && progressDrawable != 0) {
            seekBar.setProgressDrawable(context.getResources().getDrawable(progressDrawable));
        }
    }

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
        super.handleEvent(event, args);
        if (event == IVideo.Event.onPrepareComplete && seekBar != null) {
            // Each onPrepareComplete subscribes again, and each result replaces the bar's earlier
            // segments.
            SegmentHelper.observeGoods(video).subscribe(new Action1<SegmentList>() {
                @Override
                public void call(SegmentList segments) {
                    seekBar.setSegments(SegmentHelper.buildSegments(segments, video.getTotalTime()));
                }
            });
        }
    }
}
