package com.priletro.ceramah.habib.rizieq.lengkap;

import com.priletro.ceramah.habib.rizieq.lengkap.stubs.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests that reach the content stand-in: it runs for the whole class; a test may stop and restart it. */
abstract class WithContentStandIn {
    static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startContent();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }
}
