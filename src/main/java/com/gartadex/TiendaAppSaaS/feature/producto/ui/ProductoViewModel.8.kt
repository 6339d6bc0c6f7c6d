package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * presentacionesRepository may be null; then presentation actions do nothing.
 */
class ProductoViewModel(
    private val repository: ProductoRepository,
    private val presentacionesRepository: PresentacionesRepository?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    fun confirmarAccionPresentacion() {
        val estado = _uiState.value
        // Any missing id, or no presentation repository, ends the action silently without an
        // error.
        val productoId = estado.detalleCompletoId ?: return
        val presentacionId = estado.presentacionAccionId ?: return
        val repo = presentacionesRepository ?: return
        // Only the three presentation dialogs act here; any other open dialog is ignored.
        when (estado.dialogoProducto) {
            DialogoProducto.DESACTIVAR_PRESENTACION ->
                guardarDialogo("desactivarPresentacion", "No se pudo desactivar la presentación.") {
                    repo.desactivarPresentacion(productoId, presentacionId)
                    "Presentación desactivada correctamente."
                }
            DialogoProducto.REACTIVAR_PRESENTACION ->
                guardarDialogo("reactivarPresentacion", "No se pudo reactivar la presentación.") {
                    repo.reactivarPresentacion(productoId, presentacionId)
                    "Presentación reactivada correctamente."
                }
            DialogoProducto.ELIMINAR_PRESENTACION ->
                guardarDialogo("eliminarPresentacion", "No se pudo eliminar la presentación.") {
                    repo.eliminarPresentacion(productoId, presentacionId)
                    // Set only after eliminarPresentacion returns normally, so a failed delete
                    // never marks the action as registered.
                    _uiState.value = _uiState.value.copy(accionPresentacionRegistrada = true)
                    "Presentación eliminada correctamente."
                }
            else -> Unit
        }
    }

    fun cerrarDialogoProducto() {
        // The dialog cannot be closed while its save is still running.
        if (_uiState.value.guardandoDialogo) return
        _uiState.update {
            it.copy(dialogoProducto = null, error = null)
        }
    }

    fun guardarNotaInterna(nota: String) {
        val producto = _uiState.value.detalleActual?.producto ?: return
        val notaNormalizada = nota.trim()
        guardarDialogo("notaInterna", "No se pudo actualizar la nota interna.") {
            repository.actualizarNotaInterna(producto.id, notaNormalizada)
            // A note that trims to empty is saved as a removal, and the message says so.
            if (notaNormalizada.isEmpty()) "Nota interna eliminada." else "Nota interna actualizada."
        }
    }

    fun cambiarBloqueoVenta(motivo: String) {
        val producto = _uiState.value.detalleActual?.producto ?: return
        // This toggles the current state: a blocked product gets unblocked and the reverse.
        val nuevoEstado = !producto.ventaBloqueada
        val motivoNormalizado = motivo.trim()
        // A reason is required only when blocking; unblocking sends null as the reason.
        if (nuevoEstado && motivoNormalizado.isEmpty()) {
            _uiState.update { it.copy(error = "Indique por qué se bloquea la venta") }
            return
        }
        guardarDialogo("bloqueoVenta", "No se pudo cambiar el bloqueo de venta.") {
            repository.actualizarBloqueoVenta(
                producto.id,
                nuevoEstado,
                if (nuevoEstado) motivoNormalizado else null,
            )
            if (nuevoEstado) "Venta bloqueada." else "Venta desbloqueada."
        }
    }

    fun guardarCostoReferencia(texto: String) {
        val producto = _uiState.value.detalleActual?.producto ?: return
        val costo = texto.cantidadONull()
        if (costo == null) {
            _uiState.update { it.copy(error = "Ingresa un valor numérico válido") }
            return
        }
        guardarDialogo("costoReferencia", "No se pudo actualizar el costo de referencia.") {
            repository.actualizarCostoReferencia(producto.id, costo)
            "El precio de costo de referencia se actualizó correctamente."
        }
    }

    /**
     * Guarda la existencia del producto y, si cambió y el usuario puede ver costos, un nuevo
     * costo de referencia.
     */
    fun guardarExistencia(existenciaTexto: String, costoTexto: String, observacion: String) {
        val detalle = _uiState.value.detalleActual ?: return
        val producto = detalle.producto ?: return
        val existencia = existenciaTexto.cantidadONull()
        val costo = costoTexto.cantidadONull()
        // A blank cost is allowed and means "no cost change". Non-blank text that does not parse
        // is rejected. If both fields are bad, the existence error is shown.
        if (existencia == null || (costoTexto.isNotBlank() && costo == null)) {
            _uiState.update {
                it.copy(error = if (existencia == null) "Escribí un número mayor o igual a cero"
                    else "Ingresa un valor numérico válido")
            }
            return
        }
        // Un operador sin permiso de costos no puede cambiarlo: se ignora aunque haya tecleado algo.
        val costoACambiar = if (costo != null && puedeVerCostos &&
            costo.sinCeros() != (producto.precioCosto?.sinCeros())) costo else null
        guardarDialogo("existencia", "No se pudo actualizar la existencia.") {
            val ajuste = repository.establecerExistencia(
                producto.id,
                existencia,
                costoACambiar,
                observacion.trim().ifEmpty { null },
            )
            // Falls back to the requested value when the repository reports no new existence.
            val existenciaFinal = ajuste.existenciaNueva ?: existencia
            val formateada = existenciaFinal.sinCeros()
            when {
                // No message is shown when the save changed nothing.
                ajuste.sinCambio -> null
                ajuste.controlaStockActivado ->
                    "Ahora llevás existencia de este producto: quedó en $formateada y baja sola conforme vendés."
                else -> "La existencia quedó en $formateada."
            }
        }
    }

}
