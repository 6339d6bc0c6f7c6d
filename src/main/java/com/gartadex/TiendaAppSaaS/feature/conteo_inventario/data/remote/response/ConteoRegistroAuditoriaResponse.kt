/*
 * Holds one audit entry of an inventory count as decoded from a remote JSON response: the product,
 * warehouse and presentation counted, the counted quantities, who registered it and when, and
 * flags for deleting the entry and for seeing its unit and total costs.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so it is the one key the JSON must contain. Any other missing key
 * decodes to 0, null or false, so a missing permission flag reads as false. Decimal fields are
 * decoded with DecimalSerializer.
 */
@Serializable
data class ConteoRegistroAuditoriaResponse(
    val id: Long,
    val itemId: Long = 0,
    val productoId: Long = 0,
    val productoNombre: String? = null,
    val productoCodigo: String? = null,
    val bodegaId: Long = 0,
    val bodegaNombre: String? = null,
    val presentacionId: Long? = null,
    val presentacionNombre: String? = null,
    val unidadAbreviatura: String? = null,
    val unidadBaseAbreviatura: String? = null,
    @Serializable(with = DecimalSerializer::class) val factorConversion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadPresentacion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadBase: Decimal? = null,
    val registradoPor: Long? = null,
    val registradoPorNombre: String? = null,
    val fechaRegistro: String? = null,
    val itemEstado: String? = null,
    val puedeEliminar: Boolean = false,
    @Serializable(with = DecimalSerializer::class) val costoUnitarioEstimado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val subtotalEstimado: Decimal? = null,
    val puedeVerCostoUnitario: Boolean = false,
    val puedeVerCostoTotal: Boolean = false
)
