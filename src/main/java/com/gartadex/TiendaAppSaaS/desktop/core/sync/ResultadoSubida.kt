package com.gartadex.TiendaAppSaaS.desktop.core.sync

/**
 * Resumen de una pasada de subida: cuántas acciones se subieron, cuántas fallaron y si
 * conviene reintentar.
 */
data class ResultadoSubida(val subidas: Int = 0, val fallidas: Int = 0, val reintentar: Boolean = false)
