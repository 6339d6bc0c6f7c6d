package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.PreferenciasDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento.EstadoAutorizacionPrecio
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.AutorizacionResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.abs

@StabilityInferred(parameters = 0)
class FacturacionViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
    private val credencialRepository: CredencialFisicaRepository? = null,
    private val preferenciasDescuento: PreferenciasDescuento? = null,
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(FacturacionUiState())

    private val _estadoAutorizacion = MutableStateFlow<EstadoAutorizacionPrecio>(EstadoAutorizacionPrecio.Inactivo)

    private val carritoMutex = Mutex()

    fun cerrarDescuentoLinea() {
        val edicion = _uiState.value.descuentoLinea ?: return
        // Clears the dialog before the change check, so it closes even when nothing is saved.
        _uiState.update { it.copy(descuentoLinea = null) }
        // Solo se persiste si el porcentaje cambió respecto al original.
        if (abs(edicion.descuentoPct - edicion.descuentoPctOriginal) < 0.01) return
        viewModelScope.launch(Dispatchers.IO) {
            // Serializes cart writes; the active order is read inside the lock so the write
            // targets the order current at that moment.
            carritoMutex.withLock {
                val pedido = _uiState.value.pedidoActivo
                // A non-numeric line id skips persistence silently, though the dialog is already
                // closed.
                val idLocal = edicion.lineaId.toLongOrNull() ?: return@withLock
                ventaLocalRepository.aplicarDescuentoLinea(
                    pedido.id,
                    idLocal,
                    edicion.descuentoPct,
                    edicion.presentacion.precio,
                    edicion.activarAutomaticoCatalogo,
                )
                // Reloads so the UI shows the persisted discount.
                recargarPedidoActivo()
            }
        }
    }

    // ── Descuento por autorización de encargado ───────────────────────────────

    /**
     * Registra el último % de utilidad aplicado por el usuario.
     */
    fun recordarUtilidad(pct: Double) {
        preferenciasDescuento?.guardarUtilidad(pct)
    }

    /**
     * Solicita autorización de precio al encargado identificado por [codigoCorto].
     *
     * Si se autoriza, el estado pasa a aprobado con [precioSolicitado].
     */
    fun solicitarAutorizacionDescuento(uuid: String, codigoCorto: String, precioSolicitado: Double) {
        // Without a credential repository the request is ignored and the state stays unchanged.
        val repo = credencialRepository ?: return
        // Ignores repeated requests while one is pending, so a double tap sends only one
        // authorization call.
        if (_estadoAutorizacion.value is EstadoAutorizacionPrecio.Validando) return
        _estadoAutorizacion.value = EstadoAutorizacionPrecio.Validando

        ejecutarOperacion(
            true,
            descripcion = "autorizarDescuento",
            siVacio =
                {
                    if (_estadoAutorizacion.value is EstadoAutorizacionPrecio.Validando) {
                        // Only overwrites while still Validando, so a reset or a result that
                        // already arrived is not replaced by this generic error.
                        _estadoAutorizacion.value =
                            EstadoAutorizacionPrecio.Error("No se pudo autorizar el descuento.")
                    }
                },
            onExito = { resp: AutorizacionResponse ->
                if (resp.autorizado) {
                    // The approved state carries the price the caller requested; the response
                    // supplies no price.
                    _estadoAutorizacion.value = EstadoAutorizacionPrecio.Aprobado(precioSolicitado)
                } else {
                    _estadoAutorizacion.value =
                        EstadoAutorizacionPrecio.Error(resp.mensaje ?: "No se pudo autorizar el descuento.")
                }
            },
            onError = { e: BackendException ->
                _estadoAutorizacion.value = EstadoAutorizacionPrecio.Error(mensajeAutorizacionError(e.message))
            },
        ) {
            repo.autorizarDescuento(
                uuid = uuid,
                codigoCorto = codigoCorto,
            )
        }
    }

    fun resetAutorizacion() {
        _estadoAutorizacion.value = EstadoAutorizacionPrecio.Inactivo
    }

    private fun mensajeAutorizacionError(raw: String?): String =
        when {
            raw == null -> "No se pudo autorizar el descuento."
            // Network and timeout failures (matched case-insensitively) get a retry hint; any
            // other backend message is shown as-is.
            raw.contains("Error de red", ignoreCase = true) ||
                raw.contains("timeout", ignoreCase = true) -> "Sin respuesta del servidor. Intenta de nuevo."
            else -> raw
        }
}
