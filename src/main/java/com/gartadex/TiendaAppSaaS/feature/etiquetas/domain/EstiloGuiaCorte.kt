package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

/** Cómo se marcan las guías de corte en una hoja de etiquetas. */
enum class EstiloGuiaCorte { LINEAS, RECUADRO }
