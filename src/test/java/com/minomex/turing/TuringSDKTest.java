/*
 * Tests for TuringSDK.getTuringTicket, whose results arrive through a TDMBridgeCallback into a
 * bounded queue. Test a calls it while the ticket service is down and expects code 2 with empty
 * data. It then calls again with a live service and expects a non-empty ticket from one request.
 * Test b fetches a ticket, stops the service, and expects the next call to answer code 0 with the
 * same ticket. Name-ascending order keeps a before b, since both use the shared TuringSDK
 * instance.
 */
package com.minomex.turing;

import android.content.Context;

import com.minomex.callback.TDMBridgeCallback;
import com.tencent.gatherer.TicketService;
import com.tencent.gatherer.sdk.GathererSDK;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The first test is the process's first call, so it runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TuringSDKTest {
    /**
     * Capacity 4: add throws IllegalStateException if more results than that are pending.
     */
    private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(4);
    private final TDMBridgeCallback callback = new TDMBridgeCallback() {
        @Override
        public void onResult(String name, int code, String data) {
            results.add(new Object[]{name, code, data});
        }
    };

    @Test
    public void a_firstCallGivesCode2WhileTheServiceIsDownThenTheServiceTicket() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A service is started only to obtain a URL, then stopped so the first call cannot
        // connect.
        TicketService down = new TicketService();
        GathererSDK.serviceUrl = down.url();
        down.stop();

        TuringSDK.getInstance().getTuringTicket(context, callback);
        assertResult(2, "");

        TicketService service = new TicketService();
        GathererSDK.serviceUrl = service.url();
        try {
            TuringSDK.getInstance().getTuringTicket(context, callback);
            String ticket = (String) next()[2];
            assertFalse(ticket.isEmpty());
            assertEquals(1, service.requests.get());
        } finally {
            service.stop();
        }
    }

    @Test
    public void b_laterCallsAnswerFromTheCacheWithoutTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TicketService service = new TicketService();
        GathererSDK.serviceUrl = service.url();
        TuringSDK.getInstance().getTuringTicket(context, callback);
        String ticket = (String) next()[2];
        service.stop();

        TuringSDK.getInstance().getTuringTicket(context, callback);
        // The cached answer is delivered during the call: exactly one result is already queued
        // when it returns.
        assertEquals(1, results.size());
        assertResult(0, ticket);
    }

    private Object[] next() throws InterruptedException {
        // Waits up to 10 s for a result and checks that it came from the ticket call.
        Object[] r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(r);
        assertEquals("TDMTuring_GetTuringTicket", r[0]);
        return r;
    }

    private void assertResult(int code, String data) throws InterruptedException {
        Object[] r = next();
        assertEquals(code, r[1]);
        assertEquals(data, r[2]);
    }
}
