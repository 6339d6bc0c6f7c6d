/*
 * Immutable schedule state whose fields all have defaults, so a no-argument instance is
 * unrestricted, with null times and days and zero tolerance.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain

data class HorarioServicioLocal(
    val restringido: Boolean = false,
    val inicio1: String? = null,
    val fin1: String? = null,
    val inicio2: String? = null,
    val fin2: String? = null,
    val extensionExpira: String? = null,
    val dias: Set<Int>? = null,
    val toleranciaMin: Int = 0,
    val turnoAbierto: Boolean = false
)
