package com.alvalin.instachap

import com.alvalin.instachap.model.api.ApiClient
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
        // ApiClient reads the setting when it is first used; if that was earlier, point it here now.
        ApiClient.setBaseUrl(running.baseUrl())
        ApiClient.apiServiceNotSecure = ApiClient.apiService
        return running
    }
}
