package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.internal.StabilityInferred
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@StabilityInferred(parameters = 0)
class ProductoViewModel : BaseViewModel() {
    private val _uiState = MutableStateFlow(ProductoUiState())

    // Se invalida al abrir otra presentación o al cambiar los datos del nuevo código.
    private var codigoKey: String? = null

    fun eliminarProducto(fisico: Boolean) {
        val state = _uiState.value
        // A delete or deactivate already in flight ignores repeated taps, because guardandoDialogo
        // stays true until onFinish or onError clears it.
        if (state.guardandoDialogo) return
        val p = state.detalleActual?.producto ?: return
        val permiso = if (fisico) puedeEliminarFisico else puedeDarDeBaja
        if (!permiso) return
        // The flag is set before the call starts so the check above blocks a second request; the
        // previous message is cleared too.
        _uiState.update { s -> s.copy(guardandoDialogo = true, mensaje = null) }
        val accion = if (fisico) "eliminarProductoFisico" else "darDeBajaProducto"
        ejecutarOperacion(
            mostrarCargando = true,
            endpoint = accion,
            action = {
                if (fisico) repository.eliminarProductoFisico(p.id)
                else repository.darDeBajaProducto(p.id)
            },
            onError = { err ->
                // 403 -> mensaje de permisos; si no, el del backend o uno genérico.
                val msg = when {
                    // A 403 wins over any backend message.
                    err.statusCode == 403 -> "No tienes permiso para esta acción."
                    err.mensaje.isNotBlank() -> err.mensaje
                    else -> if (fisico) "No se pudo eliminar el producto." else "No se pudo dar de baja el producto."
                }
                _uiState.update { it.copy(guardandoDialogo = false, mensaje = msg) }
            },
            onFinish = {
                _uiState.update { it.copy(guardandoDialogo = false) }
            },
            callback = {
                _uiState.update { it.copy(detalleActual = null, presentacionId = null) }
                cargarProductos()
            },
        )
    }

    fun cerrarAvisoListado() {
        _uiState.update { it.copy(
            avisoListado = null
        ) }
    }

    fun abrirEditarPresentacion() {
        val current = _uiState.value
        if (!puedeEditarPresentaciones) return
        val presentacion = current.detalleActual?.presentaciones
            ?.firstOrNull { current.presentacionId != null && it.id == current.presentacionId && it.activo }
            ?: return
        codigoKey = null
        _uiState.update { it.copy(
            panelDetalle = ProductoDetallePanel.EDITAR_PRESENTACION,
            presentacionForm = PresentacionForm.desde(presentacion),
            errorPresentacion = null,
            guardandoPresentacion = false,
            avisoPresentacion = null
        ) }
    }

    fun actualizarPresentacionForm(cambio: (PresentacionForm) -> PresentacionForm) {
        _uiState.update { state ->
            val actual = state.presentacionForm ?: return@update state
            val nuevo = cambio(actual)
            val cambioCodigo = nuevo.nuevoCodigo != actual.nuevoCodigo ||
                nuevo.nuevoCodigoDescripcion != actual.nuevoCodigoDescripcion ||
                nuevo.nuevoCodigoColor != actual.nuevoCodigoColor
            // Changing the code, its description or its color invalidates codigoKey; other field
            // edits keep it.
            if (cambioCodigo) {
                codigoKey = null
            }
            // Errors for fields that are now valid are dropped, and every edit clears
            // errorPresentacion.
            val actualizado = nuevo.copy(errores = nuevo.errores.limpiarValidos(nuevo))
            state.copy(presentacionForm = actualizado, errorPresentacion = null)
        }
    }

    fun generarCodigoBarras() {
        actualizarPresentacionForm { current ->
            if (current.nuevoBase.isBlank() || current.nuevoLetra.length != 1 || current.nuevoCodigo.isNotBlank()) {
                current
            } else {
                current.copy(nuevoCodigo = generarBarcodeEfimero())
            }
        }
    }
}
