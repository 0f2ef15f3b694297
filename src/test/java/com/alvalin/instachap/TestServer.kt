package com.alvalin.instachap

import stubserver.ApiStubServer

/**
 * The stub API server for the tests: started once (on a free port of 127.0.0.1) and kept running;
 * start() sets the app's API host setting, the system property `instachap.api.url`, to it.
 */
object TestServer {
    private var server: ApiStubServer? = null

    @JvmStatic
    @Synchronized
    fun start(): ApiStubServer {
        val running = server ?: ApiStubServer(0).start().also { server = it }
        System.setProperty("instachap.api.url", running.baseUrl())
        return running
    }
}
