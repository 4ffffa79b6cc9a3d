/*
 * Attaches the task's statistics to its response extras under "NetStatistics", where
 * RequestValve's callback reads them, then dispatches the task and proceeds.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.request.Response2;
import com.brivazo.mwpsdk.request.NetStatEvent;
import com.brivazo.mwpsdk.request.NetTask;
import com.brivazo.wtpipeline.Flow;

public class NetStatValve extends AbstractLogValve {

    @Override
    public void handle(Flow pipe) {
        super.handle(pipe);
        NetTask task = pipe.getResult();
        NetStatEvent netStat = task.getStatistics();

        Response2 response = task.getResponse();
        // When there is no response, nothing is attached, but dispatch and proceed still run.
        if (response != null) {
            response.getExtras().put("NetStatistics", netStat);
        }

        task.dispatch();
        pipe.proceed();
    }

}
