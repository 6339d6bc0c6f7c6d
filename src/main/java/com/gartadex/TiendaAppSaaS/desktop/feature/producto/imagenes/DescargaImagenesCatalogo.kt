package com.gartadex.TiendaAppSaaS.desktop.feature.producto.imagenes

import com.gartadex.TiendaAppSaaS.core.imagen.descargarImagenesAlEquipo
import com.gartadex.TiendaAppSaaS.core.imagen.hayCacheEnDisco
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.EstadoDescargaImagenes
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Descarga las imagenes del catalogo al equipo. Recorre los productos del catalogo y lleva
 * sus imagenes (icono + full) al directorio de cache en disco. Los productos cuyas imagenes
 * ya estan en el equipo se saltan.
 *
 * El progreso se publica en [estado].
 */
class DescargaImagenesCatalogo(
    private val catalogo: ProductoSyncRepositoryImpl,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var trabajo: Job? = null

    private val _estado = MutableStateFlow<EstadoDescargaImagenes>(EstadoDescargaImagenes.Inactiva)
    val estado: StateFlow<EstadoDescargaImagenes> = _estado.asStateFlow()

    /** True si hay cache de imágenes en disco donde descargar. */
    val disponible: Boolean get() = hayCacheEnDisco()

    /**
     * Lanza la descarga si hay cache en disco y no hay otra en curso.
     * Si no, no hace nada.
     */
    fun iniciar() {
        // A finished or cancelled job allows a new start.
        if (trabajo?.isActive == true) return
        if (!disponible) return

        // Set before launching so the state changes at once. The total is not known until the refs
        // are read.
        _estado.value = EstadoDescargaImagenes.Descargando(0, 0)
        trabajo = scope.launch {
            try {
                // Products with no URLs are never counted as on the device, so they stay pending
                // and count toward the total.
                val pendientes = catalogo.obtenerDescargaRefs().filterNot { it.enEquipo() }
                val total = pendientes.size
                var actual = 0
                _estado.value = EstadoDescargaImagenes.Descargando(0, total)

                for (ref in pendientes) {
                    ensureActive() // respeta la cancelacion entre producto y producto
                    // Un fallo en un producto no detiene la descarga, salvo la cancelacion
                    runCatching { descargarImagenesAlEquipo(ref.urls()) }
                        .onFailure { if (it is CancellationException) throw it }
                    // Counts every product attempted, failed ones included. With 3 pending and one
                    // failing, progress still ends at 3 of 3 and reports Completada(3).
                    actual++
                    _estado.value = EstadoDescargaImagenes.Descargando(actual, total)
                }
                _estado.value = EstadoDescargaImagenes.Completada(total)
            } catch (e: CancellationException) {
                _estado.value = EstadoDescargaImagenes.Inactiva
                // Rethrown so the coroutine ends as cancelled.
                throw e
            } catch (e: Exception) {
                Logger.getLogger(javaClass.name).warning("Descarga de imágenes del catálogo: ${e.message}")
                _estado.value = EstadoDescargaImagenes.Fallida
            }
        }
    }

    /** Detiene una descarga en curso. */
    fun cancelar() {
        trabajo?.cancel()
    }

    /** Vuelve a Inactiva si no hay una descarga en curso. */
    fun descartarResultado() {
        // Leaves the progress of a running download untouched.
        if (trabajo?.isActive != true) _estado.value = EstadoDescargaImagenes.Inactiva
    }
}
