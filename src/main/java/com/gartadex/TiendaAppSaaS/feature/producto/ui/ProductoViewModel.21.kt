package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@OptIn(kotlin.uuid.ExperimentalUuidApi::class)
class ProductoViewModel(
    private val presentacionesRepository: PresentacionesRepository?
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())
    /**
     * Holds the key for the pending add. It is cleared only on success, so a failed attempt leaves
     * it set for the next call.
     */
    private var codigoKey: String? = null

    fun agregarCodigoSecundario() {
        val s = _uiState.value
        // Either operation in flight blocks a new one, so repeated taps cannot start overlapping
        // requests.
        if (s.codigoEnCurso || s.guardandoPresentacion) return
        // Any missing id, form or repository ends the call without touching state.
        val productoId = s.detalleCompletoId ?: return
        val form = s.presentacionForm ?: return
        val presentacionId = form.presentacionId ?: return
        val repo = presentacionesRepository ?: return
        val codigo = form.nuevoCodigo.trim()
        val descripcion = form.nuevoCodigoDescripcion.trim()
        // Checked after trimming, so whitespace-only input counts as empty and shows field errors
        // without creating a key.
        if (codigo.isEmpty() || descripcion.isEmpty()) {
            _uiState.update { it.copy(presentacionForm = form.copy(mostrarErroresCodigo = true)) }
            return
        }
        // La misma clave se reutiliza en cada reintento hasta que la operación tiene éxito.
        val key = codigoKey ?: Uuid.random().toString().also { codigoKey = it }
        // Set before launching so an immediate second call is stopped by the guard. The old notice
        // is cleared, and onFinish always resets the flag.
        _uiState.update { it.copy(codigoEnCurso = true, presentacion = null) }
        ejecutarOperacion(
            true,
            operacion = "agregarCodigoSecundario",
            onSuccess = {
                codigoKey = null
                _uiState.update {
                    // Only the input fields are reset; the form itself stays open.
                    it.copy(
                        presentacionForm = it.presentacionForm?.copy(
                            nuevoCodigo = "",
                            nuevoCodigoDescripcion = "",
                            mostrarErroresCodigo = false
                        ),
                        codigoEnCurso = false,
                        presentacion = AvisoPresentacion(true, "Código de barras agregado.")
                    )
                }
                refreshDetalle()
            },
            onError = { e -> errorCodigo(e.statusCode, e.mensaje, "No se pudo agregar el código de barras.") },
            onFinish = { _uiState.update { it.copy(codigoEnCurso = false) } }
        ) { repo.agregarCodigo(productoId, presentacionId, codigo, descripcion, key) }
    }

    fun eliminarCodigoSecundario(codigoId: Long) {
        val s = _uiState.value
        if (s.codigoEnCurso || s.guardandoPresentacion) return
        if (!puedeQuitarCodigos) return
        val productoId = s.detalleCompletoId ?: return
        val presentacionId = s.presentacionId ?: return
        val repo = presentacionesRepository ?: return
        _uiState.update { it.copy(codigoEnCurso = true, presentacion = null) }
        ejecutarOperacion(
            true,
            operacion = "eliminarCodigoSecundario",
            onSuccess = {
                _uiState.update {
                    it.copy(
                        codigoEnCurso = false,
                        presentacion = AvisoPresentacion(true, "Código de barras eliminado.")
                    )
                }
                refreshDetalle()
            },
            onError = { e -> errorCodigo(e.statusCode, e.mensaje, "No se pudo eliminar el código de barras.") },
            onFinish = { _uiState.update { it.copy(codigoEnCurso = false) } }
        ) { repo.eliminarCodigo(productoId, presentacionId, codigoId) }
    }
}
