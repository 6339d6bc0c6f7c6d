package com.gartadex.TiendaAppSaaS.feature.ventas.ui

/** Tags de eventos de caja que afectan a las ventas. */
internal val TAGS_VENTA = setOf("VENTA_COMPLETADA", "VENTA_ANULADA", "VENTA_CAMBIOS")
