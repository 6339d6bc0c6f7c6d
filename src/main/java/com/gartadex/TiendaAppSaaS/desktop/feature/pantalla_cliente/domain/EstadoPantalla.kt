package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/**
 * Read model que renderiza la pantalla cliente.
 */
@Serializable
data class EstadoPantalla(
    val fase: FasePantalla,
    val tienda: TiendaPantalla,
    val pos: PosPantalla,
    val moneda: MonedaPantalla = MonedaPantalla(),
    val pedido: PedidoPantalla? = null,
    val lineas: List<LineaPantalla> = emptyList(),
    val totales: TotalesPantalla,
    val ultimoCambio: UltimoCambio? = null,
    val pago: PagoPantalla? = null,
)
