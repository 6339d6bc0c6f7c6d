package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Printer and share services are nullable; a null one means the platform lacks that feature, and
 * puedeImprimir/puedeCompartir just test it.
 */
class VentaDetalleViewModel(
    private val repository: VentaRemoteRepository,
    private val impresora: ImpresoraTickets?,
    private val compartirDocumentos: CompartirDocumentosVenta?,
    private val sessionManager: SessionManager
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(VentaDetalleUiState())

    /**
     * Compartir el seguimiento de la venta. El backend devuelve la URL de
     * tracking; la UI lanza el share sheet a partir de
     * [VentaDetalleUiState.compartirParams]. Esta capa solo emite ese estado.
     */
    fun compartirSeguimiento() {
        val state = _uiState.value
        // Ignores repeated taps while a link request is in flight; the flag is cleared only in
        // onFinally.
        if (state.compartiendoTracking) return
        val detalle = state.detalle ?: return
        // The id is captured before the request, so the callbacks compare it with the venta shown
        // when they return.
        val ventaId = detalle.id
        _uiState.update { it.copy(compartiendoTracking = true, errorTracking = null) }

        ejecutarOperacion(
            mostrarLoading = false,
            tag = "trackingLink",
            operacion = { repository.obtenerTrackingLink(ventaId) },
            onSuccess = { link ->
                // Solo emitir el share si esta venta sigue vigente.
                if (_uiState.value.ventaId == ventaId) {
                    _uiState.update {
                        it.copy(
                            compartirParams = CompartirSeguimientoParams(
                                url = link.url,
                                clienteNombre = detalle.nombreCliente,
                                clienteTelefono = detalle.clienteTelefono,
                                documento = detalle.numeroDocumento ?: "#${detalle.numeroInterno}",
                                empresaNombre = sessionManager.userInfo.value?.empresa_nombre_comercial
                            )
                        )
                    }
                }
            },
            overrideErrorHandler = { error ->
                // Si se alcanzo el limite del plan, sacar ademas el dialog global.
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(error)
                }
                // Solo actualiza estado si la venta sigue vigente; de lo
                // contrario un error tardio salpicaria el alert sobre otra
                // venta distinta.
                if (_uiState.value.ventaId == ventaId) {
                    _uiState.update {
                        it.copy(
                            errorTracking = error.mensaje.ifBlank {
                                "No se pudo generar el link de seguimiento"
                            }
                        )
                    }
                }
            },
            onFinally = {
                _uiState.update { it.copy(compartiendoTracking = false) }
            }
        )
    }

    /** Cierra el dialog de seguimiento tras compartir o cancelar. */
    fun cerrarDialogSeguimiento() {
        _uiState.update { it.copy(compartirParams = null) }
    }

    /** Cierra el alert de error de seguimiento. */
    fun cerrarErrorTracking() {
        _uiState.update { it.copy(errorTracking = null) }
    }

    /** true si esta plataforma puede imprimir (el boton se muestra solo entonces). */
    val puedeImprimir: Boolean
        get() = impresora != null

    /** Imprime el ticket de la venta cargada en la impresora termica. */
    fun imprimir() {
        val det = _uiState.value.detalle ?: return
        // When no choice is needed, the detail prints with its default content.
        if (ContenidoDocumentoVenta.requiereEleccion(det)) {
            abrirEleccionDocumento(AccionDocumentoVenta.IMPRIMIR)
        } else {
            lanzarImpresion { it.imprimirDetalle(det) }
        }
    }

    private fun abrirEleccionDocumento(accion: AccionDocumentoVenta) {
        _uiState.update { it.copy(mostrarEleccion = true, accionDocumento = accion) }
        // The choice state is raised first, so sharing on a platform without a printer still shows
        // the choice; abrirEleccion only runs when a printer exists.
        val imp = impresora ?: return
        viewModelScope.launch {
            abrirEleccion(imp)
        }
    }

    /** Materializa el documento elegido y dispara la impresión o el share sheet. */
    fun elegirDocumento(contenido: ContenidoDocumentoVenta) {
        val det = _uiState.value.detalle ?: return
        // Read before the choice is closed; any action other than COMPARTIR, including null, falls
        // through to printing.
        val accion = _uiState.value.accionDocumento
        _uiState.update { it.copy(mostrarEleccion = false) }
        if (accion == AccionDocumentoVenta.COMPARTIR) {
            lanzarCompartir(det, contenido)
        } else {
            lanzarImpresion { it.imprimirDetalle(det, contenido) }
        }
    }

    /** true si la plataforma puede compartir documentos (el botón se muestra solo entonces). */
    val puedeCompartir: Boolean
        get() = compartirDocumentos != null

    /** Comparte el documento de la venta cargada por el sistema. */
    fun compartir() {
        val det = _uiState.value.detalle ?: return
        if (ContenidoDocumentoVenta.requiereEleccion(det)) {
            abrirEleccionDocumento(AccionDocumentoVenta.COMPARTIR)
        } else {
            // AUTOMATICO is passed when no choice is needed.
            lanzarCompartir(det, ContenidoDocumentoVenta.AUTOMATICO)
        }
    }

    private fun lanzarCompartir(det: VentaDetalleResponse, contenido: ContenidoDocumentoVenta) {
        val servicio = compartirDocumentos ?: return
        // Blocks a second share while a document is still being generated; both outcomes below
        // clear the flag.
        if (_uiState.value.generandoCompartir) return
        // Captured before launching so a late result can tell whether the user moved to another
        // venta.
        val ventaIdActual = _uiState.value.ventaId
        _uiState.update { it.copy(generandoCompartir = true, errorCompartir = null) }
        viewModelScope.launch {
            servicio.compartirDetalle(det, contenido)
                .onSuccess {
                    // Leer el estado actual: si la venta cambio mientras se
                    // generaba el documento no debemos tocarlo; solo limpiar
                    // el spinner si nos quedamos en la misma.
                    _uiState.update { estado ->
                        if (estado.ventaId == ventaIdActual) estado.copy(generandoCompartir = false)
                        else estado
                    }
                }
                .onFailure { error ->
                    // Solo persistir el error si seguimos en la misma venta.
                    _uiState.update { estado ->
                        if (estado.ventaId == ventaIdActual) {
                            // An exception without a message falls back to a fixed text.
                            estado.copy(generandoCompartir = false, errorCompartir = error.message ?: "No se pudo compartir la venta")
                        } else {
                            // La venta cambio: limpiar el spinner si aun
                            // estaba prendido pero NO setear errorCompartir
                            // para no contaminar el detalle nuevo.
                            estado.copy(generandoCompartir = false)
                        }
                    }
                }
        }
    }

}
