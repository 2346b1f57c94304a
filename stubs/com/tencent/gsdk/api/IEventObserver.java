// Stand-in for GSDK's event observer interface (com.tencent.gsdk.api.IEventObserver).
package com.tencent.gsdk.api;

public interface IEventObserver {
    void onEvent(Event event);
}
