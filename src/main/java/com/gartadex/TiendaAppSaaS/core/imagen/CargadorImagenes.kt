package com.gartadex.TiendaAppSaaS.core.imagen

import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.decode.Decoder
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.network.ktor3.KtorNetworkFetcherFactory
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import okio.Path.Companion.toPath

/**
 * Cliente HTTP de las descargas de imágenes. El timeout limita cada fase (una imagen no debe
 * colgar de forma indefinida).
 */
internal fun clienteImagenes(): HttpClient = HttpClient {
    // The 60 s request limit caps the whole download, even while data keeps arriving under the 30
    // s socket limit.
    install(HttpTimeout) {
        connectTimeoutMillis = 15_000
        socketTimeoutMillis = 30_000
        requestTimeoutMillis = 60_000
    }
}

/** Tope de caché de imágenes en disco (1 GB). */
private const val CACHE_DISCO_BYTES = 1024L * 1024L * 1024L

/**
 * Configura el `coil3.SingletonImageLoader` de toda la app: descarga por red con el cliente Ktor,
 * un [decodificador] opcional, caché en memoria del 20 % de la RAM y, si hay [carpetaCacheDisco],
 * caché en disco con tope. `SingletonImageLoader.setSafe` solo aplica si nada ha pedido ya el loader.
 */
fun configurarCargadorImagenes(
    carpetaCacheDisco: String?,
    decodificador: Decoder.Factory? = null,
) {
    // Parameters are captured in the factory, so calling again once the loader exists changes
    // nothing.
    SingletonImageLoader.setSafe { context ->
        ImageLoader.Builder(context)
            .components {
                // Descarga por red con el cliente Ktor (ver clienteImagenes).
                add(KtorNetworkFetcherFactory(httpClient = { clienteImagenes() }), Uri::class)
                // Decodificador adicional de la plataforma, si lo hay.
                decodificador?.let(::add)
            }
            .memoryCache { MemoryCache.Builder().maxSizePercent(context, 0.20).build() }
            .apply {
                // Caché en disco con tope fijo, solo si la plataforma indica una carpeta.
                if (carpetaCacheDisco != null) {
                    // With no folder the loader has no disk cache: hayCacheEnDisco is false and
                    // both device functions return false.
                    diskCache {
                        DiskCache.Builder()
                            .directory(carpetaCacheDisco.toPath())
                            .maxSizeBytes(CACHE_DISCO_BYTES)
                            .build()
                    }
                }
            }
            .build()
    }
}

/** ¿El cargador de imágenes de [context] tiene caché en disco? */
fun hayCacheEnDisco(context: PlatformContext): Boolean =
    SingletonImageLoader.get(context).diskCache != null

/**
 * ¿Todas las [urls] están ya guardadas en la caché en disco de [context]? Comprueba que cada imagen
 * tenga snapshot en el disco. Si no hay caché en disco o la lista está vacía, devuelve falso.
 */
fun imagenesEnEquipo(context: PlatformContext, urls: List<String>): Boolean {
    val disco = SingletonImageLoader.get(context).diskCache ?: return false
    // The empty check matters because all() on an empty list is true. Each snapshot is closed at
    // once, since only its existence counts.
    return urls.isNotEmpty() && urls.all { url ->
        disco.openSnapshot(url)?.use { true } ?: false
    }
}

/**
 * Descarga [urls] a la caché en disco de [context] (no a la de memoria).
 * Devuelve true si se pudieron descargar todas; false si alguna falla o si no hay caché en disco.
 */
suspend fun descargarImagenesAlEquipo(context: PlatformContext, urls: List<String>): Boolean {
    val loader = SingletonImageLoader.get(context)
    if (loader.diskCache == null) return false
    // Every request is awaited, one after another, before all(). A failure does not skip later
    // URLs. An empty list gives true here, unlike imagenesEnEquipo.
    return urls.map { url ->
        val request = ImageRequest.Builder(context)
            .data(url)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .build()
        // Only a SuccessResult counts. Error results come back as values, and the memory cache is
        // off so images are not kept in RAM.
        loader.execute(request) is SuccessResult
    }.all { it }
}

/** [hayCacheEnDisco] con el contexto de la plataforma. */
fun hayCacheEnDisco(): Boolean = hayCacheEnDisco(PlatformContext.INSTANCE)

/** [imagenesEnEquipo] con el contexto de la plataforma. */
fun imagenesEnEquipo(urls: List<String>): Boolean = imagenesEnEquipo(PlatformContext.INSTANCE, urls)

/** [descargarImagenesAlEquipo] con el contexto de la plataforma. */
suspend fun descargarImagenesAlEquipo(urls: List<String>): Boolean =
    descargarImagenesAlEquipo(PlatformContext.INSTANCE, urls)
