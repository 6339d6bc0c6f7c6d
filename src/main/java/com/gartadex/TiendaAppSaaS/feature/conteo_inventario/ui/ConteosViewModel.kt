package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private const val LIMITE_SELECTOR = 300

private const val MIN_DIGITOS_CODIGO = 8

private const val MAX_ENTEROS_CANTIDAD = 9

/** Hasta 16 dígitos enteros y, opcionalmente, hasta 4 decimales. */
private val CANTIDAD_CAPTURA = Regex("""\d{0,16}(\.\d{0,4})?""")

private const val INTENTOS_VERIFICACION_SIEMBRA = 40          // × 3 s ≈ 2 min
/**
 * Changing this or the attempt count changes the two-minute total noted above.
 */
private const val ESPERA_VERIFICACION_SIEMBRA_MS = 3_000L
