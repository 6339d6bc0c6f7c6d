package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

/**
 * Acciones operativas del panel de caja.
 */
enum class AccionCaja { GASTO, CONSUMO_INTERNO, MOVIMIENTO, TRANSFERENCIA }
