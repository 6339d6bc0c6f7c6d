package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

/**
 * Five seconds, in milliseconds as the MS suffix says.
 */
private const val COMPLETADA_MS = 5_000L
