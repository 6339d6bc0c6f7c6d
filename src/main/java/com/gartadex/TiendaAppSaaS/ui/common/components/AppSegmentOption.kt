package com.gartadex.TiendaAppSaaS.ui.common.components

/**
 * Una opción de un control segmentado: clave estable y etiqueta visible.
 */
data class AppSegmentOption(val key: String, val label: String)
