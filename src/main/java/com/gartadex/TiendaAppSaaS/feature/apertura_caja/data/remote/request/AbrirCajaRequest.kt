/*
 * Serializable request body for opening a cash register, holding the physical register id, the
 * declared opening amount, and an optional device id, cash breakdown and notes.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import kotlinx.serialization.Serializable

/**
 * The last three fields default to null, so a caller needs only the register id and the declared
 * amount.
 */
@Serializable
data class AbrirCajaRequest(
    val cajaFisicaId: Long,
    @Serializable(with = DecimalSerializer::class)
    val montoInicialDeclarado: Decimal,
    val dispositivoUuid: String? = null,
    val detalleEfectivoApertura: List<DetalleEfectivoItem>? = null,
    val observacionesApertura: String? = null
)
