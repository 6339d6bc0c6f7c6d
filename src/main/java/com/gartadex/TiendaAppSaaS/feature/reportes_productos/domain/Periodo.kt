package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import kotlinx.datetime.LocalDate

/** Rango de fechas desde-hasta. */
data class Periodo(val desde: LocalDate, val hasta: LocalDate)
