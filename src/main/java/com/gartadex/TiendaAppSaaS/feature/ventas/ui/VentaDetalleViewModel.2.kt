package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.AnularVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VentaDetalleViewModel(
    private val repository: VentaRemoteRepository,
    private val sessionManager: SessionManager,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(VentaDetalleUiState())

    /** Elegir la fuente de la devolución/anulación (null = sin fuente). */
    fun seleccionarFuenteDevolucion(id: Long?) {
        // With no dialog open, anular stays null and the choice is discarded.
        _uiState.update { it.copy(anular = it.anular?.copy(fuenteSeleccionadaId = id)) }
    }

    fun confirmarAnulacion() {
        val dialog = _uiState.value.anular ?: return
        // Stops a second submit while the first is still running.
        if (dialog.isSubmitting) return
        val motivo = dialog.motivo.trim()
        if (motivo.isBlank()) {
            _uiState.update { it.copy(anular = dialog.copy(motivoError = "El motivo es obligatorio")) }
            return
        }
        val id = _uiState.value.ventaId ?: return
        _uiState.update { it.copy(anular = dialog.copy(motivoError = null, isSubmitting = true, submitError = null)) }
        ejecutarAccion(
            tag = "anularVenta",
            entityId = id,
            bloque = {
                // Devolución OPCIONAL: si se eligió una fuente se envía la
                // petición con esa devolución; si no, solo anulación.
                val req = AnularVentaRequest(
                    motivoAnulacion = motivo,
                    fuenteDineroId = dialog.fuenteSeleccionadaId,
                )
                repository.anularVenta(id, req)
            },
            alIniciar = ::confirmarAnulacionReset,
            alTerminarConError = ::confirmarAnulacionError,
        )
    }

    /** Carga las fuentes para elegir a qué fuente se devuelve. */
    private fun cargarFuentesDevolucion() {
        cargarFuentes(::cargarFuentesDevolucionInicio, ::cargarFuentesDevolucionFin)
    }

    /**
     * Trae las fuentes y, con permiso, el estado de las cajas físicas, y
     * enriquece cada opción (tipo + caja + aviso "sin cajero apertura" si la
     * caja ligada no tiene apertura activa). Si la lectura de cajas falla, las
     * fuentes se usan igual y la operación no se bloquea.
     */
    private fun cargarFuentes(
        alIniciar: (VentaDetalleUiState) -> VentaDetalleUiState,
        alTerminar: (VentaDetalleUiState, List<FuenteDevolucionOption>, Map<Long, String>) -> VentaDetalleUiState,
    ) {
        // Sin FUENTE_DINERO_VER no se pide el listado.
        if (!sessionManager.hasPermission(AppPermission.FUENTE_DINERO_VER)) return
        val ventaId = _uiState.value.ventaId
        _uiState.update { alIniciar(it) }
        viewModelScope.launch {
            val fuentes = leerSinFallar { leerFuentesDevolucion() }
            // Cajas solo para enriquecer: sin CAJAS_VER o si la lectura falla,
            // la etiqueta de caja simplemente no se muestra.
            val cajasPorCodigo = if (fuentes != null && sessionManager.hasPermission(AppPermission.CAJAS_VER)) {
                leerSinFallar { leerCajasPorCodigo() }?.associateBy { it.codigo }
            } else null
            // ventaId is captured before the reads; if another sale is shown by the time they
            // finish, the results are dropped so they cannot overwrite the new sale's options.
            if (_uiState.value.ventaId != ventaId) return@launch  // cambió la venta mostrada
            // A failed sources read leaves the option list empty instead of failing the load.
            val opciones = (fuentes ?: emptyList())
                .filter { it.activa && it.permiteEgresos }
                .map { f ->
                    val tipo = TipoFuente.from(f.tipoFuente)
                    val caja = cajasPorCodigo?.get(f.codigoCajaFisica)
                    // The "no cashier opening" warning needs a known box state: if boxes were not
                    // read (no permission or the read failed), cajasPorCodigo is null and the flag
                    // stays false.
                    FuenteDevolucionOption(
                        id = f.id,
                        nombre = f.nombre,
                        tipoFuente = tipo,
                        cajaFisicaNombre = f.nombreCajaFisica,
                        sinCajeroApertura = tipo == TipoFuente.CAJA_OPERATIVA &&
                            cajasPorCodigo != null && caja?.aperturaActivaId == null,
                        cajeroNombre = caja?.takeIf { it.aperturaActivaId != null }?.nombreCajero,
                        // Saldo actual de la fuente.
                        saldoActual = f.saldoActual,
                    )
                }
            // Names come from every source, including inactive ones or ones without outflows, so a
            // source missing from the options still resolves to a name.
            val nombresFuentes = (fuentes ?: emptyList()).associate { it.id to it.nombre }
            _uiState.update { alTerminar(it, opciones, nombresFuentes) }
        }
    }

}
