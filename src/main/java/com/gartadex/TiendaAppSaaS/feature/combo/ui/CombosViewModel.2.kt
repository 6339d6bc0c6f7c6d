package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CombosViewModel(
    private val repository: ComboRepository,
    private val productoSync: ProductoSyncRepository? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(CombosUiState())

    /** Generación de la carga de detalle. Cada carga y `cerrarPanel` la incrementan:
     *  una respuesta tardía de una generación anterior no sobreescribe el estado. */
    private var detalleGeneracion = 0

    /** Generación del panel de historial. `cerrarPanel` y `cerrarHistorial` la incrementan:
     *  un historial tardío no vuelve a mostrarse tras cerrar. */
    private var historialGeneracion = 0

    /** Carga el detalle del combo `id`. Con `conservar`, mantiene el detalle actual
     *  mientras recarga, solo si corresponde al mismo combo. */
    private fun cargarDetalle(id: Long, conservar: Boolean) {
        // The ticket is taken before any state change; callbacks from an older load see a mismatch
        // and leave the state alone.
        val ticket = ++detalleGeneracion
        _uiState.update {
            it.copy(
                detalle = if (conservar) it.detalle?.takeIf { d -> d.id == id } else null,
                isLoadingDetalle = true,
                detalleError = null,
            )
        }
        ejecutarOperacion(
            mostrarLoading = false,
            clave = "detalleCombo",
            onSuccess = { d ->
                if (ticket == detalleGeneracion) {
                    _uiState.update { it.copy(detalle = d, detalleError = null) }
                    cargarMiniaturas(d)
                }
            },
            onBackendError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                if (ticket == detalleGeneracion) {
                    _uiState.update {
                        it.copy(detalleError = e.mensaje.ifBlank { "No se pudo cargar el combo" })
                    }
                }
            },
            onFinally = {
                if (ticket == detalleGeneracion) {
                    _uiState.update { it.copy(isLoadingDetalle = false) }
                }
            },
        ) { repository.obtenerDetalle(id) }
    }

    /** Trae las URLs de miniatura de los productos del detalle (componentes y figuras)
     *  que aún no tienen thumb cacheado y las agrega al mapa existente.
     *
     *  Las URLs se **mergean** al mapa existente, nunca lo reemplazan, para que
     *  llamadas concurrentes no pisen los thumbs de las otras. Si falla, se ignora. */
    private fun cargarMiniaturas(d: ComboDetalleResponse) {
        val sync = productoSync ?: return
        val ids = (d.componentes.map { it.productoId } +
                d.niveles.flatMap { it.figuras.map { f -> f.productoId } })
            .distinct()
            .filter { it !in _uiState.value.thumbs } // skip ids con thumb cacheado
        if (ids.isEmpty()) return
        viewModelScope.launch {
            val urls = try {
                sync.obtenerUrlsThumb(ids)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                // Any other failure yields an empty map, so the existing thumbs stay untouched.
                emptyMap()
            }
            if (urls.isNotEmpty()) {
                // The merge reads the state current at update time, not at launch, so thumbs added
                // meanwhile by another load survive; on duplicate ids the new URL wins.
                _uiState.update { it.copy(thumbs = it.thumbs + urls) }
            }
        }
    }

    fun cerrarPanel() {
        val s = _uiState.value
        // No se cierra mientras haya un envío en curso.
        if (s.isSubmittingEstado) return
        if (s.form.isSubmitting) return
        // Bumping both generations first makes any in-flight detail or history response a no-op
        // after closing.
        detalleGeneracion++
        historialGeneracion++
        _uiState.update {
            it.copy(
                panel = ComboPanelMode.NONE, selectedId = null, detalle = null,
                historialError = null, detalleError = null,
            )
        }
    }

    // ---- Historial ----

    /** Abre el panel de historial del combo seleccionado. Requiere el historial
     *  habilitado (`puedeVerHistorial`) y un combo cargado; si no, no hace nada. */
    fun abrirHistorial() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        if (s.detalle == null) return
        if (!puedeVerHistorial) return
        _uiState.update { it.copy(panel = ComboPanelMode.HISTORIAL) }
        cargarHistorial(id)
    }

    /** Vuelve del historial al detalle (sin perder la selección). Invalida historiales en vuelo. */
    fun cerrarHistorial() {
        historialGeneracion++
        _uiState.update { it.copy(panel = ComboPanelMode.DETALLE, isLoadingHistorial = false) }
    }
}
