package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

/** Clasificación de fuente específica para el dashboard. */
enum class TipoFuenteResumen { CAJA_OPERATIVA, CAJA_MAYOR, BANCO, BOVEDA, FONDO, OTRO }
