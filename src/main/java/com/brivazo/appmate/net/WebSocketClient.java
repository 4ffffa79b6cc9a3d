/*
 * Keeps one socket connection to a remote server, created only when the app's BuildConfig reports
 * the debug package type. On open it publishes a start packet and then a grade-standard request.
 * Each incoming message is parsed as WebSocketData, and its publish packet is dispatched by topic
 * to answer heartbeats, open URIs or hand grade lists to GradeEvaluator. Outgoing items go through
 * send, which builds each envelope with a new LogPacketBuilder and serializes it with the shared
 * Gson. Close and error both go to onDisconnect, which reconnects only when reconnectEnabled is
 * set.
 */
package com.brivazo.appmate.net;

import android.text.TextUtils;
import android.util.Log;

import com.ixronex.utils.ApplicationContextGetter;
import com.google.gson.reflect.TypeToken;
import com.bellano.uri.UriNavigator;
import com.brivazo.appmate.core.GradeEvaluator;
import com.brivazo.appmate.data.DataPacket;
import com.brivazo.appmate.data.GradeData;
import com.brivazo.appmate.data.MGJAppMateLogItem;
import com.brivazo.appmate.data.WebSocketData;
import com.brivazo.appmate.util.GsonHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

public class WebSocketClient {

    private String logTag = "websocket";

    private WebSocketConnection socket;

    /**
     * Created eagerly, so the debug check and connection setup run the first time the class is
     * used.
     */
    private static WebSocketClient instance = new WebSocketClient();


    /**
     * Gates the reconnect in onDisconnect; starts as false.
     */
    private boolean reconnectEnabled = false;

    private boolean debugBuild = false;


    private WebSocketClient()
    {
        init();
    }

    public static WebSocketClient getInstance(){
        return instance;
    }

    /**
     * For non-debug packages socket stays null, which turns send into a no-op and makes sendRaw
     * return false.
     */
    private void init() {
        //仅在调试包中建立连接
        debugBuild = isDebugPackage();
        if (!debugBuild) {
            return;
        }
        // the system property appmate.server.url points the client at another server
        final URI uri = URI.create(System.getProperty("appmate.server.url", "ws://appmate-server.example"));
        socket = new WebSocketConnection(uri, new WebSocketConnection.Listener() {
            @Override
            public void onOpen() {
                // The start goes out first: it is the packet that renews the shared cookie and
                // subscribes to URL.Open. The grade request follows.
                Log.d(logTag, "Connected!");
                //发送start信息到后端
                sendStart();
                //请求评分标准
                requestGrades();
            }

            @Override
            public void onMessage(String message) {
                Log.d(logTag, String.format("Got string message! %s", message));
                try {
                    // A message that fails to parse is dropped without touching the connection.
                    // Only the publish part of the envelope is used; its subscribe part is
                    // ignored.
                    if (!TextUtils.isEmpty(message)) {
                        WebSocketData data = GsonHolder.getGson().fromJson(message, WebSocketData.class);
                        DataPacket dataPacket = data.getPublish();
                        //解析数据，分别做处理
                        handlePacket(dataPacket);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onClose(int code, String reason) {
                onDisconnect();
            }

            @Override
            public void onError(Exception error) {
                onDisconnect();
            }

            @Override
            public void onBinary(byte[] data) {

            }
        }, null);
    }

    /**
     * Goes through send, so it is dropped if the socket is not open; onOpen is the caller.
     */
    private void requestGrades() {
        MGJAppMateLogItem logItem = new MGJAppMateLogItem("standard");
        send(logItem);
    }


    /**
     * Dispatches on topic and ignores unknown ones. Any exception thrown while handling is logged,
     * not propagated.
     */
    private void handlePacket(DataPacket packet) {
        try {
            if (packet == null || TextUtils.isEmpty(packet.getTopic())) {
                return;
            }
            switch (packet.getTopic()) {
                // Each server SYN is answered with one heartack, which LogPacketBuilder publishes
                // on HeartBeat.ACK with an empty payload.
                case "HeartBeat.SYN": {
                    MGJAppMateLogItem logItem = new MGJAppMateLogItem("heartack");
                    send(logItem);
                    break;
                }
                case "URL.Open": {
                    if (packet.getPayload().containsKey("url")) {
                        UriNavigator.openUri(ApplicationContextGetter.instance().get(), (String) packet.getPayload().get("url"), null, true);
                    }
                    break;
                }
                // The standard value is turned into a string with toString, parsed again as JSON
                // into a List of GradeData, and passed to GradeEvaluator.setGrades.
                case "Exception.Standard.Response":
                    if (packet.getPayload().containsKey("standard")) {
                        String standard = packet.getPayload().get("standard").toString();
                        Type type = new TypeToken<List<GradeData>>() {
                        }.getType();
                        List<GradeData> gradeList = (List<GradeData>)GsonHolder.getGson().fromJson(standard, type);
                        //将服务端下发的等级评分保存
                        GradeEvaluator.getInstance().setGrades(gradeList);

                    }
                    break;
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Failed to handle packet", e);
        }
    }

    /**
     * Unlike send, skips the isOpen check, because it is called from onOpen, where the connection
     * has just opened.
     */
    private void sendStart() {
        try{
            WebSocketData data = new LogPacketBuilder().buildStart();
            sendData(data);
        }catch (Exception e){
            Log.e(logTag, "Failed to send start", e);
        }
    }


    private void onDisconnect() {
        if (socket != null && reconnectEnabled) {
            socket.reconnect(true);
        }
    }


    /**
     * Drops the item when there is no socket or it is not open, and swallows build and send
     * errors; items sent before the connection opens are not queued.
     */
    public void send(MGJAppMateLogItem logItem){
        try{
            if(socket == null || !socket.isOpen()){
                return;
            }
            // Each call uses a new builder, so the session id is recomputed per call while the
            // static cookie is shared.
            WebSocketData data = new LogPacketBuilder().build(logItem);
            sendData(data);
        }catch (Exception e){
        }
    }


    private void sendData(WebSocketData data){
        String message = GsonHolder.getGson().toJson(data);
        sendRaw(message);
    }

    /**
     * Returns false only when no socket exists; otherwise the full message is logged at info level
     * and then sent.
     */
    private boolean sendRaw(String message)
    {
        if (socket != null) {
            Log.i("websocket", message);
            socket.send(message);
            return true;
        }
        return false;
    }

    /**
     * Reads the static int packageType from BuildConfig by reflection. A missing class or field
     * leaves -1, so only an explicit 0 counts as debug.
     */
    boolean isDebugPackage(){
        int packageType = -1;
        try {
            Class<?> clazz = Class.forName("com.brivazo.BuildConfig");
            Field field = clazz.getField("packageType");
            packageType = field.getInt(clazz);
        } catch (Exception e) {
        }
        return packageType == 0;
    }

}
