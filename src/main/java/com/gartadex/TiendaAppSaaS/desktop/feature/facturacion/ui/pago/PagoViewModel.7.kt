package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import java.util.logging.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PagoViewModel(
    private var ventaUuidSync: String,
    private var pagoOrigen: PagoOrigen,
) : BaseViewModel() {

    companion object {
        private val log = Logger.getLogger(PagoViewModel::class.java.name)
    }

    private val _uiState = MutableStateFlow(PagoUiState())

    // Solo se guardan dígitos, y como máximo los últimos 4 de la tarjeta.
    fun setUltimos4(v: String) {
        _uiState.update { it.copy(ultimos4 = v.filter { c -> c.isDigit() }.take(4)) }
    }

    fun setAutorizacion(v: String) {
        _uiState.update { it.copy(autorizacion = v) }
    }

    fun setReferencia(v: String) {
        _uiState.update { it.copy(referencia = v) }
    }

    fun setTransferenciaFecha(v: String) {
        _uiState.update { it.copy(transferenciaFecha = v) }
    }

    fun setCotizacionVencimiento(v: String) {
        _uiState.update { it.copy(cotizacionVencimiento = v) }
    }

    fun setNombreReferencia(v: String) {
        _uiState.update { it.copy(nombreReferencia = v) }
    }

    fun limpiarError() {
        _uiState.update { it.copy(error = null) }
    }

    fun procesarPago() {
        val st = _uiState.value
        if (!st.puedeConfirmar) return

        // Receptor FEL nuevo con NIT: se crea primero y luego se cobra.
        if (st.crearClienteFel && st.clienteId == null && !st.esClienteCF &&
            st.clienteNit.isNotBlank() && !st.esCotizacion
        ) {
            // Return here so only crearReceptorFelYCobrar goes on with the charge after creating
            // the receiver.
            crearReceptorFelYCobrar()
            return
        }

        when {
            // A quotation is checked before the origin, so it never goes to registrarBorrador or
            // confirmarConBackend.
            st.esCotizacion -> generarCotizacion()
            pagoOrigen is PagoOrigen.DesdeBorrador -> registrarBorrador()
            pagoOrigen is PagoOrigen.DesdeCaja -> confirmarConBackend()
            else -> {
                log.severe("procesarPago() sin origen soportado uuid=$ventaUuidSync origen=$pagoOrigen")
                _uiState.update {
                    it.copy(
                        error = "No hay turno de caja abierto para cobrar esta venta. Usa Guardar en local, o abre turno para cobrarla.",
                    )
                }
            }
        }
    }

    private fun registrarBorrador() {
        val snapshot = _uiState.value
        // Re-entry guard: a second tap while validating or saving returns here, so one draft gets
        // one cloud request.
        if (snapshot.procesando || snapshot.validandoStock) return

        // Si ya hay faltantes listados, se crea el borrador sin volver a validar
        if (snapshot.stockFaltantes.isNotEmpty()) {
            // procesando is set before launching, so any further tap stops at the guard.
            _uiState.update { it.copy(procesando = true, error = null) }
            viewModelScope.launch { crearBorradorEnNube() }
            return
        }

        // Primera pasada: validar stock antes de crear el borrador en la nube
        _uiState.update { it.copy(validandoStock = true, error = null) }
        viewModelScope.launch {
            val faltantes = validarStock(snapshot.items)
            // A null result counts as no shortages, so the draft is still created.
            if (faltantes.isNullOrEmpty()) {
                // Clearing validandoStock and setting procesando in one update leaves no moment
                // with both false, so the guard above never lets a parallel tap through.
                _uiState.update { it.copy(validandoStock = false, procesando = true) }
                crearBorradorEnNube()
            } else {
                _uiState.update {
                    it.copy(
                        validandoStock = false,
                        stockFaltantes = faltantes.map { f -> redactarFaltante(f) },
                    )
                }
            }
        }
    }

}
