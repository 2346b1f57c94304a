// Stand-in for the ticket SDK's HTTP adapter (com.tencent.gatherer...GathererHTTP): the host app posts for it.
package com.tencent.gatherer.core.internal.component;

public interface GathererHTTP {
    String post(String url, String headers, String content);
}
