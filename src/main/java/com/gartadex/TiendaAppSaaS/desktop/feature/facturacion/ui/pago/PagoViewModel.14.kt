package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync.CotizacionSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PagoViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
    private val impresora: ImpresoraTickets?,
    private val sessionManager: SessionManager,
    private val cotizacionSyncManager: CotizacionSyncManager,
) : BaseViewModel() {

    private var imprimiendo = false

    private val _uiState = MutableStateFlow(PagoUiState())

    private val _events = MutableSharedFlow<PagoEvent>(extraBufferCapacity = 5)

    private val opcionesPersistidas = mutableMapOf<String, OpcionesVentaPersistidas>()

    private val clientesPersistidos = mutableMapOf<String, ClientePersistido>()

    // UUID de la venta del borrador en sync
    private var ventaUuidSync: String = ""

    private fun generarCotizacion() {
        val state = _uiState.value
        // Guard against a second confirmation while one is running; procesando is set before
        // launching, so a repeated tap returns here.
        if (state.procesando) return
        _uiState.update { it.copy(procesando = true, error = null) }
        // Captured before launching so the coroutine keeps working on this quote even if
        // ventaUuidSync is reassigned meanwhile.
        val uuidSync = ventaUuidSync
        // A blank or unparseable ISO date becomes null rather than failing. A valid date maps to
        // local midnight in the system zone.
        val vencimientoEpochMilli = state.cotizacionVencimiento
            .takeIf { it.isNotBlank() }
            ?.let { runCatching {
                LocalDate.parse(it).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
            }.getOrNull() }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                ventaLocalRepository.confirmarCotizacionLocal(
                    uuidSync = uuidSync,
                    clienteId = state.clienteId,
                    clienteNombre = state.clienteEfectivo.nombre,
                    cotizacionVencimiento = vencimientoEpochMilli,
                    observacion = state.observacion,
                    referencia = state.nombreReferencia,
                )
                cotizacionSyncManager.alConfirmarCotizacionLocal(uuidSync)
                // Limpiar persistencia post-confirmación
                clientesPersistidos.remove(uuidSync)
                opcionesPersistidas.remove(uuidSync)
                // Snapshot local para mostrar el comprobante antes de la subida.
                val creadoPorNombre = creadoPorNombre()
                // A failed snapshot leaves the receipt null but does not undo the already
                // confirmed quote.
                val documentoLocal = runCatching {
                    ventaLocalRepository.obtenerCotizacionParaDocumento(uuidSync, creadoPorNombre)
                }.getOrNull()
                // Al subir, el comprobante mostrado se actualiza con la nueva numeración.
                renumerarCotizacionAlSubir(uuidSync, creadoPorNombre)
                _uiState.update {
                    it.copy(
                        procesando = false,
                        error = null,
                        resultado = ResultadoPago(
                            metodoPago = MetodoPago.CONTADO,
                            cliente = it.clienteEfectivo,
                            total = it.total,
                            uuidSync = uuidSync,
                        ),
                        documentoCotizacion = documentoLocal,
                    )
                }
                // tryEmit never suspends; the event is dropped if no buffer slot is free.
                _events.tryEmit(PagoEvent.PedidoRegistrado)
            } catch (e: CancellationException) {
                _uiState.update { it.copy(procesando = false) }
                throw e
            } catch (e: Exception) {
                log.severe("generarCotizacion() uuid=$uuidSync ${e.message}")
                fallo("Error al generar cotización: ${e.message}")
            }
        }
    }

    /** Nombre legible del usuario de la sesión JWT ("nombre apellido"), o null si no hay sesión o está vacío. */
    private fun creadoPorNombre(): String? {
        val jwt = sessionManager.userInfo.value ?: return null
        // A missing last name leaves only the first name after trim. If both are missing the blank
        // result becomes null.
        val nombre = "${jwt.userName.orEmpty()} ${jwt.userLastName.orEmpty()}".trim()
        return nombre.ifBlank { null }
    }

    /**
     * Actualiza el comprobante de una cotización ya mostrada con el documento obtenido
     * tras la subida.
     */
    private fun renumerarCotizacionAlSubir(uuidSync: String, creadoPorNombre: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Acotado: si la subida está varada, el comprobante local ya se está mostrando.
            val documentoActualizado = withTimeoutOrNull(30_000) {
                runCatching {
                    ventaLocalRepository.obtenerCotizacionParaDocumento(uuidSync, creadoPorNombre)
                }.getOrNull()
            } ?: return@launch
            _uiState.update { estado ->
                // No pisar el resultado de otra venta/impresión que ya avanzó.
                if (estado.resultado?.uuidSync != uuidSync) return@update estado
                estado.copy(documentoCotizacion = documentoActualizado)
            }
        }
    }

    fun imprimir() {
        val state = _uiState.value
        val imp = impresora ?: return
        val documento = state.ventaDetalleCompleto ?: return
        // Los borradores no se imprimen.
        if (state.esBorrador) return
        // Checked and set on the calling thread before launching, so overlapping calls start only
        // one print.
        if (imprimiendo) return
        imprimiendo = true
        val ventaIdAIncluir = state.resultado?.uuidSync
        _uiState.update { it.copy(estadoImpresion = EstadoImpresion.Imprimiendo) }
        viewModelScope.launch {
            imprimirCompleto(state, imp, documento, ventaIdAIncluir)
        }
    }

}
