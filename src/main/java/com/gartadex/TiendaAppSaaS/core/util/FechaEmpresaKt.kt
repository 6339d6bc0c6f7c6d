@file:JvmName("FechaEmpresaKt")

package com.gartadex.TiendaAppSaaS.core.util

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Fecha y hora actuales en la zona de la empresa. */
fun ahoraEmpresa(
    zonaHoraria: String = "America/Guatemala",
    instante: Instant = Clock.System.now()
): LocalDateTime = instante.toLocalDateTime(TimeZone.of(zonaHoraria))

/** Fecha de hoy en la zona de la empresa. */
fun hoyEmpresa(zonaHoraria: String = "America/Guatemala"): LocalDate = ahoraEmpresa(zonaHoraria).date
