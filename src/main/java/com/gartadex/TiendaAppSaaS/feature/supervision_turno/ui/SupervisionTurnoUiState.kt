/*
 * Holds the supervision screen's state and derives the visible rows from it: the server snapshot
 * in datos is cut to the active tab's rows, filtered by that tab's saved filter and search, then
 * paged in blocks of TAMANO_PAGINA_SUPERVISION. Every derived value is recomputed on each read, so
 * a stored page number that runs past the end is clamped here rather than where it is stored.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FilaSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FiltroSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.TabSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.filas
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.filtrarActividad

data class SupervisionTurnoUiState(
    val datos: SupervisionTurnoResponse? = null,
    val cargando: Boolean = true,
    val refrescando: Boolean = false,
    val mensaje: String? = null,
    val sinConexion: Boolean = false,
    val finalizado: Boolean = false,
    val sinPermiso: Boolean = false,
    val tab: TabSupervision = TabSupervision.MOVIMIENTOS,
    /**
     * Búsqueda / filtro / paginación por pestaña: cambiar de pestaña no pierde el estado del resto.
     */
    val consultas: Map<TabSupervision, ConsultaSupervision> = emptyMap(),
    val rutaDetalle: List<DestinoSupervision> = emptyList(),
) {
    /**
     * A tab with no saved query falls back to a default ConsultaSupervision.
     */
    val consulta: ConsultaSupervision get() = consultas[tab] ?: ConsultaSupervision()

    /**
     * Empty while datos is null, for example before the first load or after the turn has been
     * blocked.
     */
    val filas: List<FilaSupervision>
        get() = datos?.let { filtrarActividad(filas(it, tab), consulta.filtro, consulta.busqueda) }
            .orEmpty()
    /** Páginas total (mínimo 1). */
    val totalPaginas: Int get() = maxOf(1, (filas.size + TAMANO_PAGINA_SUPERVISION - 1) / TAMANO_PAGINA_SUPERVISION)

    /** Página actual, acotada al rango válido (p.ej. tras reducirse una búsqueda). */
    val pagina: Int get() = consulta.pagina.coerceIn(0, totalPaginas - 1)

    /**
     * With 45 rows on page 2, this drops 40 rows and takes the remaining 5.
     */
    val filasVisibles: List<FilaSupervision>
        get() = filas.drop(pagina * TAMANO_PAGINA_SUPERVISION).take(TAMANO_PAGINA_SUPERVISION)

    /**
     * rutaDetalle works as a stack, and its top entry is the detail currently open.
     */
    val destino: DestinoSupervision? get() = rutaDetalle.lastOrNull()

    /** Filas de la pestaña; Movimientos suma una entrada extra si hay movimientos por ventas. */
    fun cantidad(t: TabSupervision): Int =
        (datos?.let { filas(it, t).size } ?: 0) +
                if (t == TabSupervision.MOVIMIENTOS && !datos?.movimientosVentaIds.isNullOrEmpty()) 1 else 0

    /**
     * The extra sales entry shows only in Movimientos, when sale movement ids exist, the filter is
     * not SALIDAS and the trimmed, lowercased search is a substring of that label, so "ventas"
     * keeps it and "caja" hides it.
     */
    val mostrarVentas: Boolean
        get() = tab == TabSupervision.MOVIMIENTOS && consulta.filtro != FiltroSupervision.SALIDAS &&
                !datos?.movimientosVentaIds.isNullOrEmpty() &&
                "movimientos por ventas".contains(consulta.busqueda.trim().lowercase())
}
