package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import io.ktor.http.ContentType

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

private const val MAX_BYTES_IMAGEN = 2L * 1024 * 1024

/** Tope del cache, en bytes. */
private const val MAX_BYTES_CACHE = 16L * 1024 * 1024

/**
 * Descarga las imagenes que sirve el servidor de la pantalla del cliente y las guarda
 * en memoria.
 *
 * **Clave de cache:** la `clave` que da quien llama; la URL solo se usa para descargar.
 */
class ImagenesPantalla {

  private val log = Logger.getLogger("PantallaImagenes")

  /**
   * Cuantas descargas corren a la vez. Una imagen ya descargada no compite: sale del cache.
   */
  private val descargas = Semaphore(permits = 2)

  private val cliente: HttpClient = HttpClient.newBuilder()
    .connectTimeout(Duration.ofSeconds(8))
    .followRedirects(HttpClient.Redirect.NORMAL)
    .build()

  /**
   * Cache acotado por bytes, no por cantidad.
   *
   * LinkedHashMap en accessOrder: un `get` mueve la entrada al final y el `iterator()`
   * arranca en la menos usada.
   */
  private val cache = object : LinkedHashMap<String, ImagenServida>(32, 0.75f, true) {}
  private var bytesEnCache = 0L

  /**
   * La imagen lista para servir, o null si no se pudo obtener.
   *
   * @param clave identifica la imagen y es la llave del cache.
   * @param url la direccion de la imagen; solo se pide si no esta cacheada.
   */
  suspend fun obtener(clave: String, url: String): ImagenServida? {
    // The lock is needed even for reads: in access order, get reorders the map.
    synchronized(cache) { cache[clave] }?.let { return it }

    // Con el permiso tomado se vuelve a mirar el cache: otra descarga pudo haberla
    // guardado mientras se esperaba el turno.
    return descargas.withPermit {
      synchronized(cache) { cache[clave] }?.let { return@withPermit it }

      // Failures are not cached, so a later call for the same key tries the download again.
      val imagen = withContext(Dispatchers.IO) { descargar(url) } ?: return@withPermit null
      guardar(clave, imagen)
      imagen
    }
  }

  private fun descargar(url: String): ImagenServida? = runCatching {
    val peticion = HttpRequest.newBuilder(URI.create(url))
      .timeout(Duration.ofSeconds(15))
      .GET()
      .build()
    val respuesta = cliente.send(peticion, HttpResponse.BodyHandlers.ofByteArray())

    val cuerpo = respuesta.body()
    val code = respuesta.statusCode()
    // The whole body is already read when the size is checked. The 2 MiB limit (2,097,152 bytes)
    // is one eighth of the cache cap.
    if (code !in 200..299 || cuerpo.isEmpty() || cuerpo.size > MAX_BYTES_IMAGEN) {
      return@runCatching null
    }
    val tipo = tipoDe(url, respuesta.headers().firstValue("Content-Type").orElse(null))
    ImagenServida(cuerpo, tipo)
  }.onFailure { log.warning("No se pudo descargar la imagen: ${it.message}") }
    .getOrNull()

  /** Si no se declara un tipo de imagen, se deduce de la extension de la URL. */
  private fun tipoDe(url: String, encabezado: String?): ContentType {
    // "image/PNG; charset=x" becomes "image/png".
    val declarado = encabezado?.substringBefore(';')?.trim()?.lowercase()
    if (declarado != null && declarado.startsWith("image/")) {
      return ContentType.parse(declarado)
    }
    // The query is dropped so "a.png?v=2" still counts as PNG.
    val ruta = url.substringBefore('?').lowercase()
    return when {
      ruta.endsWith(".png") -> ContentType.Image.PNG
      ruta.endsWith(".webp") -> ContentType("image", "webp")
      else -> ContentType.Image.JPEG
    }
  }

  private fun guardar(clave: String, imagen: ImagenServida) {
    synchronized(cache) {
      // A replaced entry's size is subtracted first, so bytesEnCache always equals the sum of the
      // stored byte arrays.
      cache.put(clave, imagen)?.let { bytesEnCache -= it.bytes.size }
      bytesEnCache += imagen.bytes.size

      // Se descarta lo menos usado hasta volver al tope. La llave nueva no cuenta: es
      // la mas reciente, asi que no esta entre las primeras que saldrian.
      val iterador = cache.entries.iterator()
      while (bytesEnCache > MAX_BYTES_CACHE && iterador.hasNext()) {
        val entrada = iterador.next()
        // Reaching the new key means every older entry is already gone. Stopping here keeps the
        // image just stored even if it alone were over the cap.
        if (entrada.key == clave) break
        bytesEnCache -= entrada.value.bytes.size
        iterador.remove()
      }
    }
  }
}
