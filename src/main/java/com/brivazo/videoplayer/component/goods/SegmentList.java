/*
 * Holds the product items of one DataProducer sorted by start time and finds the item playing at a
 * given time. A null producer or null item list gives an empty list, so lookups return null.
 */
package com.brivazo.videoplayer.component.goods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 分册列表
 */
public class SegmentList {

    private final List<? extends DataProducer.ProducerCallback> items;

    public SegmentList(DataProducer producer) {
        if (producer != null && producer.getItems() != null) {
            items = producer.getItems();
            // Sorts the list returned by getItems in ascending start time. Collections.sort is
            // stable, so items with equal starts keep their order.
            Collections.sort(items, new Comparator<DataProducer.ProducerCallback>() {
                @Override
                public int compare(DataProducer.ProducerCallback lhs, DataProducer.ProducerCallback rhs) {
                    return lhs.getStartTime() < rhs.getStartTime() ? -1
                            : (lhs.getStartTime() > rhs.getStartTime() ? 1 : 0);
                }
            });
        } else {
            items = new ArrayList<>();
        }
    }

    public List<? extends DataProducer.ProducerCallback> getItems() {
        return items;
    }

    public DataProducer.ProducerCallback findItemAt(long currentMs) {
        for (DataProducer.ProducerCallback item : getItems()) {
            // Ranges are half-open. An item spanning 5000–8000 matches 5000 but not 8000. Null
            // items are skipped, and with overlaps the earliest start wins.
            if (item != null && currentMs >= item.getStartTime() && currentMs < item.getEndTime()) {
                return item;
            }
        }
        return null;
    }
}
