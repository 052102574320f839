/*
 * Runs a server and clients in one process to check calls, the connection handshake, heartbeats,
 * reconnection and connect retries.
 */
package brileza

import java.io.IOException
import java.util.concurrent.*

import brileza.client.*
import brileza.common.*
import brileza.protocol.*
import brileza.server.*

import kotlin.test.*

class IPCTest {
    // Answers with the request's own call id and body bytes.
    private val echo = RequestHandler { _, request, echo ->
        echo(Packet(ResponseHeader(request.header.thrift.callId, StatusCode.OK), PlainBody(request.body.arrayData())))
    }

    // Sends "hi" and yields the status and body text, so an empty body leaves a trailing space, as
    // in "TIMEOUT ".
    private fun IPCClient<RequestType>.call(type: RequestType) = CompletableFuture<String>().also { answer ->
        send(type, StringBody("hi")) { answer.complete("${it.header.thrift.statusCode} ${String(it.body.arrayData())}") }
    }

    private fun <V> Future<V>.await() = get(20, TimeUnit.SECONDS)

    @Test(timeout = 20_000)
    fun serveAndCall() = server<String> {
        request("echo", echo)
        request("hold") { _, _, _ -> }
    }.use { server ->
        val context = ThreadContext(ThreadContextConfig().apply { maxParallelCalls = 1 })
        // The 100 ms request timeout lets the never-answering hold call end as TIMEOUT.
        client<RequestType>(server.endpoint, IPCClientConfig().apply { requestTimeoutMs = 100 }) { threadContext(context) }.use {
            assertEquals("OK hi", it.call(NonIdempotentRequest("echo")).await()) // each call that ends gives its permit back
            assertEquals("NOT_FOUND ", it.call(NonIdempotentRequest("nobody")).await())
            assertEquals("TIMEOUT ", it.call(NonIdempotentRequest("hold")).await())
        }
    }

    @Test
    fun admitConnections() {
        val seen = LinkedBlockingQueue<Connection>()
        server<String> {
            // The filter admits loopback addresses, and the second handler records the connection
            // on acceptance and again on close.
            connection {
                add(LocalAddressFilter(setOf("127.0.0.1", "0:0:0:0:0:0:0:1"), emptySet()))
                add(object : ConnectionHandler {
                    override fun handle(connection: Connection) { seen.add(connection) }
                    override fun inactive(connection: Connection) { seen.add(connection) }
                })
            }
        }.use {
            // Answers the prompt with its bytes reversed, then closes at once so the server sees
            // the connection go inactive.
            client<RequestType>(it.endpoint, IPCClientConfig().apply { headers["user"] = "me" }) { prompt { it.getBody().reversedArray() } }.close()
            val connection = seen.poll(20, TimeUnit.SECONDS)
            assertContentEquals(connection.prompt.reversedArray(), connection.answer)
            assertEquals(mapOf("user" to "me"), connection.headers)
            assertSame(connection, seen.poll(20, TimeUnit.SECONDS))
        }
        // Expects this empty filter to refuse the client, which makes the constructor throw.
        server<String> { connection { add(LocalAddressFilter(emptySet(), emptySet())) } }.use {
            assertFailsWith<ConnectionRejectException> { client<RequestType>(it.endpoint) }
        }
    }

    @Test(timeout = 60_000)
    fun keepConnection() {
        // Heartbeats every 100 ms keep the idle hold calls alive past the 500 ms reader timeout.
        val config = IPCClientConfig().apply { heartbeatIntervalMs = 100; heartbeatTimeoutMs = 500 }
        val first = server<String> { request("hold") { _, _, _ -> } }
        client<RequestType>(first.endpoint, config).use {
            val lost = it.call(NonIdempotentRequest("hold"))
            val retried = it.call(IdempotentRequest("hold"))
            assertFailsWith<TimeoutException> { lost.get(1, TimeUnit.SECONDS) } // past heartbeatTimeoutMs
            // Dropping the server fails the non-idempotent call. The idempotent one waits for the
            // reconnect to the new server on the same port, where hold echoes.
            first.close()
            server<String>(IPCServerConfig().apply { port = first.endpoint.port }) { request("hold", echo) }.use {
                assertEquals("CONNECTION_ERROR ", lost.await())
                assertEquals("OK hi", retried.await())
            }
        }
        var attempts = 0
        // The server is gone, so each try fails with an IOException. Attempts 1 and 2 return true
        // and attempt 3 returns false, ending with three.
        config.connectRetry = retry.Condition { _, _ -> ++attempts < 3 }
        assertFailsWith<IOException> { client<RequestType>(first.endpoint, config) }
        assertEquals(3, attempts)
    }
}
