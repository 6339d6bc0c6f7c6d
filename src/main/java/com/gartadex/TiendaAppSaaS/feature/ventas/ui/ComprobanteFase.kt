package com.gartadex.TiendaAppSaaS.feature.ventas.ui

/** Fase del flujo de impresión del comprobante. */
enum class ComprobanteFase { NINGUNA, AUTORIZANDO, IMPRIMIENDO, ERROR }
