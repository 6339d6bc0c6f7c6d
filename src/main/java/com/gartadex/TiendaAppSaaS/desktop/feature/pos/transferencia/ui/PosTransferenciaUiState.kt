package com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

/**
 * Estado de la pantalla de registro de transferencias del POS.
 *
 * [fuentesOrigen] alimenta el picker de fuente origen y [fuentesDestino] el picker
 * de destino.
 */
data class PosTransferenciaUiState(
    val fuentesOrigen: List<CajaFuenteResponse> = emptyList(),
    val isLoadingOrigen: Boolean = false,
    val fuentesDestino: List<FuenteDineroComboResponse> = emptyList(),
    val isLoadingDestino: Boolean = false,
    val errorCarga: Boolean = false,

    val origenId: Long? = null,
    val destinoId: Long? = null,

    val origenError: String? = null,
    val destinoError: String? = null,

    val montoCents: Long? = null,
    val montoError: String? = null,

    val descripcion: String = "",
    val descripcionError: String? = null,

    val mostrarConfirmacion: Boolean = false,
    val isSubmitting: Boolean = false,
    val registradoOk: Boolean = false,
    val formError: String? = null,

    // Indica si se puede mostrar el saldo de las fuentes.
    val puedeVerSaldoFuentes: Boolean = false
) {
    /** Fuente origen efectivamente seleccionada, o `null` si [origenId] aún no coincide
     * con ninguna. */
    val fuenteOrigenSeleccionada: CajaFuenteResponse?
        get() = fuentesOrigen.firstOrNull { it.fuenteDineroId == origenId }

    /**
     * Looks up the full destination list, not fuentesDisponiblesParaDestino, so a destinoId equal
     * to origenId still resolves here. It is null while destinoId is null or matches no loaded
     * entry.
     */
    val fuenteDestinoSeleccionada: FuenteDineroComboResponse?
        get() = fuentesDestino.firstOrNull { it.id == destinoId }

    /**
     * Destinos elegibles dado el origen actual: excluye la fuente origen si también
     * aparece en la lista de destinos, para no ofrecer "origen → mismo origen".
     */
    val fuentesDisponiblesParaDestino: List<FuenteDineroComboResponse>
        get() = fuentesDestino.filter { it.id != origenId }

    /**
     * Stays true until both lists have finished loading, so a single flag covers the two
     * independent loads of origin and destination sources.
     */
    val isLoading: Boolean
        get() = isLoadingOrigen || isLoadingDestino
}
