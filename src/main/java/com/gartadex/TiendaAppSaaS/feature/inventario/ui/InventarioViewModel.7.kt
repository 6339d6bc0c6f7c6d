package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.ActualizarVencimientoLoteRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.TransferenciaInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteActualizadoResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LoteAgrupado
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.datetime.LocalDate

class InventarioViewModel(
    private val repository: InventarioRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(InventarioUiState())

    /** Descarta respuestas viejas de "productos del origen" al elegir otra bodega. */
    private var origenGeneracion = 0

    /** Descarta respuestas viejas de presentaciones al cambiar producto u origen. */
    private var presentacionesGeneracion = 0

    private var transferIntento: Pair<String, TransferenciaInventarioRequest>? = null

    private fun errorAlGuardar(id: Long, e: BackendException, porDefecto: String) {
        // A plan-limit error also opens a dialog, on top of the inline error and the overlay.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)   // límite del plan → diálogo
        val mensaje = e.mensaje.ifBlank { porDefecto }
        actualizarFichaDe(id) { it.conErrorGuardado(mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    /**
     * Refresca la lista paginada (si hay bodega), la ficha abierta (si es la del producto)
     * y la pestaña de vencimientos (si está visible).
     */
    private fun recargarTrasOperacion(id: Long) {
        val s = _uiState.value
        if (s.bodegaId != null) cargar(s.page.number)
        if (s.ficha?.productoId == id) cargarFicha(id)
        if (s.vista == VistaInventario.VENCIMIENTOS) cargarVencimientos(s.vencimientos.number)
    }

    // ---- Editar fecha de vencimiento del lote ----

    /** Abre la edición de fecha del lote en la ficha. */
    fun abrirEditarVencimiento(lote: LoteAgrupado) {
        val ficha = _uiState.value.ficha ?: return
        if (!puedeAjustar || ficha.isSubmitting) return
        // Keeps at most 10 characters, the length of a yyyy-MM-dd date, so a longer stored value
        // is cut to that prefix.
        val fecha = lote.fechaVencimiento?.take(10).orEmpty()   // primeros 10 caracteres o vacío
        val numero = lote.numeroLote.orEmpty()
        actualizarFicha { it.conVencimientoAbierto(lote, fecha, numero) }
    }

    fun cambiarFechaVencimiento(fecha: LocalDate?) {
        actualizarFicha { it.conFechaVencimiento(fecha) }
    }

    fun cambiarNumeroLote(texto: String) {
        actualizarFicha { it.conNumeroLote(texto) }
    }

    fun cerrarEditarVencimiento() {
        // No cerrar si hay guardado en curso.
        if (_uiState.value.ficha?.editarVencimiento?.isSubmitting == true) return
        actualizarFicha { it.sinEditarVencimiento() }
    }

    /** Persiste la fecha del lote; ante éxito refresca la ficha (y la pestaña). */
    fun guardarVencimiento() {
        val f = _uiState.value.ficha ?: return
        val e = f.editarVencimiento ?: return
        if (!puedeAjustar || e.isSubmitting) return
        // With no changes, no request is made and the editor just closes.
        if (!e.hayCambios) return cerrarEditarVencimiento()
        val numero = e.numeroLote.trim()
        // Null fields mean "leave unchanged". Clearing an existing date sends fecha = null with
        // quitar = true. An unchanged or blank date sends both as null. numeroLote is compared
        // after trim, so adding only spaces sends null.
        val request = ActualizarVencimientoLoteRequest(
            // null = sin cambios.
            fecha = e.fecha.takeIf { it.isNotBlank() && it != e.fechaOriginal },
            quitar = true.takeIf { e.fecha.isBlank() && e.fechaOriginal.isNotBlank() },
            numeroLote = numero.takeIf { it != e.numeroOriginal },
        )
        // The id is captured so the callbacks update this product's ficha even if the user opens
        // another one meanwhile.
        val id = f.productoId
        // Marked as submitting before the call, so a repeated save is rejected by the check above
        // and the editor can't be closed mid-save.
        actualizarFichaDe(id) { it.conGuardandoVencimiento() }
        ejecutarOperacion(
            true,
            tag = "actualizarVencimientoLote",
            onExito = { _: VencimientoLoteActualizadoResponse ->
                actualizarFichaDe(id) { it.copy(editarVencimiento = null) }
                avisar(OverlayMessages.vencimientoLoteActualizado())
                recargarTrasOperacion(id)
            },
            onError = { err: BackendException ->
                val mensaje = err.mensaje.ifBlank { "No se pudo guardar la fecha" }
                // Mantiene el editor abierto para corregir, mostrando el error inline.
                actualizarFichaDe(id) { it.copy(editarVencimiento = it.editarVencimiento?.copy(error = mensaje)) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFallo = {
                actualizarFichaDe(id) { it.copy(editarVencimiento = it.editarVencimiento?.copy(isSubmitting = false)) }
            },
            onFinally = {
                actualizarFichaDe(id) { it.copy(editarVencimiento = it.editarVencimiento?.copy(isSubmitting = false)) }
            },
            call = { repository.actualizarVencimientoLote(e.loteId, request) },
        )
    }

    // ---- transferencias ----

    fun abrirTransferencia() {
        val f = _uiState.value.ficha ?: return
        if (!puedeTransferir || f.isSubmitting) return
        // A new transfer form starts without the previous attempt.
        transferIntento = null
        val s = _uiState.value
        // The current bodega becomes the origin only if it is in the list and active. Otherwise no
        // origin is set and no products are loaded.
        val origen = s.bodegaId?.takeIf { id -> s.bodegas.any { it.id == id && it.activo } }
        actualizarFicha { it.conOrigenTransferencia(origen) }
        if (origen != null) cargarProductosOrigen(origen, preseleccionar = f.productoId)
    }

    private fun updateTransfer(transform: (TransferenciaFormState) -> TransferenciaFormState) =
        actualizarFicha { it.conTransferencia(transform) }

    fun seleccionarOrigenTransferencia(bodegaId: Long) {
        // Bumped before the origin changes, so presentations still loading for the old product or
        // origin are ignored.
        presentacionesGeneracion++ // invalida presentaciones en vuelo del producto anterior
        updateTransfer { it.formOrigenSeleccionado(bodegaId) }
        cargarProductosOrigen(bodegaId, preseleccionar = null)
    }

    fun seleccionarDestinoTransferencia(bodegaId: Long) =
        updateTransfer { it.formDestinoSeleccionado(bodegaId) }

    /** Carga los productos de la bodega origen para la transferencia. */
    private fun cargarProductosOrigen(bodegaId: Long, preseleccionar: Long?) {
        // Each load takes a new generation number and passes it to its callbacks, so a response
        // for a previously chosen origin can be told apart from the current one.
        val gen = ++origenGeneracion
        updateTransfer { it.formCargandoProductosOrigen() }
        // Only the first page of up to 200 stock rows is requested.
        ejecutarOperacion(
            false,
            tag = "productosOrigenTransferencia",
            onExito = productosOrigenCargados(gen, preseleccionar),
            onError = productosOrigenFallidos(gen),
            call = { repository.stockPorBodega(bodegaId, page = 0, size = 200) },
        )
    }

    fun abrirSelectorProductoTransferencia() {
        updateTransfer { it.formAbrirSelectorProducto() }
        actualizarFicha { it.fichaAbrirSelectorProducto() }
    }

    fun volverATransferencia() = actualizarFicha { it.fichaVolverATransferencia() }

    fun buscarProductoTransferencia(query: String) =
        updateTransfer { it.formBuscarProducto(query) }

    fun limpiarProductoTransferencia() {
        // Bumped for the same reason when the product is cleared: any presentation reply still in
        // flight belongs to a product that is no longer selected.
        presentacionesGeneracion++
        updateTransfer { it.formLimpiarProducto() }
    }

    fun seleccionarProductoTransferencia(producto: TransProductoUi, volverAlFormulario: Boolean) {
        updateTransfer { it.formSeleccionarProducto(producto) }
        if (volverAlFormulario) volverATransferencia()
        cargarPresentacionesTransferencia(producto.productoId)
    }

}
