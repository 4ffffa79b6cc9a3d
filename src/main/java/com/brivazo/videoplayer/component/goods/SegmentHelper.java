/*
 * Builds the product segment list from a video's data and turns it into merged fractional ranges
 * for a segmented seek bar. observeGoods is a synchronous Rx chain: a null video or
 * non-DataProducer data ends it without emitting. buildSegments clamps each item range to the
 * duration, merges overlapping ones and scales them to fractions.
 */
package com.brivazo.videoplayer.component.goods;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.component.seekbar.SegmentationSeekBar;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 载入分册信息并在 SeekBar 中展示分册进度
 */
public class SegmentHelper {

    /**
     * Emits exactly one SegmentList, or nothing, on subscription.
     */
    public static Observable<SegmentList> observeGoods(IVideo video) {
        return Observable.just(video).filter(new NonNullFilter<IVideo>()).map(new Func1<IVideo, IVideo.VideoData>() {
            @Override
            public IVideo.VideoData call(IVideo video) {
                return video.getVideoData();
            }
        })
                .filter(new Func1<IVideo.VideoData, Boolean>() {
                    @Override
                    public Boolean call(IVideo.VideoData data) {
                        return data instanceof DataProducer;
                    }
                })
                .map(new Func1<IVideo.VideoData, SegmentList>() {
                    @Override
                    public SegmentList call(IVideo.VideoData data) {
                        return new SegmentList((DataProducer) data);
                    }
                }).filter(new NonNullFilter<SegmentList>());
    }

    /**
     * Returns null for a null list, a duration of zero or less, or no items. It relies on
     * SegmentList's sort by start time. Example with duration 100000 and items [0,10000],
     * [5000,20000], [30000,40000]: the first two merge into 0–20000, so the result is segments (0,
     * 0.2) and (0.3, 0.4).
     */
    public static List<SegmentationSeekBar.Segment> buildSegments(SegmentList list, long durationMs) {
        if (list == null || durationMs <= 0) {
            return null;
        }

        List<? extends DataProducer.ProducerCallback> videos = list.getItems();
        if (videos.size() == 0) {
            return null;
        }

        long start = clampPosition(videos.get(0).getStartTime(), durationMs);
        long end = clampPosition(videos.get(0).getEndTime(), durationMs);
        List<SegmentationSeekBar.Segment> segments = new ArrayList<>();
        if (videos.size() == 1) {
            segments.add(toSegment(start, end, durationMs));
        } else {
            for (int i = 1; i < videos.size(); i++) {
                DataProducer.ProducerCallback video = videos.get(i);

                long currentStart = clampPosition(video.getStartTime(), durationMs);
                long currentEnd = clampPosition(video.getEndTime(), durationMs);
                // A strict comparison, so a range starting exactly where the previous one ends is
                // merged into it.
                if (currentStart > end) {
                    segments.add(toSegment(start, end, durationMs));
                } else {
                    // Overlap keeps the earlier start and the later of the two ends.
                    currentStart = start;
                    currentEnd = Math.max(end, currentEnd);
                }
                start = currentStart;
                end = currentEnd;
                // The open range is only written after the final item, so the last merged range is
                // never lost.
                if (i == videos.size() - 1) {
                    segments.add(toSegment(start, end, durationMs));
                }
            }
        }
        return segments;
    }

    private static SegmentationSeekBar.Segment toSegment(long start, long end, long durationMs) {
        // Both fractions lie in 0..1 because positions are clamped and the duration is positive.
        float startScale = start / (float) durationMs;
        float endScale = end / (float) durationMs;
        return new SegmentationSeekBar.Segment(startScale, endScale);
    }

    private static long clampPosition(long position, long durationMs) {
        if (position < 0) {
            position = 0;
        } else if (position > durationMs) {
            position = durationMs;
        }
        return position;
    }

    private static class NonNullFilter<T> implements Func1<T, Boolean> {
        @Override
        public Boolean call(T value) {
            return value != null;
        }
    }
}
