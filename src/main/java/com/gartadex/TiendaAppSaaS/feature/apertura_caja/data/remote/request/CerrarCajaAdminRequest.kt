package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import kotlinx.serialization.Serializable

/**
 * Request body for an admin-side cash register close. Only [montoCierreDeclarado]
 * is required; every other field is optional.
 */
@Serializable
data class CerrarCajaAdminRequest(
    @Serializable(with = DecimalSerializer::class)
    val montoCierreDeclarado: Decimal,
    val detalleEfectivoCierre: List<DetalleEfectivoItem>? = null,
    val observacionesCierre: String? = null,
    val motivoAdmin: String? = null,
    val detalleEfectivoDejado: List<DetalleEfectivoItem>? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoDejadoSiguienteTurno: Decimal? = null,
    val traslados: List<TrasladoCierreRequest>? = null,
)
