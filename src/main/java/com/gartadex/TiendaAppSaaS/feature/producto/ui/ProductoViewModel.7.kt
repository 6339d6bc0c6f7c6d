package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoEnVivoEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProductoViewModel(
    private val enVivo: ProductoEnVivo?
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    private var bitacoraGeneracion = 0

    private var streamJob: Job? = null
    private var streamProductoId: Long? = null

    /**
     * Conecta el stream en vivo para [id]. Si ya está conectado para ese
     * id, no hace nada.
     */
    private fun conectarEnVivo(id: Long) {
        val stream = enVivo ?: return
        // A finished or cancelled job for the same id does not count, so it is relaunched.
        if (streamProductoId == id && streamJob?.isActive == true) return
        streamJob?.cancel()
        streamProductoId = id
        streamJob = viewModelScope.launch {
            var espera = 5_000L
            var primera = true
            // Mientras el producto siga seleccionado, el stream se reconecta al
            // terminar: con backoff (5 s, doblando hasta 60 s) o en 1 s si el
            // propio stream pidió una recarga.
            while (_uiState.value.selectedId == id) {
                var reintentar = true
                var inmediata = false
                stream.escuchar(id).collect { ev ->
                    when (ev) {
                        is ProductoEnVivoEvent.Estado -> {
                            if (ev.conectado) {
                                espera = 5_000L
                                // Tras una reconexión, recupera lo que cambió sin canal.
                                if (!primera) cargarDetalle(id, true)
                            }
                            _uiState.update { it.copy(enVivoConectado = ev.conectado) }
                        }
                        is ProductoEnVivoEvent.Actualizado -> aplicarEnVivo(ev.detalle)
                        is ProductoEnVivoEvent.Error -> {
                            _uiState.update { it.copy(enVivoConectado = false) }
                            // After an error the loop only reconnects if this product is still
                            // selected; otherwise it exits.
                            reintentar = _uiState.value.selectedId == id
                        }
                        is ProductoEnVivoEvent.Reload -> inmediata = true
                        else -> Unit
                    }
                }
                // From here on, every connected Estado is a reconnection and triggers
                // cargarDetalle(id, true).
                primera = false
                _uiState.update { it.copy(enVivoConectado = false) }
                if (!reintentar) break
                // Waits 1 s after a Reload without doubling; otherwise waits, then doubles: 5, 10,
                // 20, 40, 60, 60 s. A connected Estado resets it to 5 s.
                delay(if (inmediata) 1_000L else espera)
                if (!inmediata) espera = (espera * 2).coerceAtMost(60_000L)
            }
        }
    }

    private fun desconectarEnVivo() {
        streamJob?.cancel()
        streamJob = null
        // Clearing the id lets a later conectarEnVivo for the same product connect again.
        streamProductoId = null
        _uiState.update { it.copy(enVivoConectado = false) }
    }

    /** Aplica un snapshot del servidor al gestor abierto (realtime), SIN tocar la foto si no cambió. */
    private fun aplicarEnVivo(nuevo: ProductoDetailCompleteFull) {
        val id = nuevo.producto.id
        var cambioFoto = false
        _uiState.update { s ->
            if (s.selectedId != id || s.detalle == nuevo) return@update s
            // Si solo cambió metadata, refrescar SIN re-descargar la imagen (evita flicker).
            cambioFoto = s.detalle?.urlImagenFull != nuevo.urlImagenFull
            s.copy(
                detalle = nuevo,
                detalleError = null
            )
        }
        // Called outside update so the photo load starts at most once per snapshot.
        if (cambioFoto) cargarFotos(id)
    }

    /** Abre el detalle completo del producto seleccionado. */
    fun abrirDetalleCompleto() {
        val id = _uiState.value.selectedId ?: return
        _uiState.update {
            it.copy(
                detalleCompletoId = id,
                panelDetalle = ProductoDetallePanel.RENDIMIENTO,
                presentacionId = null,
                bitacoraCambios = null,
                gestorPresentaciones = null
            )
        }
        // Extras and sales configuration reload on every open, even when the detail is already
        // cached.
        cargarExtras(id); cargarConfiguracionVentas()
        // Sin detalle ni carga en curso → carga completa.
        if (_uiState.value.detalleActual == null && !_uiState.value.isDetalleLoading) {
            cargarDetalle(id, false)
        }
    }

    /** Abre directo el detalle completo de un producto. */
    fun abrirDirecto(id: Long) {
        // Reopening the product already shown does nothing, so its panel and selected presentation
        // are kept.
        if (_uiState.value.detalleCompletoId == id) return
        seleccionar(id)
        abrirDetalleCompleto()
    }

    /** Selecciona una presentación y abre su panel. */
    fun seleccionarPresentacion(id: Long) {
        // Panel changes are blocked while a presentation is being saved.
        if (_uiState.value.guardandoPresentacion) return
        bitacoraGeneracion++
        _uiState.update {
            it.copy(panelDetalle = ProductoDetallePanel.PRESENTACION,
                presentacionId = id, bitacoraCambios = null, isBitacoraLoading = false,
                editandoPresentacion = false, gestorPresentaciones = null)
        }
    }

    fun abrirHistorialPrecios() {
        if (_uiState.value.presentacionId == null) return
        _uiState.update { it.copy(panelDetalle = ProductoDetallePanel.HISTORIAL_PRECIOS) }
        cargarBitacora()
    }

    /** Abre el editor de precio de reventa de la presentación seleccionada. */
    fun abrirPrecioReventa() {
        if (_uiState.value.presentacionId == null) return
        _uiState.update { it.copy(panelDetalle = ProductoDetallePanel.PRECIO_REVENTA) }
    }

    /** Regresa del panel actual al anterior. */
    fun volverPanel() {
        val st = _uiState.value
        if (st.guardandoPresentacion) return
        // Con un gestor abierto, volver solo lo cierra.
        if (st.gestorAbierto) {
            cerrarGestor()
            return
        }
        bitacoraGeneracion++
        _uiState.update {
            when (it.panelDetalle) {
                ProductoDetallePanel.FOTOS ->
                    it.copy(panelDetalle = ProductoDetallePanel.RENDIMIENTO)
                ProductoDetallePanel.NUEVA_PRESENTACION ->
                    it.copy(panelDetalle = ProductoDetallePanel.RENDIMIENTO,
                        presentacionId = null, bitacoraCambios = null, errorPresentacion = null)
                // These subpanels return to PRESENTACION and keep presentacionId. Any other panel
                // returns to RENDIMIENTO and clears the selection.
                ProductoDetallePanel.HISTORIAL_PRECIOS,
                ProductoDetallePanel.PRECIO_REVENTA,
                ProductoDetallePanel.EDITAR_PRESENTACION ->
                    it.copy(panelDetalle = ProductoDetallePanel.PRESENTACION,
                        isBitacoraLoading = false, bitacoraCambios = null, errorPresentacion = null)
                else -> it.copy(panelDetalle = ProductoDetallePanel.RENDIMIENTO,
                    presentacionId = null, isBitacoraLoading = false, gestorPresentaciones = null)
            }
        }
    }

    // Abre un diálogo del producto solo si el usuario tiene el permiso que le corresponde.
    fun abrirDialogoProducto(dialogo: DialogoProducto) {
        val ok = when (dialogo) {
            DialogoProducto.EXISTENCIA -> puedeEditarExistencia
            // Needs both rights. Dialogs not listed fall back to puedeEditarProducto.
            DialogoProducto.COSTO_REFERENCIA -> puedeEditarProducto && puedeVerCostos
            DialogoProducto.DAR_DE_BAJA -> puedeDarDeBaja
            DialogoProducto.ELIMINAR_FISICO -> puedeEliminarFisico
            DialogoProducto.DESACTIVAR_PRESENTACION -> puedeDesactivarPresentaciones
            DialogoProducto.REACTIVAR_PRESENTACION -> puedeEditarPresentaciones
            DialogoProducto.ELIMINAR_PRESENTACION -> puedeEliminarPresentaciones
            else -> puedeEditarProducto
        }
        // A dialog also needs a loaded detail. Opening one clears the previous error and notice.
        if (ok && _uiState.value.detalleActual != null) {
            _uiState.update { it.copy(dialogoProducto = dialogo, errorOperacion = null, avisoDialogo = null) }
        }
    }

    // Diálogos de acción de presentación (desactivar / eliminar / reactivar) que
    // se abren desde una fila.
    fun abrirAccionPresentacion(dialogo: DialogoProducto, presentacionId: Long) {
        if (_uiState.value.guardandoDialogo) return
        // Set before the permission check, so it stays set even when the dialog is refused.
        _uiState.update { it.copy(accionPresentacionId = presentacionId) }
        abrirDialogoProducto(dialogo)
    }

}
