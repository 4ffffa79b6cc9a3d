/*
 * Turns a TemplateRequest into a concrete request chosen by its type string. The work is done by
 * one shared factory instance.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IRequestFactory;
import com.brivazo.componentizationframework.core.network.api.RequestType;

public class DefaultRequestFactory implements IRequestFactory {

    private DefaultRequestFactory() {
    }

    public static DefaultRequestFactory getInstance() {
        // Uses the holder-class pattern: JVM class initialization creates INSTANCE once, when
        // RequestFactoryHolder is first loaded on the first call here.
        return DefaultRequestFactory.RequestFactoryHolder.INSTANCE;
    }

    @Override
    public IRequest getRequestFrom(String bizDomain, TemplateRequest dtRequest, CachePolicy cachePolicy) {
        // A null template request gives null, as does any type not handled below, so callers must
        // null-check the result.
        if (dtRequest == null) {
            return null;
        }

        // Every case passes the same three arguments to the matching request constructor.
        switch (RequestType.getRequestType(dtRequest.type)) {
            case MWP:
                return new MWPRequest(bizDomain, dtRequest, cachePolicy);
            case MWP_DSL:
                return new MWPDslRequest(bizDomain, dtRequest, cachePolicy);
            case MAKEUP:
                return new MakeUpRequest(bizDomain, dtRequest, cachePolicy);
            case DELIVERY_PAGING:
                return new DeliveryPageRequest(bizDomain, dtRequest, cachePolicy);
            case LEGACY_HTTP:
                return new LegacyHttpRequest(bizDomain, dtRequest, cachePolicy);
            case MOCK:
                return new MockRequest(bizDomain, dtRequest, cachePolicy);
            default:
                return null;
        }
    }

    private static final class RequestFactoryHolder {
        private static final DefaultRequestFactory INSTANCE = new DefaultRequestFactory();
    }
}
