/*
 * Holds the inventory settings for an update, as one serializable value of costing, alert, lot and
 * return options.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Property names become the serialized keys, so renaming a field changes the encoded name.
 */
@Serializable
data class ActualizarConfiguracionInventarioRequest(
    val metodoCosteo: String,
    val alertarStockMinimo: Boolean,
    val controlaLotes: Boolean,
    val diasAlertaVencimiento: Int,
    val permiteRecepcionParcial: Boolean,
    val kardexRegistraDevoluciones: Boolean
)
