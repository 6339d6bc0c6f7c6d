// Stand-in for the program's backend (the MiTienda API), which can't be had: its in-memory store and
// the helpers every part uses to answer the program's calls.
package com.gartadex.TiendaAppSaaS.stubs.backend

/*
 * API para las partes del backend de prueba (una parte = un archivo <parte>/Rutas<Parte>.kt).
 *
 * Registro: escribe `fun Route.rutasFoo(b: Backend) { ... }` en el paquete
 * `com.gartadex.TiendaAppSaaS.stubs.backend.foo` y añade `Route::rutasFoo` a `partesBackend` (Partes.kt).
 * Las rutas van relativas a /api: `get("bodegas/{id}") { ... }`.
 *
 * Dentro de un manejador (`call` es el ApplicationCall):
 * - `val e = call.empresa(b)`        datos de la empresa del token (401 sin sesión válida).
 *   `call.sesion(b)`                  la sesión: empresaId, usuarioEmpresaId, userId, sessionId, email.
 *   Tras cambiar roles/permisos de un usuario: `b.sesiones.values.filter { .. }.forEach { it.versionToken++ }`
 *   (sus tokens dan 401 y el programa refresca para leer los nuevos).
 * - `val req = call.recibir<CrearBodegaRequest>()`   cuerpo JSON con las clases del programa (o JsonObject).
 * - `call.responder(valor)` / `call.responder(valor, HttpStatusCode.Created)`   JSON de cualquier @Serializable
 *   (también JsonObject, List<JsonObject>, Long…); `call.responderVacio()` 204; `call.responderTexto(s)`;
 *   `call.responderBytes(bytes, ContentType.Application.Pdf)`. Las 2xx quedan guardadas para X-Idempotency-Key:
 *   una petición repetida (misma clave, método y ruta) recibe la primera respuesta sin volver a ejecutar la ruta.
 * - Errores: `fallar(HttpStatusCode.BadRequest, "mensaje", codigo = "X", errores = mapOf("campo" to "msg"))`,
 *   `noEncontrado("Bodega")`. Salen como RespuestaBackend con ese estado HTTP.
 * - Páginas: `call.responder(call.paginar(lista))` lee page/size o pagina/tamano (0-based) y da PageResponse.
 *   `lista.buscar(call.parameters["q"], "nombre", "codigo")`, `lista.ordenar(call)` (orden/direccion o sort/dir).
 * - Parámetros: `call.idParam()` ({id} como Long), `call.parameters["x"]`, `call.request.queryParameters["x"]`.
 *
 * Almacén (por empresa; ids únicos en todo el backend, asignados por b.nuevoId()):
 * - `val c = e.coleccion("bodegas")`: todos(), obtener(id), requerir(id) (404 si falta), crear(JsonObject) → con "id",
 *   guardar(id, JsonObject) (reemplaza/inserta), actualizar(id, cambios) (mezcla campos), eliminar(id), filtrar { }.
 *   Tipados: `c.crearDe(req, "estado" to true)` guarda el objeto como JSON y añade campos; `c.lista<BodegaResponse>()`,
 *   `c.requerirComo<BodegaResponse>(id)`. `aJson(valor)`, `obj.como<T>()`, `obj.con("campo" to valor)`,
 *   `obj.long("campo")`, `obj.texto("campo")`, `obj.decimal("campo")`.
 * - `e.documento("configuracion-ticket")` / `e.guardarDocumento(nombre, obj)`: un objeto único por empresa.
 * - `e.ahora()` fecha-hora local de la empresa sin zona ("2025-05-01T14:03:00"); `e.hoy()` "2025-05-01".
 * - Cada crear/guardar/actualizar/eliminar emite un UPDATE {tag: nombre de la colección, referenciaId} en el
 *   canal SSE "general" de la empresa. Eventos propios: `b.emitir(empresaId, "caja", datosJson)`.
 * - SSE: `flujoSse("v1/stream/caja", b) { "caja" }` abre un stream que manda {tipo:"UPDATE", data} por cada evento
 *   del canal de la empresa del token y PING periódicos. v1/stream/general ya está (BackendMain).
 * - Archivos: `val partes = call.recibirMultipart(b)`; `partes.archivos["full"]?.url` (la imagen guardada, servida en
 *   GET /api/archivos/{id}), `partes.campos["marca"]` (texto de partes no archivo).
 * - Empresas y usuarios sembrados: `b.empresas`, `b.usuarios` (auth/RutasAuth.kt los usa para el login).
 *   El login lee la colección "cajas-fisicas": una fila con dispositivoUuid del equipo y modoDispositivo "FIJO"
 *   da deviceMode POS con cajaId (id) y codigoCaja (codigo).
 */

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.network.dto.RespuestaBackend
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfo
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.request.host
import io.ktor.server.request.httpMethod
import io.ktor.server.request.port
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.request.uri
import io.ktor.server.response.header
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondBytesWriter
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.util.AttributeKey
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.writeStringUtf8
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.io.readByteArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.serializer
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** El JSON del backend: las convenciones del programa, y los valores por defecto siempre escritos. */
val jsonBackend = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    coerceInputValues = true
    encodeDefaults = true
}

/** Un error con su estado HTTP; sale como RespuestaBackend. */
class ErrorBackend(
    val status: HttpStatusCode,
    override val message: String,
    val codigo: String? = null,
    val errores: Map<String, String>? = null,
    val empresas: JsonArray? = null,
) : RuntimeException(message)

fun fallar(
    status: HttpStatusCode,
    mensaje: String,
    codigo: String? = null,
    errores: Map<String, String>? = null,
    empresas: JsonArray? = null,
): Nothing = throw ErrorBackend(status, mensaje, codigo, errores, empresas)

fun noEncontrado(que: String = "Recurso"): Nothing = fallar(HttpStatusCode.NotFound, "$que no encontrado")

fun ErrorBackend.cuerpo(zona: ZoneId = ZoneId.systemDefault()): RespuestaBackend = RespuestaBackend(
    mensaje = message,
    estado = status.value,
    timestamp = LocalDateTime.now(zona).truncatedTo(ChronoUnit.SECONDS).toString(),
    codigo = codigo,
    errores = errores,
    empresas = empresas,
)

/** Empresa sembrada. */
data class EmpresaBackend(
    val id: Long,
    val nombreComercial: String,
    val codigoUnico: String,
    val zonaHoraria: String,
    val nivelInventario: String,
    val estado: String = "activa",
    val usaFel: Boolean = false,
)

/** Usuario sembrado: una cuenta con su membresía (usuarioEmpresaId, roles) en cada empresa. */
data class UsuarioBackend(
    val userId: Long,
    val email: String,
    var password: String,
    val nombre: String,
    val apellido: String,
    val membresias: MutableMap<Long, MembresiaBackend> = mutableMapOf(),
)

data class MembresiaBackend(val usuarioEmpresaId: Long, val empresaId: Long, val roles: List<String>)

/** Sesión abierta por un login; el access token lleva su sessionId. */
data class SesionBackend(
    val sessionId: String,
    val empresaId: Long,
    val usuarioEmpresaId: Long,
    val userId: Long,
    val email: String,
    var refreshToken: String,
    val deviceUuid: String?,
    val creada: String,
    val dispositivo: DeviceInfo? = null,
    var activa: Boolean = true,
    /** Sube cuando cambian los roles o permisos: los access tokens anteriores dan 401 y el programa refresca. */
    var versionToken: Int = 0,
    /** Por qué se cerró, en las palabras que lee el programa (motivoSesionFinalizada); lo responde auth/refresh. */
    var motivoCierre: String? = null,
)

/** Un evento para los streams SSE. */
data class EventoBackend(val empresaId: Long, val canal: String, val tipo: String, val data: JsonElement?)

/** Un archivo subido, servido en /api/archivos/{id}. */
class ArchivoBackend(val id: Long, val bytes: ByteArray, val contentType: ContentType, val url: String)

class MultipartRecibido(val archivos: Map<String, ArchivoBackend>, val campos: Map<String, String>)

class Backend(val config: BackendConfig) {
    private val ids = AtomicLong(1000)
    fun nuevoId(): Long = ids.incrementAndGet()

    val empresas: MutableList<EmpresaBackend> = java.util.Collections.synchronizedList(mutableListOf())
    val usuarios: MutableList<UsuarioBackend> = java.util.Collections.synchronizedList(mutableListOf())
    val sesiones = ConcurrentHashMap<String, SesionBackend>()
    val archivos = ConcurrentHashMap<Long, ArchivoBackend>()
    private val datos = ConcurrentHashMap<Long, DatosEmpresa>()
    internal val respuestasIdempotentes = ConcurrentHashMap<String, RespuestaGuardada>()

    val eventos = MutableSharedFlow<EventoBackend>(extraBufferCapacity = 256)

    fun empresa(empresaId: Long): DatosEmpresa = datos.getOrPut(empresaId) { DatosEmpresa(this, empresaId) }

    fun empresaSembrada(empresaId: Long): EmpresaBackend =
        empresas.firstOrNull { it.id == empresaId } ?: noEncontrado("Empresa")

    fun emitir(empresaId: Long, canal: String, data: JsonElement?, tipo: String = "UPDATE") {
        eventos.tryEmit(EventoBackend(empresaId, canal, tipo, data))
    }
}

/** Los datos de una empresa: colecciones y documentos. */
class DatosEmpresa(val backend: Backend, val empresaId: Long) {
    private val colecciones = ConcurrentHashMap<String, Coleccion>()
    private val documentos = ConcurrentHashMap<String, JsonObject>()

    fun coleccion(nombre: String): Coleccion = colecciones.getOrPut(nombre) { Coleccion(this, nombre) }

    fun documento(nombre: String): JsonObject? = documentos[nombre]

    fun guardarDocumento(nombre: String, valor: JsonObject): JsonObject {
        documentos[nombre] = valor
        backend.emitir(empresaId, "general", cambio(nombre, null))
        return valor
    }

    val zona: ZoneId get() = ZoneId.of(backend.empresas.firstOrNull { it.id == empresaId }?.zonaHoraria ?: backend.config.zonaHoraria)

    fun ahora(): String = LocalDateTime.now(zona).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

    fun hoy(): String = LocalDateTime.now(zona).toLocalDate().toString()
}

internal fun cambio(tag: String, referenciaId: Long?): JsonObject = buildJsonObject {
    put("tag", JsonPrimitive(tag))
    if (referenciaId != null) put("referenciaId", JsonPrimitive(referenciaId))
}

/** Una colección de objetos JSON con "id" (Long), en orden de creación. */
class Coleccion(val empresa: DatosEmpresa, val nombre: String) {
    private val filas = LinkedHashMap<Long, JsonObject>()

    fun todos(): List<JsonObject> = synchronized(this) { filas.values.toList() }
    fun obtener(id: Long): JsonObject? = synchronized(this) { filas[id] }
    fun requerir(id: Long): JsonObject = obtener(id) ?: noEncontrado(nombre)
    fun filtrar(condicion: (JsonObject) -> Boolean): List<JsonObject> = todos().filter(condicion)

    /** Guarda [datos] con un id nuevo (o el que traiga si ya viene) y lo devuelve con él. */
    fun crear(datos: JsonObject): JsonObject {
        val id = datos.long("id")?.takeIf { it > 0 } ?: empresa.backend.nuevoId()
        return guardar(id, datos)
    }

    fun guardar(id: Long, datos: JsonObject): JsonObject {
        val fila = datos.con("id" to id)
        synchronized(this) { filas[id] = fila }
        avisar(id)
        return fila
    }

    /** Mezcla [cambios] en la fila [id] (404 si no está). */
    fun actualizar(id: Long, cambios: JsonObject): JsonObject {
        val fila = synchronized(this) {
            val actual = filas[id] ?: noEncontrado(nombre)
            JsonObject(actual + cambios + ("id" to JsonPrimitive(id))).also { filas[id] = it }
        }
        avisar(id)
        return fila
    }

    fun actualizar(id: Long, vararg pares: Pair<String, Any?>): JsonObject = actualizar(id, JsonObject(emptyMap()).con(*pares))

    fun eliminar(id: Long): JsonObject? {
        val fila = synchronized(this) { filas.remove(id) }
        if (fila != null) avisar(id)
        return fila
    }

    private fun avisar(id: Long) = empresa.backend.emitir(empresa.empresaId, "general", cambio(nombre, id))

    inline fun <reified T> crearDe(valor: T, vararg extra: Pair<String, Any?>): JsonObject = crear(aJson(valor).con(*extra))
    inline fun <reified T> lista(): List<T> = todos().map { it.como<T>() }
    inline fun <reified T> requerirComo(id: Long): T = requerir(id).como<T>()
}

inline fun <reified T> aJson(valor: T): JsonObject = jsonBackend.encodeToJsonElement(valor).jsonObject
inline fun <reified T> JsonObject.como(): T = jsonBackend.decodeFromJsonElement(this)

/** Convierte un valor simple (texto, número, booleano, null, JsonElement, lista o @Serializable) en JSON. */
fun valorJson(valor: Any?): JsonElement = when (valor) {
    null -> JsonNull
    is JsonElement -> valor
    is String -> JsonPrimitive(valor)
    is Number -> JsonPrimitive(valor)
    is Boolean -> JsonPrimitive(valor)
    is Enum<*> -> JsonPrimitive(valor.name)
    is Iterable<*> -> JsonArray(valor.map { valorJson(it) })
    is Map<*, *> -> JsonObject(valor.entries.associate { it.key.toString() to valorJson(it.value) })
    else -> jsonBackend.encodeToJsonElement(serializer(valor::class.java), valor)
}

/** Una copia con esos campos puestos (null borra el campo). */
fun JsonObject.con(vararg pares: Pair<String, Any?>): JsonObject {
    val m = toMutableMap()
    for ((k, v) in pares) if (v == null) m.remove(k) else m[k] = valorJson(v)
    return JsonObject(m)
}

fun JsonObject.texto(campo: String): String? = (this[campo] as? JsonPrimitive)?.contentOrNull
fun JsonObject.long(campo: String): Long? = (this[campo] as? JsonPrimitive)?.let { it.longOrNull ?: it.contentOrNull?.toBigDecimalOrNull()?.toLong() }
fun JsonObject.decimal(campo: String): BigDecimal = (this[campo] as? JsonPrimitive)?.contentOrNull?.toBigDecimalOrNull() ?: BigDecimal.ZERO
fun JsonObject.booleano(campo: String): Boolean? = (this[campo] as? JsonPrimitive)?.contentOrNull?.toBooleanStrictOrNull()

// ---------------------------------------------------------------- peticiones y respuestas

internal class RespuestaGuardada(val status: HttpStatusCode, val contentType: ContentType?, val bytes: ByteArray)

internal val claveIdempotencia = AttributeKey<String>("claveIdempotencia")
internal val backendDeLaLlamada = AttributeKey<Backend>("backend")

suspend inline fun <reified T> ApplicationCall.recibir(): T {
    val texto = receiveText()
    return try {
        jsonBackend.decodeFromString<T>(texto.ifBlank { "{}" })
    } catch (e: Exception) {
        fallar(HttpStatusCode.BadRequest, "Cuerpo inválido: ${e.message?.take(200)}")
    }
}

/** Responde y guarda la respuesta 2xx para replays de X-Idempotency-Key. */
suspend fun ApplicationCall.responderCrudo(status: HttpStatusCode, contentType: ContentType?, bytes: ByteArray) {
    val clave = attributes.getOrNull(claveIdempotencia)
    val b = attributes.getOrNull(backendDeLaLlamada)
    // Solo las respuestas correctas: un error deja repetir la operación con la misma clave.
    if (clave != null && b != null && status.isSuccess()) b.respuestasIdempotentes.putIfAbsent(clave, RespuestaGuardada(status, contentType, bytes))
    if (status == HttpStatusCode.NoContent) respondBytes(ByteArray(0), null, status)
    else respondBytes(bytes, contentType, status)
}

suspend inline fun <reified T> ApplicationCall.responder(valor: T, status: HttpStatusCode = HttpStatusCode.OK) =
    responderCrudo(status, ContentType.Application.Json, jsonBackend.encodeToString(serializer<T>(), valor).encodeToByteArray())

suspend fun ApplicationCall.responderVacio(status: HttpStatusCode = HttpStatusCode.NoContent) =
    responderCrudo(status, null, ByteArray(0))

suspend fun ApplicationCall.responderTexto(texto: String, status: HttpStatusCode = HttpStatusCode.OK) =
    responderCrudo(status, ContentType.Text.Plain, texto.encodeToByteArray())

suspend fun ApplicationCall.responderBytes(bytes: ByteArray, tipo: ContentType, nombreArchivo: String? = null) {
    if (nombreArchivo != null) response.header(HttpHeaders.ContentDisposition, "attachment; filename=\"$nombreArchivo\"")
    responderCrudo(HttpStatusCode.OK, tipo, bytes)
}

suspend fun ApplicationCall.responderError(e: ErrorBackend) {
    val zona = attributes.getOrNull(backendDeLaLlamada)?.let { ZoneId.of(it.config.zonaHoraria) } ?: ZoneId.systemDefault()
    responderCrudo(e.status, ContentType.Application.Json, jsonBackend.encodeToString(RespuestaBackend.serializer(), e.cuerpo(zona)).encodeToByteArray())
}

/** Clave de replay de la petición (método, ruta y X-Idempotency-Key), o null sin cabecera. */
internal fun ApplicationCall.claveReplay(): String? =
    request.header("X-Idempotency-Key")?.takeIf { it.isNotBlank() }?.let { "$it|${request.httpMethod.value}|${request.uri}" }

fun ApplicationCall.idParam(nombre: String = "id"): Long =
    parameters[nombre]?.toLongOrNull() ?: fallar(HttpStatusCode.BadRequest, "Parámetro $nombre inválido")

// ---------------------------------------------------------------- sesión

/** La sesión del Bearer token (401 si no hay, no se lee o fue cerrada). */
fun ApplicationCall.sesion(b: Backend): SesionBackend {
    val token = request.header(HttpHeaders.Authorization)?.removePrefix("Bearer ")?.trim()
    val claims = token?.let { leerClaims(it) } ?: fallar(HttpStatusCode.Unauthorized, "Sesión expirada", "TOKEN_INVALIDO")
    val sesion = claims["sessionId"]?.jsonPrimitive?.contentOrNull?.let { b.sesiones[it] }
    val exp = claims["exp"]?.jsonPrimitive?.longOrNull ?: 0
    if (sesion == null || !sesion.activa) fallar(HttpStatusCode.Unauthorized, "La sesión fue cerrada", "SESION_CERRADA")
    if (exp * 1000 < System.currentTimeMillis()) fallar(HttpStatusCode.Unauthorized, "Sesión expirada", "TOKEN_EXPIRADO")
    if ((claims["tokenVersion"]?.jsonPrimitive?.longOrNull ?: 0L) != sesion.versionToken.toLong()) {
        fallar(HttpStatusCode.Unauthorized, "Sesión expirada", "TOKEN_DESACTUALIZADO")
    }
    return sesion
}

fun ApplicationCall.empresa(b: Backend): DatosEmpresa = b.empresa(sesion(b).empresaId)

/** El payload de un JWT sin firma (o null si no es un JWT). */
fun leerClaims(token: String): JsonObject? = runCatching {
    val partes = token.split('.')
    if (partes.size != 3) return null
    jsonBackend.parseToJsonElement(String(java.util.Base64.getUrlDecoder().decode(partes[1]))).jsonObject
}.getOrNull()

// ---------------------------------------------------------------- páginas, búsqueda, orden

/** Una página de [lista] según page/size o pagina/tamano (0-based; tamaño 20 si no viene). */
fun <T> ApplicationCall.paginar(lista: List<T>): PageResponse<T> {
    val q = request.queryParameters
    val pagina = (q["page"] ?: q["pagina"])?.toIntOrNull()?.coerceAtLeast(0) ?: 0
    val tamano = (q["size"] ?: q["tamano"])?.toIntOrNull()?.takeIf { it > 0 } ?: 20
    val total = lista.size
    val paginas = (total + tamano - 1) / tamano
    val contenido = lista.drop(pagina * tamano).take(tamano)
    return PageResponse(
        content = contenido,
        totalElements = total.toLong(),
        totalPages = paginas,
        number = pagina,
        size = tamano,
        first = pagina == 0,
        last = pagina >= paginas - 1,
        empty = contenido.isEmpty(),
    )
}

/** Las filas donde algún [campos] contiene [q] (sin distinguir mayúsculas); todas si q está vacío. */
fun List<JsonObject>.buscar(q: String?, vararg campos: String): List<JsonObject> {
    if (q.isNullOrBlank()) return this
    return filter { fila -> campos.any { fila.texto(it)?.contains(q.trim(), ignoreCase = true) == true } }
}

/** Ordena por el parámetro orden/sort (campo) y direccion/dir (asc|desc). */
fun List<JsonObject>.ordenar(call: ApplicationCall, porDefecto: String = "id"): List<JsonObject> {
    val q = call.request.queryParameters
    val campo = q["orden"] ?: q["sort"] ?: porDefecto
    val desc = (q["direccion"] ?: q["dir"])?.equals("desc", ignoreCase = true) == true
    fun clave(fila: JsonObject): Any? {
        val p = fila[campo] as? JsonPrimitive ?: return null
        return if (p.isString) p.content.lowercase() else p.content.toBigDecimalOrNull() ?: p.content
    }
    val comparador = Comparator<JsonObject> { x, y ->
        val a = clave(x)
        val b = clave(y)
        when {
            a == null && b == null -> 0
            a == null -> -1
            b == null -> 1
            a is BigDecimal && b is BigDecimal -> a.compareTo(b)
            else -> a.toString().compareTo(b.toString())
        }
    }
    return if (desc) sortedWith(comparador.reversed()) else sortedWith(comparador)
}

// ---------------------------------------------------------------- archivos

/** Lee un multipart: las partes archivo quedan guardadas y servidas; las demás, como texto. */
suspend fun ApplicationCall.recibirMultipart(b: Backend): MultipartRecibido {
    val archivos = mutableMapOf<String, ArchivoBackend>()
    val campos = mutableMapOf<String, String>()
    receiveMultipart(formFieldLimit = 50L * 1024 * 1024).forEachPart { parte ->
        val nombre = parte.name ?: ""
        when (parte) {
            is PartData.FileItem -> archivos[nombre] = guardarArchivo(b, parte.provider().readRemaining().readByteArray(), parte.contentType ?: ContentType.Image.Any)
            is PartData.FormItem -> campos[nombre] = parte.value
            is PartData.BinaryItem -> campos[nombre] = parte.provider().readByteArray().decodeToString()
            else -> Unit
        }
        parte.dispose()
    }
    return MultipartRecibido(archivos, campos)
}

fun ApplicationCall.guardarArchivo(b: Backend, bytes: ByteArray, tipo: ContentType): ArchivoBackend {
    val id = b.nuevoId()
    val archivo = ArchivoBackend(id, bytes, tipo, "http://${request.host()}:${request.port()}/api/archivos/$id")
    b.archivos[id] = archivo
    return archivo
}

// ---------------------------------------------------------------- SSE

/** Un stream SSE del [canal] de la empresa del token: {tipo, data, mensaje} por evento, y PING periódicos. */
fun Route.flujoSse(ruta: String, b: Backend, canal: (ApplicationCall) -> String) {
    get(ruta) {
        val sesion = call.sesion(b)
        val nombreCanal = canal(call)
        call.response.header(HttpHeaders.CacheControl, "no-cache")
        call.respondBytesWriter(contentType = ContentType.Text.EventStream) {
            val salida = Channel<String>(Channel.UNLIMITED)
            suspend fun enviar(tipo: String, data: JsonElement?) {
                val mensaje = buildJsonObject {
                    put("tipo", JsonPrimitive(tipo))
                    if (data != null) put("data", data)
                }
                writeStringUtf8("event: $tipo\ndata: $mensaje\n\n")
                flush()
            }
            coroutineScope {
                val escucha = launch {
                    b.eventos.filter { it.empresaId == sesion.empresaId && it.canal == nombreCanal }
                        .collect { salida.send(jsonBackend.encodeToString(JsonObject.serializer(), buildJsonObject {
                            put("tipo", JsonPrimitive(it.tipo)); it.data?.let { d -> put("data", d) }
                        })) }
                }
                val latido = launch {
                    while (true) {
                        delay(b.config.pingSegundos * 1000)
                        salida.send("PING")
                    }
                }
                try {
                    enviar("PING", null)
                    for (linea in salida) {
                        if (linea == "PING") enviar("PING", null)
                        else { writeStringUtf8("data: $linea\n\n"); flush() }
                    }
                } finally {
                    escucha.cancel(); latido.cancel()
                }
            }
        }
    }
}
