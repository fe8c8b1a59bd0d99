/*
 * Keeps one content server per test class in the shared static field, started before the class's
 * tests and stopped after them; subclasses may replace it.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import com.priletro.ceramah.habib.rizieq.lengkap.stubs.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.internal.bytecode.SandboxClassLoader;

/**
 * Tests that reach the content stand-in: it runs for the whole class inside the sandbox; a test may
 * stop and restart it. A parameterized class is run around its sandboxed runs too: that outer run starts none.
 */
abstract class WithContentStandIn {
    static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Outside the sandbox's class loader the method returns early and server stays null, so
        // stopServer does nothing there.
        if (!(WithContentStandIn.class.getClassLoader() instanceof SandboxClassLoader)) return;
        server = AppHost.startContent();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }
}
