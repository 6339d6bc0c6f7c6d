@file:JvmName("TurnosEnVivoKt")

package com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse

/**
 * Exact, case-sensitive match, so any other estadoApertura value, even one differing only in case,
 * is not vigente.
 */
private val ESTADOS_VIGENTES = setOf("ABIERTA", "PAUSADA")

/**
 * `true` si esta apertura es un turno que sigue vigente sin importar de quién: abierta o pausada.
 *
 * Cualquier otro estado, o una apertura nula, no cuenta como vigente.
 */
fun AperturaCajaResponse?.esTurnoVigente(): Boolean =
    this != null && estadoApertura in ESTADOS_VIGENTES
