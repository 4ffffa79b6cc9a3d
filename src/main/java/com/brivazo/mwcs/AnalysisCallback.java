package com.brivazo.mwcs;

import java.util.Map;

/**
 * Supplied by the app to hear what the long link does: errors, transport results, push metadata
 * and completed streams.
 */
public interface AnalysisCallback {

    void onException(Throwable ex);

    void onTransportStatus(StatsTraceTransport statsTraceTransport, Status status);

    void onMetadata(int id, int ts, Map<Integer, String> metadata, int flag, int dataLength, byte[] data);

    void onStreamComplete(Connection connection, MwcsTrack mwcsTrack, Status status);
}
