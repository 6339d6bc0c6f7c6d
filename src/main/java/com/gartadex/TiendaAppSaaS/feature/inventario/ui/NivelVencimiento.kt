package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/** Nivel de criticidad de vencimiento de un lote. */
enum class NivelVencimiento { VENCIDO, PROXIMO, ATENCION, VIGENTE }
