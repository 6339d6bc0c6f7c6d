package com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain

/** Dirección (ingreso/egreso/neutro) de una línea del desglose. */
enum class DireccionDesglose { INGRESO, EGRESO, NEUTRO }
