/*
 * Holds one record of inventory settings decoded from a remote response: a stock mode, a costing
 * method, behaviour flags and a day count for expiry alerts.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each as optional and fills any
 * missing field with its default; only modoInventario is typed to hold null.
 */
@Serializable
data class ConfiguracionInventarioResponse(
    val id: Long = 0L,
    val modoInventario: String? = null,
    val generarStockEnCompra: Boolean = false,
    val metodoCosteo: String = "",
    val permitirStockNegativo: Boolean = false,
    val alertarStockMinimo: Boolean = false,
    val controlaLotes: Boolean = false,
    val diasAlertaVencimiento: Int = 0,
    val permiteRecepcionParcial: Boolean = false,
    val bloquearVentaSinStock: Boolean = false,
    val kardexRegistraDevoluciones: Boolean = false
)
