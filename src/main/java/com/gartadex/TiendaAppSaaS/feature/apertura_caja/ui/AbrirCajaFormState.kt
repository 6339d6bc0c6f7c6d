package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem

/**
 * montoCents of 0 makes yaContado true; only null or a negative value, such as -1, leaves it
 * false.
 */
data class AbrirCajaFormState(
    val cajaFisicaId: Long? = null,
    val nombreCaja: String = "",
    val montoCents: Long? = null,
    val detalleEfectivoApertura: List<DetalleEfectivoItem>? = null,
    val observacionesApertura: String = "",
    val montoError: String? = null,
    val errorGeneral: String? = null,
) {
    /** Si ya se contó el efectivo de apertura, derivado del monto en centavos. */
    val yaContado: Boolean get() = montoCents != null && montoCents >= 0
}
