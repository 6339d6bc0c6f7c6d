/*
 * Pairs a product count with a value kept as display text.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

data class ResumenSinMovimiento(val productos: Long, val valorParado: String)
