package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Matches a run of 8 to 14 digits.
 */
private val PATRON_CODIGO_BARRAS = Regex("\\d{8,14}")

/**
 * Lower bound of the live-update wait. Keep it at or below the maximum.
 */
private const val ESPERA_INICIAL_EN_VIVO = 5_000L
private const val ESPERA_MAXIMA_EN_VIVO = 60_000L
