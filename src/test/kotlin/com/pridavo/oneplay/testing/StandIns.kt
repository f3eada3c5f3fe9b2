package com.pridavo.oneplay.testing

import java.net.BindException
import stubs.StubServers

/**
 * The stand-in servers of stubs/, started once per JVM on their fixed ports (stubs/hosts points the code's host names
 * at this machine). A second Robolectric sandbox finds them already listening and gets null.
 */
object StandIns {
    val servers: StubServers? by lazy {
        try {
            StubServers.start()
        } catch (e: BindException) {
            null
        }
    }

    fun start() {
        servers
    }
}
