package com.pelrinex.citytoken;

import com.pelrinex.citytoken.backend.BackendServer;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that talk to the app's server: starts the backend stand-in before each test and stops it after. */
public abstract class BackendTestBase {
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }
}
