/*
 * Holds one response record decoded with kotlinx.serialization: identifiers, a date kept as a
 * string, names, and several Decimal amounts, all nullable and carrying no logic of their own.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so input that omits any key still decodes. Each Decimal field
 * is converted only through DecimalSerializer.
 */
@Serializable
data class UltimaCompraResponse(
    val compraId: Long? = null,
    val fecha: String? = null,
    val proveedorId: Long? = null,
    val proveedorNombre: String? = null,
    
    val presentacionNombre: String? = null,
    @Serializable(with = DecimalSerializer::class) val factor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val unidadesBase: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoUnitario: Decimal? = null,

    // Métricas de Venta
    @Serializable(with = DecimalSerializer::class) val vendidoDesde: Decimal? = null
)
