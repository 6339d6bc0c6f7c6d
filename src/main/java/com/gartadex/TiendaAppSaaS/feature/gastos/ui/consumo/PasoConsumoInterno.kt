/*
 * Lists the two steps of the internal consumption flow: DETALLE and PRODUCTOS.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

enum class PasoConsumoInterno { DETALLE, PRODUCTOS }
