/*
 * Serializable data holder for a request body, carrying a unit id, a name, a decimal equivalent
 * quantity and two optional strings.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * cantidadEquivalente is encoded through DecimalSerializer; callers may omit the two nullable
 * strings, which default to null.
 */
@Serializable
data class CrearPresentacionInventarioRequest(
    val unidadMedidaId: Long,
    val nombrePresentacion: String,
    @Serializable(with = DecimalSerializer::class)
    val cantidadEquivalente: Decimal,
    val codigoBarras: String? = null,
    val subdivisionesInformativas: String? = null
)
