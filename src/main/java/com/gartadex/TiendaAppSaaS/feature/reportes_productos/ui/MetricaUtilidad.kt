/*
 * Two profit metrics, utility and margin, each holding a short label string.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

enum class MetricaUtilidad(val label: String) { UTILIDAD("Q"), MARGEN("%") }
