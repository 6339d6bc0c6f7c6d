/*
 * Internal enum of two modes, percentage and currency, each with its label text.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

internal enum class ModoAlza(val label: String) { PORCENTAJE("Porcentaje"), MONEDA("Quetzales") }
