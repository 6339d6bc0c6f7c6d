/*
 * Two sold-product metrics, units and sales, each holding a short label string.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

enum class MetricaVendido(val label: String) { UNIDADES("Uds"), VENTAS("Q") }
