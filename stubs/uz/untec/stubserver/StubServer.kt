// Stand-in for the app's own REST server and its S3 photo bucket, which can't be had here: a small
// in-memory server on the JDK's com.sun.net.httpserver. It serves every endpoint of the app's
// Retrofit services (data/remote/service) with the JSON shapes of domain/dto, checks the Basic
// auth the app sends (user id : server-issued password), and keeps photos in ObjectStore (S3 PUT
// and GET, path style). It starts empty but for seed.json (hotlines, maternity hospitals, one
// admin account). Tests start it in-process on a free loopback port; `main` runs it as a program.
package uz.untec.stubserver

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A reply with an HTTP error status, thrown by the endpoints. */
class HttpError(val code: Int, message: String) : RuntimeException(message)

/** Who may call an endpoint: anyone (the app marks these auth_ignore), a user, an active user, an admin. */
enum class Access { OPEN, USER, ACTIVE, ADMIN }

/** One request as the endpoints see it: path values, the JSON body and the authenticated user. */
class Call(val params: Map<String, String>, val body: Map<String, Any?>, val user: UserRec?) {
    val me: UserRec get() = user ?: throw HttpError(401, "authentication needed")
    fun param(name: String): String = params.getValue(name)
    fun str(name: String): String? = body[name] as? String
    fun long(name: String): Long? = (body[name] as? Number)?.toLong()
    fun int(name: String): Int? = (body[name] as? Number)?.toInt()
}

class Route(val method: String, pattern: String, val access: Access, val handler: Call.() -> Any?) {
    val segments = pattern.split('/')
    val literals = segments.count { !it.startsWith("{") }

    fun match(method: String, path: List<String>): Map<String, String>? {
        if (method != this.method || path.size != segments.size) return null
        val params = HashMap<String, String>()
        for ((pattern, value) in segments.zip(path)) {
            if (pattern.startsWith("{")) params[pattern.trim('{', '}')] = value
            else if (pattern != value) return null
        }
        return params
    }
}

class StubServer(seed: File = File(DEFAULT_SEED)) {
    val state = StubState(seed)
    private val store = ObjectStore()
    private val routes = StubRoutes(state).all.sortedByDescending { it.literals }
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null

    val port: Int get() = http?.address?.port ?: throw IllegalStateException("not started")

    /** Base URL of the REST endpoints and of the object store (path style: url + bucket/key). */
    val url: String get() = "http://127.0.0.1:$port/"

    /** Starts on the loopback interface; port 0 takes a free one. */
    fun start(port: Int = 0): StubServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        executor = Executors.newFixedThreadPool(4).also { server.executor = it }
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }
            .map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        val method = exchange.requestMethod.uppercase()
        var found: Pair<Route, Map<String, String>>? = null
        for (route in routes) {
            val params = route.match(method, path) ?: continue
            found = route to params
            break
        }
        if (found == null) {
            if (path.size >= 2) store.handle(exchange, method, path[0], path.drop(1).joinToString("/"))
            else send(exchange, 404, mapOf("message" to "no such endpoint"))
            return
        }
        val (route, params) = found
        try {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            @Suppress("UNCHECKED_CAST")
            val body = if (text.isBlank()) emptyMap() else json.fromJson(text) as? Map<String, Any?> ?: emptyMap()
            val result = synchronized(state) {
                val user = state.authenticate(basicAuth(exchange), route.access)
                route.handler(Call(params, body, user))
            }
            // Endpoints the app reads as Response<Void> give no body.
            send(exchange, 200, result.takeIf { it is Map<*, *> || it is Collection<*> })
        } catch (e: HttpError) {
            send(exchange, e.code, mapOf("message" to e.message))
        } catch (e: Exception) {
            send(exchange, 400, mapOf("message" to e.toString()))
        }
    }

    private fun basicAuth(exchange: HttpExchange): Pair<String, String>? {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: return null
        if (!header.startsWith("Basic ")) return null
        val decoded = String(Base64.getDecoder().decode(header.removePrefix("Basic ").trim()), Charsets.ISO_8859_1)
        val colon = decoded.indexOf(':')
        return if (colon < 0) null else decoded.substring(0, colon) to decoded.substring(colon + 1)
    }

    private fun send(exchange: HttpExchange, code: Int, body: Any?) {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1)
            return
        }
        val bytes = json.toJson(body).toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val DEFAULT_SEED = "stubs/uz/untec/stubserver/seed.json"
        val json: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

        /** Runs the server: arguments [port (8080)] [seed file]; stops with the process. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8080
            val server = StubServer(File(args.getOrNull(1) ?: DEFAULT_SEED)).start(port)
            println("Stand-in server at ${server.url} (REST, and S3 path style for the photo bucket); Ctrl-C stops it")
        }
    }
}
