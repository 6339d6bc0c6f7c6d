package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.ProductoRendimiento
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.ProductoRendimientoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.UnidadLectura
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * El permiso PRODUCTOS_VER_RENDIMIENTO gatea la carga: sin él NO se pide y el tab muestra la
 * pantalla de sin-permiso.
 */
class ProductoRendimientoViewModel(
    private val repository: ProductoRendimientoRepository,
    private val sessionManager: SessionManager,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoRendimientoUiState())
    val uiState: StateFlow<ProductoRendimientoUiState> = _uiState.asStateFlow()

    private var productoId: Long? = null

    /** Generación del último pedido; las respuestas de pedidos anteriores se descartan. */
    private var generacion = 0

    /** Gate sincrónico de la pantalla. */
    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_VER_RENDIMIENTO)

    /**
     * Idempotente por id: si ya está cargado para ese producto NO toca nada. Solo acá se
     * (re)inicializa la lectura, al entrar.
     */
    fun cargar(id: Long) {
        // The id is recorded before the permission check, so calling again with the same id after
        // sinPermiso does not retry.
        if (this.productoId == id) return
        this.productoId = id
        if (!puedeVer) {
            _uiState.value = ProductoRendimientoUiState(sinPermiso = true)
            return
        }
        // A new id starts from a fresh state, dropping the previous product's data. The first
        // request always uses SEMANA.
        _uiState.value = ProductoRendimientoUiState(cargando = true)
        pedir(id, RangoFecha.SEMANA)
    }

    /** Cambio del chip de rango: el rendimiento anterior se conserva mientras se recarga. */
    fun cambiarRango(rango: RangoFecha) {
        val id = productoId ?: return
        // Tapping the range already selected sends no request.
        if (_uiState.value.rango == rango) return
        _uiState.update {
            // cargando is true only when nothing is shown yet. tieneRendimiento marks a reload
            // over existing data.
            it.copy(rango = rango, cargando = it.rendimiento == null, tieneRendimiento = it.rendimiento != null, error = null)
        }
        pedir(id, rango)
    }

    /** Reintento del error: conserva el rango y el rendimiento ya cargado. */
    fun refresh() {
        val id = productoId ?: return
        if (!puedeVer) return
        _uiState.update {
            it.copy(cargando = it.rendimiento == null, tieneRendimiento = it.rendimiento != null, error = null)
        }
        pedir(id, _uiState.value.rango)
    }

    /** Cambio del switcher local de unidad de lectura. */
    fun cambiarLectura(lectura: UnidadLectura) {
        _uiState.update { it.copy(lectura = lectura) }
    }

    private fun pedir(id: Long, rango: RangoFecha) {
        // Each request takes a new ticket. A newer cambiarRango, refresh or cargar makes older
        // success, error and finally callbacks do nothing, so a slow stale response cannot
        // overwrite data or clear the loading flags.
        val ticket = ++generacion
        ejecutarOperacion(
            loadingState = false,
            endpoint = "rendimientoProducto",
            onSuccess = { rendimiento ->
                if (ticket != generacion) return@ejecutarOperacion
                _uiState.update {
                    // The previous lectura survives only if the new data offers the same
                    // presentation and factor; otherwise it becomes null.
                    it.copy(
                        rendimiento = rendimiento,
                        lectura = conservarLectura(it.lectura, rendimiento),
                        error = null,
                    )
                }
            },
            onError = { throwable ->
                if (ticket != generacion) return@ejecutarOperacion
                if (throwable.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(throwable)
                if (throwable.statusCode == 403) {
                    // A 403 switches to the no-permission screen without setting error and keeps
                    // any loaded rendimiento.
                    _uiState.update { it.copy(sinPermiso = true) }
                } else {
                    _uiState.update {
                        it.copy(
                            error = throwable.mensaje.ifBlank {
                                // A blank server message falls back to text that depends on
                                // whether data was already shown.
                                if (it.rendimiento == null) "No se pudo cargar el rendimiento" else "No se pudo actualizar el rendimiento"
                            },
                        )
                    }
                }
            },
            onFinally = {
                if (ticket != generacion) return@ejecutarOperacion
                _uiState.update { it.copy(cargando = false, tieneRendimiento = false) }
            },
            block = { repository.rendimiento(id, rango) },
        )
    }

    /**
     * Decide la lectura vigente para un rendimiento recién llegado: conserva la previa solo si
     * alguna lectura del rendimiento tiene la misma presentación y el mismo factor.
     */
    private fun conservarLectura(actual: UnidadLectura?, rendimiento: ProductoRendimiento): UnidadLectura? =
        actual?.takeIf { conservable ->
            rendimiento.lecturas.any { it.presentacionId == conservable.presentacionId && it.factor == conservable.factor }
        }
}
