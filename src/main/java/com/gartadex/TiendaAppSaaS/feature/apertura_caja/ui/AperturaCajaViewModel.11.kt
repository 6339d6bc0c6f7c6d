package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AperturaCajaViewModel(
    private val sessionManager: SessionManager,
    private val impresora: ImpresoraTickets? = null
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(AperturaCajaUiState())


    /** Nombre y apellido del usuario de la sesión (JWT), o null si quedan vacíos. */
    private fun nombreUsuarioSesion(): String? {
        val claims = sessionManager.userInfo.value
        if (claims != null) {
            // With both parts null this is " ", which trims to empty and falls through to null.
            val nombre = "${claims.userName ?: ""} ${claims.userLastName ?: ""}".trim()
            if (nombre.isNotBlank()) return nombre
        }
        return null
    }

    companion object

    val tieneImpresora: Boolean get() = impresora?.configurada() == true

    /** Imprime el comprobante de cierre si hay impresora configurada y no se está imprimiendo ya. */
    fun imprimirComprobanteCierre() {
        val datos = _uiState.value.comprobanteCierre ?: return
        val imp = impresora ?: return
        // The flag is set synchronously before the coroutine starts, so a second tap returns here
        // instead of printing twice.
        if (_uiState.value.imprimiendoCierre || !imp.configurada()) return
        _uiState.update { it.copy(imprimiendoCierre = true, errorImpresionCierre = null) }
        viewModelScope.launch {
            val resultado = imp.imprimirComprobanteCierre(datos)
            _uiState.update {
                it.copy(
                    imprimiendoCierre = false,
                    impresionCierreFallida = !resultado.exitoso
                )
            }
        }
    }

    /** Cierra el resumen, reinicia el estado del cierre y recarga el listado de cajas en silencio. */
    fun finalizarCierre() {
        // Every closing field is reset so the next close starts at the form step with
        // per-denomination counting.
        _uiState.update {
            it.copy(
                cajaActiva = null,
                pantalla = MiCajaPantalla.ESTACIONES,
                formCerrarCaja = CerrarCajaFormState(),
                resultadoCierre = null,
                errorCierre = null,
                pasoCierre = PasoCierre.FORM,
                conteoCierre = emptyMap(),
                conteoDejado = emptyMap(),
                conteoPorDenominacion = true,
                comprobanteCierre = null,
                imprimiendoCierre = false,
                impresionCierreFallida = false,
                errorImpresionCierre = null,
                confirmandoCierre = false,
                enviandoCierre = false
            )
        }
        avisar(OverlayMessages.aperturaCajaCerrada())
        loadCajas(silencioso = true)
    }

    /** Indica si al terminar el cierre hay que cerrar la sesión (no aplica a cierres hechos por un admin). */
    fun debeCerrarSesionAlTerminar(): Boolean {
        // A close made by an admin never ends the session, even when logoutAlCerrarTurno is set.
        return _uiState.value.logoutAlCerrarTurno && _uiState.value.cierreAdmin == null
    }

    // Copia del conteo con la cantidad de una denominación; una cantidad <= 0 la quita.
    private fun Map<Long, Int>.conCantidad(cents: Long, cantidad: Int): Map<Long, Int> =
        toMutableMap().apply {
            // A count of zero or less drops the key, so the map holds only positive quantities;
            // e.g. {500=2} with (500, 0) gives {}.
            if (cantidad <= 0) remove(cents) else put(cents, cantidad)
        }

}
