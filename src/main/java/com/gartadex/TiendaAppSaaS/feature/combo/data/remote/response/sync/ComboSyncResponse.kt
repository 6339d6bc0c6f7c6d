/*
 * Holds one combo record from a sync response, decoded by kotlinx.serialization; only id is
 * required, and every other property defaults to null, so a payload that lacks those keys still
 * decodes.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync

import kotlinx.serialization.Serializable

/**
 * Dates stay raw strings here, and componentes and niveles decode through their own response
 * types, which need serializers too.
 */
@Serializable
data class ComboSyncResponse(
    val id: Long,
    val tipo: String? = null,
    val codigoInterno: String? = null,
    val nombre: String? = null,
    val nombreFacturacion: String? = null,
    val codigoBarras: String? = null,
    val etiqueta: String? = null,
    val unidadMedidaId: Long? = null,
    val cantidadMinimaVenta: Double? = null,
    val precioVenta: Double? = null,
    val precioDescuento: Double? = null,
    val permitirDescuento: Boolean? = null,
    val fechaInicio: String? = null,
    val fechaFin: String? = null,
    val estado: Boolean? = null,
    val fechaUltimaModificacion: String? = null,
    val nombreImagen: String? = null,
    val urlImagenFull: String? = null,
    val urlImagenThumb: String? = null,
    val unidadMedidaNombre: String? = null,
    val componentes: List<ComboComponenteSyncResponse>? = null,
    val precioDesde: Double? = null,
    val niveles: List<NivelComboSyncResponse>? = null
)
