/*
 * Defines a kotlinx.serialization model for one count record with its header fields, four Decimal
 * totals and a nullable list of ConteoItemResponse lines. Only id is required; every other
 * property defaults to null, so input that leaves them out still decodes. Date fields stay as raw
 * strings and are not parsed here.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The four Decimal totals are encoded and decoded with DecimalSerializer, named on each property.
 * A null items value differs from an empty list and should be handled separately by callers.
 */
@Serializable
data class ConteoDetalleResponse(
    val id: Long,
    val codigo: String? = null,
    val tipo: String? = null,
    val estado: String? = null,
    val bodegaId: Long? = null,
    val bodegaNombre: String? = null,
    val conteoGeneral: Boolean? = null,
    val asignadoA: Long? = null,
    val asignadoANombre: String? = null,
    val totalItems: Int? = null,
    @Serializable(with = DecimalSerializer::class)
    val totalUnidadesContadas: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val totalAjustePositivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val totalAjusteNegativo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val valorAjuste: Decimal? = null,
    val dispositivo: String? = null,
    val observacion: String? = null,
    val creadoPor: Long? = null,
    val creadoPorNombre: String? = null,
    val fechaCreacion: String? = null,
    val confirmadoPor: Long? = null,
    val fechaConfirmacion: String? = null,
    val anuladoPor: Long? = null,
    val fechaAnulacion: String? = null,
    val motivoAnulacion: String? = null,
    val puedeVerCostoUnitario: Boolean? = null,
    val puedeVerCostoTotal: Boolean? = null,
    val items: List<ConteoItemResponse>? = null
)
