/*
 * Turns a successful response body into a Payload and attaches it to the response. Only a
 * non-empty body with state code 200 is parsed. The bytes are decoded with the charset named in
 * the headers, UTF-8 by default. They are then bound as a Payload of the request's return class,
 * of the type argument found on the callback's class, or as a plain Payload when neither is known.
 * A failed parse, or a missing ret with no "mw-ret" header, marks a JSON parse error and ends with
 * resume. Otherwise missing api and version are filled from the request and the flow proceeds.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.api.IRemoteCallback;
import com.brivazo.mwpsdk.callback.DispatchingCallback;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.Payload;
import com.brivazo.mwpsdk.util.ErrorCode;
import com.brivazo.mwpsdk.util.IdGenerator;
import com.brivazo.mwpsdk.util.JsonUtil2;
import com.brivazo.mwpsdk.util.UrlUtil;
import com.brivazo.wtpipeline.LabeledFlow;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.logging.Level;

/**
 * @fullname: com.brivazo.mwpsdk.valve.PayloadParseValve
 */
public class PayloadParseValve extends DispatchLogValve {

    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);

        RemoteContextImpl context = getRemoteContext(flow);
        MWPResponse response = context.currentResponse();
        MWPRequest request = context.currentRequest();
        /* 本次接口请求失败，不解析报文内容。 */
        if (response.getRawBytes() != null
                && response.getRawBytes().length != 0
                && response.getStateCode() == 200) {
            context.getStatistics().markParseStart();
            final String body
                    = decodeBody(response.getRawBytes(), UrlUtil.getCharset(response.getHeaders(), "UTF-8"));
            Payload payload = parsePayload(context, body);
            context.getStatistics().markParseEnd();
            if (payload == null) {
                response.error(ErrorCode.FAIL_SDK_JSON_PARSE_ERROR);
                flow.resume();
                return;
            } else if (payload.getRet() == null || payload.getRet().isEmpty()) {
                String retHeader = IdGenerator.getHeader(response.getHeaders(), "mw-ret");
                if (retHeader == null) {
                    response.error(ErrorCode.FAIL_SDK_JSON_PARSE_ERROR);
                    flow.resume();
                    return;
                } else {
                    payload.setRet(retHeader);
                }
            }

            // Either field missing rebuilds the payload with both values taken from the request.
            if (payload.getApi() == null || payload.getV() == null) {
                payload = payload.newBuilder()
                        .apiAndVersion(request.getApiName(), request.getVersion())
                        .build();
            }
            response.setPayload(payload);
            flow.proceed();
        } else {
            flow.proceed();
        }
    }

    /**
     * An unsupported charset name falls back to the platform default charset, and any other
     * exception returns null.
     */
    public static String decodeBody(byte[] data, String charset) {
        String body = null;
        try {
            body = new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            body = new String(data);
        } catch (Exception e) {
        }
        return body;
    }

    public static Payload parsePayload(RemoteContextImpl context, String jsonBody) {
        DispatchingCallback callback = context.currentCallback();
        // An explicit return class on the request takes precedence, and the callback's generic
        // type is inspected only when it is null.
        Type type = context.currentRequest().getReturnClass();

        if (type == null) {
            type = resolveType(callback);
        }

        return fromJson(jsonBody, type);
    }

    /**
     * 通过传入的type解析报文
     * @param json Json 报文
     * @param type 指定的解析类型
     * @return 解析后的报文，解析失败时为 null
     */
    public static <T> Payload fromJson(String json, Type type) {
        // Any parser exception is logged and becomes null, which handle reports as a parse error.
        if (type == null) {
            try {
                return JsonUtil2.fromJson(json, Payload.class);
            } catch (Exception e) {
                log.logThrowable(Level.WARNING, "Json parse with map error", e);
                return null;
            }
        } else {
            try {
                // The anonymous subclass captures Payload<T> as a ParameterizedType.
                // ParameterizedTypeImpl keeps its raw and owner types but swaps in the given
                // argument, so the parser sees, for example, Payload<JsonElement> when called from
                // the polling valve.
                Type typeToken = new Payload<T>() {
                }.getClass().getGenericSuperclass();
                return JsonUtil2.fromJson(json, new ParameterizedTypeImpl((ParameterizedType) typeToken, type));
            } catch (Exception e) {
                log.logThrowable(Level.WARNING, "Json parse error with type", e);
                return null;
            }
        }
    }

    /**
     * A type already stored on the callback is reused. Otherwise it takes the first type argument
     * of the callback class's first generic interface, or the first argument of its generic
     * superclass when that lookup throws because there are no interfaces or the first is not
     * parameterized. For a class implementing Foo<Bar>, the result is Bar.
     */
    private static Type resolveType(DispatchingCallback callback) {
        IRemoteCallback remoteCallback = callback.getCallback();
        if (remoteCallback == null) {
            return null;
        }

        Type type = callback.getResponseType();

        if (type == null) {
            Class<?> clazz = remoteCallback.getClass();
            try {
                type = ((ParameterizedType) clazz.getGenericInterfaces()[0]).getActualTypeArguments()[0];
            } catch (Exception e1) {
                try {
                    type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
                } catch (Exception e2) {

                }
            }

            // A bare type variable, left when the callback class is itself generic, cannot be
            // bound, so it is dropped and the raw Payload path is used.
            if (type != null && type instanceof TypeVariable) {
                type = null;
            }

            callback.setResponseType(type);
        }

        return type;
    }

    public static class ParameterizedTypeImpl implements ParameterizedType {
        private ParameterizedType base;
        private Type[] typeArgs;

        public ParameterizedTypeImpl(ParameterizedType base, Type... typeArgs) {
            this.base = base;
            this.typeArgs = typeArgs;
        }

        @Override
        public Type[] getActualTypeArguments() {
            // Returns a copy so callers cannot modify the stored argument array.
            return typeArgs.clone();
        }

        @Override
        public Type getRawType() {
            return base.getRawType();
        }

        @Override
        public Type getOwnerType() {
            return base.getOwnerType();
        }
    }
}
