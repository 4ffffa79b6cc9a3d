package com.brivazo.componentizationframework.core.network.api;

import com.brivazo.componentizationframework.core.data.TemplateRequest;

/**
 * Makes the request of the right kind for a template request.
 */
public interface IRequestFactory {
    IRequest getRequestFrom(String bizDomain, TemplateRequest templateRequest, CachePolicy cachePolicy);
}
