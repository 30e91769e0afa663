// Stand-in for the app's S3 photo bucket (see StubServer): an in-memory object store that speaks
// enough of S3's REST protocol, path style (/bucket/key), for the AWS SDK's TransferUtility and for
// Glide: PUT (plain or aws-chunked, as the SDK signs uploads), GET (with a byte range), HEAD and
// DELETE of an object. ETags are the MD5 of the content, which the SDK checks. Signatures are not
// checked.
package uz.untec.stubserver

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

class ObjectStore {
    class StoredObject(val bytes: ByteArray, val contentType: String, val lastModified: Date) {
        val etag = "\"" + MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) } + "\""
    }

    private val objects = ConcurrentHashMap<String, StoredObject>()

    fun handle(exchange: HttpExchange, method: String, bucket: String, key: String) {
        // Any bucket name is accepted, whereas S3 answers NoSuchBucket for a bucket that does not
        // exist.
        val name = "$bucket/$key"
        when (method) {
            "PUT" -> {
                val headers = exchange.requestHeaders
                val chunked = headers.getFirst("x-amz-content-sha256")?.startsWith("STREAMING-") == true ||
                    headers.getFirst("Content-Encoding")?.contains("aws-chunked") == true
                val bytes = if (chunked) decodeChunked(exchange.requestBody) else exchange.requestBody.readBytes()
                // Only the body and Content-Type are kept. Unlike S3, x-amz-meta-* headers are
                // dropped, and a Content-MD5 header is not checked, whereas S3 rejects a mismatch.
                val stored = StoredObject(bytes, headers.getFirst("Content-Type") ?: "application/octet-stream", Date())
                objects[name] = stored
                exchange.responseHeaders.set("ETag", stored.etag)
                exchange.sendResponseHeaders(200, -1)
            }
            "GET", "HEAD" -> {
                val stored = objects[name] ?: return error(exchange, method, 404, "NoSuchKey")
                var bytes = stored.bytes
                var status = 200
                // A suffix range such as bytes=-500 does not match, so the whole object comes back
                // with 200, whereas S3 sends the last 500 bytes.
                val range = Regex("bytes=(\\d+)-(\\d*)").matchEntire(exchange.requestHeaders.getFirst("Range") ?: "")
                if (range != null) {
                    val from = range.groupValues[1].toInt()
                    val to = range.groupValues[2].toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
                    if (from >= bytes.size) return error(exchange, method, 416, "InvalidRange")
                    exchange.responseHeaders.set("Content-Range", "bytes $from-$to/${bytes.size}")
                    bytes = bytes.copyOfRange(from, to + 1)
                    status = 206
                }
                exchange.responseHeaders.set("Content-Type", stored.contentType)
                exchange.responseHeaders.set("ETag", stored.etag)
                exchange.responseHeaders.set("Last-Modified", httpDate(stored.lastModified))
                exchange.responseHeaders.set("Accept-Ranges", "bytes")
                if (method == "HEAD") {
                    exchange.responseHeaders.set("Content-Length", bytes.size.toString())
                    exchange.sendResponseHeaders(status, -1)
                } else {
                    exchange.sendResponseHeaders(status, bytes.size.toLong())
                    exchange.responseBody.write(bytes)
                }
            }
            "DELETE" -> {
                objects.remove(name)
                exchange.sendResponseHeaders(204, -1)
            }
            else -> error(exchange, method, 405, "MethodNotAllowed")
        }
    }

    /** The body of an aws-chunked upload: "<hex size>;chunk-signature=...\r\n<data>\r\n", ending with size 0. */
    private fun decodeChunked(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        while (true) {
            val header = readLine(input) ?: break
            val size = header.substringBefore(';').trim().toInt(16)
            if (size == 0) break
            out.write(input.readNBytes(size))
            readLine(input)
        }
        return out.toByteArray()
    }

    private fun readLine(input: InputStream): String? {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return if (line.isEmpty()) null else line.toString()
            if (c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    private fun error(exchange: HttpExchange, method: String, status: Int, code: String) {
        val xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code><Message>$code</Message></Error>"
            .toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/xml")
        if (method == "HEAD") {
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.sendResponseHeaders(status, xml.size.toLong())
            exchange.responseBody.write(xml)
        }
    }

    private fun httpDate(date: Date): String =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(date)
}
