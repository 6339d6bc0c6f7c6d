/*
 * Shows, for the desktop settings screen, how many local catalog products exist and how many of
 * their images are already on this machine, and lists products without an image on request. All
 * screen data lives in one state flow, which also mirrors the download state published by the
 * image downloader. Counting goes through lanzar, which may first sync with the server and then
 * counts on the IO dispatcher. Only one counting job runs at a time, and the end of a download
 * triggers a recount without syncing.
 */
package com.gartadex.TiendaAppSaaS.desktop.configuracion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.imagenes.DescargaImagenesCatalogo
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.imagenes.enEquipo
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.EstadoDescargaImagenes
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.ImagenCacheEstado
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.ProductoCatalogoAjustesUiState
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.ProductoSinImagenUi

import java.util.concurrent.CancellationException
import java.util.logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Ajustes > Catálogo de imágenes (desktop). Muestra el estado de las imágenes
 * del catálogo en el equipo y lista los productos del caché que aún no
 * tienen imagen.
 */
class ProductoCatalogoAjustesViewModel(
    private val catalogo: ProductoSyncRepositoryImpl,
    private val descarga: DescargaImagenesCatalogo,
    private val combos: ComboSyncRepositoryImpl? = null,
) : ViewModel() {

    private val log = Logger.getLogger(javaClass.name)

    private val _uiState = MutableStateFlow(
        ProductoCatalogoAjustesUiState(descargaDisponible = descarga.disponible),
    )
    val uiState: StateFlow<ProductoCatalogoAjustesUiState> = _uiState.asStateFlow()

    /**
     * The job of the running recount. While it is active, lanzar drops new requests rather than
     * queuing them.
     */
    private var trabajo: Job? = null

    init {
        // Refleja el estado de la descarga de imágenes y, al terminar, se recalcula.
        viewModelScope.launch {
            // The previous download state is read before the update below, so leaving Descargando
            // for any other state is detected once. The recount after it skips the sync and is
            // skipped if one is already loading.
            descarga.estado.collect { est ->
                val terminoAhora = _uiState.value.descarga is EstadoDescargaImagenes.Descargando &&
                    est !is EstadoDescargaImagenes.Descargando
                _uiState.update { it.copy(descarga = est) }
                if (terminoAhora && !_uiState.value.cargando) {
                    lanzar(sincronizar = false)
                }
            }
        }
        // On creation the catalog is synced and counted once.
        recalcular()
    }

    fun recalcular() = lanzar(sincronizar = true)

    /** Deja la recarga pendiente de confirmación. */
    fun pedirRecarga() = _uiState.update { it.copy(mostrarConfirmarRecarga = true) }

    fun cancelarRecarga() = _uiState.update { it.copy(mostrarConfirmarRecarga = false) }

    fun confirmarRecarga() {
        _uiState.update { it.copy(mostrarConfirmarRecarga = false) }
        // The dialog closes even if a job is already running, in which case this full reload is
        // dropped by the guard in lanzar.
        lanzar(sincronizar = true, recargaCompleta = true)
    }

    /** La descarga la gestiona DescargaImagenesCatalogo; este ViewModel solo refleja su estado. */
    fun descargarImagenes() = descarga.iniciar()

    fun verSinImagen() {
        // Both flags are set before the query starts, so the list dialog opens in its loading
        // state.
        _uiState.update { it.copy(mostrarSinImagen = true, cargandoSinImagen = true) }
        viewModelScope.launch {
            val lista = try {
                catalogo.obtenerSinImagen().map { p ->
                    ProductoSinImagenUi(
                        id = p.id,
                        codigoInterno = p.codigoInterno,
                        nombre = p.nombre,
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine actually stops. Any other failure just
                // shows an empty list.
                throw e
            } catch (e: Exception) {
                log.warning("Productos sin imagen: ${e.message}")
                emptyList()
            }
            _uiState.update { it.copy(cargandoSinImagen = false, sinImagen = lista) }
        }
    }

    fun cerrarSinImagen() = _uiState.update { it.copy(mostrarSinImagen = false) }

    fun cancelarDescarga() = descarga.cancelar()

    /** Descarta el resultado de la última descarga. */
    fun cerrarResultadoDescarga() = descarga.descartarResultado()

    private fun lanzar(sincronizar: Boolean, recargaCompleta: Boolean = false) {
        // Duplicate requests while counting are ignored. The same guard also covers the recount
        // after a download.
        if (trabajo?.isActive == true) return
        // A previous error or no-server notice is cleared before each attempt.
        _uiState.update { it.copy(cargando = true, error = null, avisoSinServidor = false) }
        trabajo = viewModelScope.launch {
            try {
                if (sincronizar) {
                    catalogo.sincronizar(recargaCompleta)
                }
                // The counting reads run off the main thread.
                val estado = withContext(Dispatchers.IO) { calcular() }
                _uiState.update { it.copy(cargando = false, estado = estado) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.warning("Catálogo: ${e.message}")
                // Only the message is kept. The last successful estado stays on screen.
                _uiState.update { it.copy(cargando = false, error = e.message) }
            }
        }
    }

    /** Cuenta los productos locales y cuántas de sus imágenes ya están en el equipo. */
    private suspend fun calcular(): ImagenCacheEstado {
        val total = catalogo.contarLocal()
        val conImagen = catalogo.obtenerDescargaRefs()
        val alDia = conImagen.count { it.enEquipo() }
        // Passes total, images on device, images with a reference but not on device, and products
        // without a reference. For example, 10 products with 7 references, 5 of them on the
        // machine, give 10, 5, 2, 3.
        return ImagenCacheEstado(total, alDia, conImagen.size - alDia, total - conImagen.size)
    }

}
