package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoParticipanteResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroAuditoriaResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoItemsFiltro
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoItemsOrden
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosFiltro
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosOrden
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosVista

/**
 * The derived values below are recomputed on every access from the fields, so copy() keeps them
 * consistent. Both filters send busqueda as null while the search is not active.
 */
data class ProductosRegistradosState(
    val conteoId: Long? = null,

    val query: String = "",
    val escaneado: Boolean = false,
    val escaneadoNombre: String? = null,

    // Vista Agrupado (items agregados)
    val items: List<ConteoItemResumenResponse> = emptyList(),
    val totalItems: Long = 0,
    val totalFiltro: Long = 0,
    val paginaActual: Int = 0,
    val totalPaginas: Int = 0,
    val tamanoPagina: Int = 20,

    val cargando: Boolean = false,
    val cargado: Boolean = false,
    val error: String? = null,

    // Filtros items (Agrupado)
    val orden: ConteoItemsOrden = ConteoItemsOrden.PREDETERMINADO,

    /** Usuario empresa cuyos registros filtra; `null` = todos. */
    val usuarioEmpresaId: Long? = null,
    /** Bodega por la que se filtra; `null` = todas (predeterminado). */
    val bodegaId: Long? = null,

    // Vista Registros (por entrada)
    val vista: ConteoRegistrosVista = ConteoRegistrosVista.AGRUPADO,
    val registros: List<ConteoRegistroAuditoriaResponse> = emptyList(),
    val ordenRegistros: ConteoRegistrosOrden = ConteoRegistrosOrden.PREDETERMINADO,

    /** Participantes del conteo (quiénes registran). Alimentan el filtro de persona. */
    val participantes: List<ConteoParticipanteResponse> = emptyList(),

    /** Mi propio usuario empresa y si puedo ver costos. Falsos por defecto. */
    val miUsuarioEmpresaId: Long? = null,
    val puedeVerCostoUnitario: Boolean = false,
    val puedeVerCostoTotal: Boolean = false,

    /** Panel de filtros desplegado. */
    val mostrarFiltros: Boolean = false,
) {
    /** ¿Hay búsqueda aplicable? (escaneo listo, o texto manual ≥3). */
    val busquedaActiva: Boolean
        get() = query.isNotBlank() && (escaneado || query.trim().length >= 3)

    /** Hay texto escrito pero todavía no aplica (escriba más). */
    val busquedaIncompleta: Boolean
        get() = query.isNotBlank() && !busquedaActiva

    /** Estado del filtro de items (Agrupado). */
    val filtro: ConteoItemsFiltro
        get() = ConteoItemsFiltro(
            q = query.trim().takeIf { busquedaActiva },
            usuarioEmpresaId = usuarioEmpresaId,
            bodegaId = bodegaId,
            orden = orden,
        )

    /** Estado del filtro de vista Registros. */
    val filtroRegistros: ConteoRegistrosFiltro
        get() = ConteoRegistrosFiltro(
            q = query.trim().takeIf { busquedaActiva },
            usuarioEmpresaId = usuarioEmpresaId,
            bodegaId = bodegaId,
            orden = ordenRegistros,
        )

    val esVistaRegistros: Boolean get() = vista == ConteoRegistrosVista.REGISTROS

    /**
     * Counted from the Agrupado filter, so it reflects `orden` and never `ordenRegistros`, even
     * while the Registros view is shown.
     */
    val filtrosActivos: Int
        get() = filtro.activos

    /**
     * Text that is still incomplete does not count: "ab" typed by hand gives false unless some
     * other filter is set, while a scanned "ab" gives true.
     */
    val hayRecorte: Boolean
        get() = busquedaActiva || filtro.hayFiltros

    /** ¿La lista visible está vacía? (según la vista activa). */
    val listaVacia: Boolean
        get() = if (esVistaRegistros) registros.isEmpty() else items.isEmpty()

    /** Filas mostradas. */
    val filasEnPantalla: Int
        get() = if (esVistaRegistros) registros.size else items.size

    /** Nombre legible de la persona filtrada, resuelto contra [participantes].
     *  - Participante conocido con nombre → su nombre visible.
     *  - Si no, mi propio id → "mí"; cualquier otro → "Usuario #id".
     *  - Sin filtro de persona → `null`. */
    val nombrePersonaFiltrada: String?
        get() {
            // Without a person filter this returns null before looking at participants.
            val id = usuarioEmpresaId ?: return null
            // A participant whose nombreVisible is null falls through to the fallback. For
            // example, id 42 with no named participant and not my own id gives "Usuario #42".
            return participantes.find { it.usuarioEmpresaId == id }?.nombreVisible
                ?: if (id == miUsuarioEmpresaId) "mí" else "Usuario #$id"
        }
}
