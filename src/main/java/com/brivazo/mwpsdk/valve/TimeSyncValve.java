/*
 * Once per network property, reads the server timestamp from the mw-st response header. It stores
 * the difference from the local clock as the config manager's time offset and enables the manager
 * if it was disabled. The correct-time flag on the network property stops later responses from
 * recalculating the offset. A non-numeric timestamp is logged and ignored, and the flow then
 * proceeds.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.NetWorkProperty;
import com.brivazo.mwpsdk.util.IdGenerator;
import com.brivazo.mwpsdk.util.StringUtil;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.logging.Level;

public class TimeSyncValve extends DispatchLogValve {
    protected static final PlatformRegistry.PlatformLogger logger = PlatformRegistry.getPlatform().getLogger();

    /*
       Obtain server time from response headers to correct local time.
    */
    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);
        final RemoteContextImpl remoteContext = getRemoteContext(flow);
        MWPResponse response = remoteContext.currentResponse();
        NetWorkProperty networkProperty = remoteContext.getNetworkProperty();
        RemoteImpl remote = remoteContext.getOwner();

        try{
            if(!networkProperty.isCorrectTime()) {
                String timeStamp = IdGenerator.getHeader(
                        response.getHeaders(),
                        "mw-st");
                if (StringUtil.hasText(timeStamp)) {
                    // The offset is the server value minus local milliseconds. For example, mw-st
                    // 1000500 read at local time 1000000 gives an offset of 500, meaning the local
                    // clock is 500 behind.
                    long offset = Long.parseLong(timeStamp) - System.currentTimeMillis();
                    remote.getConfigManager().setTimeOffset(offset);
                    // Set only after a successful parse, so a missing or unparsable header leaves
                    // the next response to try again.
                    networkProperty.setCorrectTime(true);
                    if (!remote.getConfigManager().isEnabled()) {
                        remote.getConfigManager().setEnabled(true);
                    }
                }
            }
        } catch (NumberFormatException e){
            logger.logFormatted(
                    Level.WARNING,
                    "parse mw-st from response is error."
            );
        }

        flow.proceed();
    }
}
