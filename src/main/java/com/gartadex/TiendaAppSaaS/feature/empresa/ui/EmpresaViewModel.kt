package com.gartadex.TiendaAppSaaS.feature.empresa.ui

/**
 * Proporción de la portada: 16:9.
 */
const val PROPORCION_PORTADA = 1.7777778f
