// Stand-in for the sign-on server and the app's API, which can't be had here: HTTPS on 127.0.0.1,
// serving the data of stubs/server/data.json (passwords and tokens checked, lists filtered, updates stored)
// and each site's logo from stubs/server/logos.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.Security
import java.util.Base64
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StandInServer private constructor(private val server: HttpsServer, val data: JSONObject, private val logos: File) : AutoCloseable {
    private class Answer(val status: Int, val body: ByteArray, val type: String = "application/json")

    val host: String get() = "127.0.0.1:${server.address.port}"
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
    private val tokens = ConcurrentHashMap<String, String>()

    fun issueToken(email: String): String = UUID.randomUUID().toString().also { tokens[it] = email }

    fun user(email: String): JSONObject? = list("users").firstOrNull { it.getString("email").equals(email, true) }

    /** A user as the API shows it: without password, sites and vehicles. */
    fun publicUser(user: JSONObject) = JSONObject(user.toString()).apply { remove("password"); remove("sites"); remove("vehicles") }

    fun vehicle(id: Int): JSONObject? = list("vehicles").firstOrNull { it.getInt("id") == id }

    override fun close() = server.stop(0)

    private fun list(key: String, source: JSONObject = data): List<JSONObject> =
        source.optJSONArray(key)?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } } ?: emptyList()

    private fun json(status: Int, json: JSONObject) = Answer(status, json.toString().toByteArray())
    private fun error(status: Int, message: String) = json(status, JSONObject().put("message", message))
    private fun ok(key: String, value: Any) = json(200, JSONObject().put(key, value))
    private fun array(items: List<JSONObject>) = JSONArray().apply { items.forEach { put(it) } }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimEnd('/')
        requests.add("${exchange.requestMethod} $path")
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val answer = try {
            synchronized(data) {
                route(exchange.requestMethod, path, query(exchange.requestURI.rawQuery),
                    if (text.isBlank()) JSONObject() else JSONObject(text), exchange.requestHeaders.getFirst("Authorization"))
            }
        } catch (e: Exception) {
            error(400, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", answer.type)
        exchange.sendResponseHeaders(answer.status, answer.body.size.toLong())
        exchange.responseBody.use { it.write(answer.body) }
    }

    private fun query(raw: String?): Map<String, String> = raw?.split("&")?.filter { "=" in it }
        ?.associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") } ?: emptyMap()

    private fun authorised(header: String?): JSONObject? {
        if (header == null || !header.startsWith("Basic ")) return null
        val token = String(Base64.getDecoder().decode(header.removePrefix("Basic "))).substringBefore(":")
        return tokens[token]?.let { user(it) }
    }

    private fun route(method: String, path: String, query: Map<String, String>, body: JSONObject, auth: String?): Answer {
        if (method == "GET" && path == "/v1/sites") return sites(query["email"] ?: "")
        if (method == "POST" && path == "/v1/login") return login(body, false)
        if (method == "POST" && path == "/v1/driver/login") return login(body, true)
        if (method == "GET" && path.startsWith("/logos/")) return logo(path.removePrefix("/logos/"))
        val user = authorised(auth) ?: return error(401, "Not logged in")
        val vehicleId = Regex("/v1/vehicles/(\\d+)").matchEntire(path)?.groupValues?.get(1)?.toInt()
        return when {
            path == "/v1/user" && method == "GET" -> ok("user", publicUser(user))
            path == "/v1/user" && method == "PUT" -> {
                listOf("alerts", "distanceUnits", "timezone").filter { body.has(it) }.forEach { user.put(it, body.get(it)) }
                ok("user", publicUser(user))
            }
            path == "/v1/vehicles" && method == "GET" -> ok("vehicles", array(vehiclesOf(user)))
            vehicleId != null -> {
                val vehicle = vehiclesOf(user).firstOrNull { it.getInt("id") == vehicleId } ?: return error(404, "No such vehicle")
                if (method == "PUT") {
                    if (body.has("batteryType")) {
                        val supported = vehicle.optJSONArray("supportedBatteryTypes")?.let { a -> (0 until a.length()).map { a.getString(it) } }
                        if (supported?.contains(body.optString("batteryType")) != true) return error(422, "Battery type not supported")
                        vehicle.put("batteryType", body.getString("batteryType"))
                    }
                    if (body.has("odometer")) vehicle.put("odometer", body.getDouble("odometer"))
                }
                ok("vehicle", vehicle)
            }
            path.startsWith("/v1/x-series/") -> if (user.optString("type") != "installer") error(403, "Installers only")
                else xSeries(path.removePrefix("/v1/x-series/").split("/"), user)
            else -> error(404, "Not found")
        }
    }

    private fun vehiclesOf(user: JSONObject): List<JSONObject> {
        val ids = user.optJSONArray("vehicles")?.let { a -> (0 until a.length()).map { a.getInt(it) } } ?: emptyList()
        return list("vehicles").filter { it.getInt("id") in ids }
    }

    private fun sites(email: String): Answer {
        val user = user(email) ?: return error(404, "No sites for $email")
        val keys = user.optJSONArray("sites")?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()
        val sites = list("sites").filter { it.getString("key") in keys }.map {
            JSONObject(it.toString()).apply { remove("key"); put("apiUrl", "https://$host"); put("logoUrl", "https://$host/logos/${it.getString("key")}.png") }
        }
        return ok("sites", array(sites))
    }

    private fun logo(name: String): Answer {
        val file = File(logos, name)
        if (name.contains("/") || !file.isFile) return error(404, "No such logo")
        return Answer(200, file.readBytes(), "image/png")
    }

    private fun login(body: JSONObject, driver: Boolean): Answer {
        val email = body.optString("email")
        val password = body.optString("password")
        if (email.isEmpty() || password.isEmpty()) return error(400, "Email and password are required")
        val user = user(email)
        if (user == null || user.getString("password") != password) return error(401, "Wrong email or password")
        if (driver && user.optString("type") != "driver") return error(401, "Not a driver account")
        return json(200, JSONObject().put("token", issueToken(email)).put("user", publicUser(user)))
    }

    private fun xSeries(parts: List<String>, user: JSONObject): Answer {
        val x = data.getJSONObject("xseries")
        fun of(key: String, field: String, id: String) = array(list(key, x).filter { it.optString(field) == id })
        return when {
            parts == listOf("vehicle-types") -> ok("vehicle_types", x.getJSONArray("vehicleTypes"))
            parts.size == 3 && parts[0] == "vehicle-types" && parts[2] == "makes" -> ok("vehicle_type_makes", of("makes", "vehicleTypeId", parts[1]))
            parts.size == 3 && parts[0] == "makes" && parts[2] == "models" -> ok("vehicle_make_models", of("models", "vehicleMakeId", parts[1]))
            parts.size == 3 && parts[0] == "models" && parts[2] == "variants" -> ok("vehicle_model_variants", of("variants", "modelId", parts[1]))
            parts.size == 3 && parts[0] == "models" && parts[2] == "inputs" -> {
                if (list("models", x).none { it.optString("id") == parts[1] }) error(404, "No such model")
                else ok("vehicle_model_inputs", of("inputs", "modelId", parts[1]))
            }
            parts.size == 3 && parts[0] == "variants" -> {
                val variant = list("variants", x).firstOrNull { it.optString("id") == parts[1] } ?: return error(404, "No such variant")
                when (parts[2]) {
                    "request-file" -> {
                        x.getJSONArray("fileRequests").put(JSONObject().put("variantId", variant.getInt("id")).put("email", user.getString("email")))
                        json(200, JSONObject())
                    }
                    "download" -> if (variant.optString("downloadLink").isEmpty()) error(404, "No document")
                        else Answer(200, pdf(variant.getString("name")), "application/pdf")
                    else -> error(404, "Not found")
                }
            }
            else -> error(404, "Not found")
        }
    }

    /** A one-page PDF that says the given text. */
    private fun pdf(text: String): ByteArray {
        val content = "BT /F1 18 Tf 40 760 Td (${text.replace("(", "").replace(")", "")}) Tj ET"
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    companion object {
        /** Starts on a free port with a fresh copy of the data; the certificate is the one the build made. */
        fun start(): StandInServer {
            val password = "stand-in".toCharArray()
            val keyStore = KeyStore.getInstance("PKCS12").apply {
                FileInputStream(System.getProperty("standin.keystore", "target/stand-in.p12")).use { load(it, password) }
            }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
            // Robolectric puts Conscrypt first, and the JDK's own TLS server then fails in that JVM.
            val tls = if (Security.getProvider("Conscrypt") != null) SSLContext.getInstance("TLS", "Conscrypt") else SSLContext.getInstance("TLS")
            tls.init(keys.keyManagers, null, null)
            val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            https.httpsConfigurator = HttpsConfigurator(tls)
            val file = File(System.getProperty("standin.data", "stubs/server/data.json"))
            val server = StandInServer(https, JSONObject(file.readText()), File(file.absoluteFile.parentFile, "logos"))
            https.createContext("/") { server.handle(it) }
            https.start()
            return server
        }
    }
}
