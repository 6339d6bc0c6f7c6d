package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

/** Ventana en que el código de pareo es válido. */
private const val PAREO_MS = 120_000L

/** Latido del server hacia cada pantalla conectada. */
private const val PING_MS = 10_000L

/** Sin pong/actividad en este tiempo se da por muerta la conexión. */
private const val SIN_RESPUESTA_MS = 30_000L

/** Plazo para que el socket recién aceptado mande el HOLA. */
private const val ESPERA_HOLA_MS = 10_000L

/** Ventana de micro-batching: agrupa estados pendientes antes de enviar. */
private const val AGRUPAR_ENVIO_MS = 150L

/** Cada cuánto se revisa si cambió la IP local. */
private const val REVISAR_RED_MS = 10_000L

/** Cantidad de puertos consecutivos a intentar. */
private const val PUERTOS_A_PROBAR = 20
