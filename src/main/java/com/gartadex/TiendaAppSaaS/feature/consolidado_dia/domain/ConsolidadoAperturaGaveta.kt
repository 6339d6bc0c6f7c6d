package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

import kotlinx.datetime.LocalDateTime

data class ConsolidadoAperturaGaveta(
    val fechaHora: LocalDateTime?,
    val aperturaCajaId: Long?,
    val numeroTurno: Long?,
    val cajaNombre: String?,
    val cajeroNombre: String?,
    val autorizadoPor: String?,
    val motivo: String
) {
    /** "Autorizó X" | "Autorizó X (cajero Y)" | "Autorizó Y" (si no hay autorizador explícito). Devuelve null si no hay ninguno de los dos. */
    val textoAutorizo: String?
        get() {
            // Blank or whitespace-only names count as absent; trimming also keeps the comparison
            // below exact.
            val aut = autorizadoPor?.trim()?.takeIf { it.isNotBlank() }
            val caj = cajeroNombre?.trim()?.takeIf { it.isNotBlank() }
            return when {
                aut == null -> caj?.let { "Autorizó $it" }
                // The cajero is appended only when it differs ignoring case, so "X" and "x" give
                // "Autorizó X".
                caj != null && !aut.equals(caj, ignoreCase = true) -> "Autorizó $aut (cajero $caj)"
                else -> "Autorizó $aut"
            }
        }
}
