package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo

/**
 * Borrador de filtros del sheet. Cada campo es opcional; nulo = sin filtrar
 * por ese campo.
 */
data class PrestamoFiltroDraft(
    val tipo: TipoPrestamo? = null,
    val estadoPago: EstadoPagoPrestamo? = null,
    val soloActivos: Boolean = false,
    val contraparteTipo: ContraparteTipo? = null,
    val contraparteId: Long? = null,
    val contraparteNombre: String? = null,
    val desde: String? = null,
    val hasta: String? = null,
) {
    /** Cambiar el tipo de contraparte descarta la contraparte elegida. */
    fun conContraparteTipo(nuevo: ContraparteTipo?): PrestamoFiltroDraft =
        if (nuevo == contraparteTipo) this else copy(
            contraparteTipo = nuevo,
            contraparteId = null,
            contraparteNombre = null,
        )
}
