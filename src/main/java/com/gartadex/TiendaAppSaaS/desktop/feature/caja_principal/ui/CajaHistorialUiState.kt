package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.desktop.core.sync.ProgresoSync
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion

/**
 * Estado único de la pestaña **Historial** en Caja. Incluye el detalle por documento, lista
 * paginada desde backend y flujos de ticket / compartir / impresión.
 */
@Immutable
data class CajaHistorialUiState(
    /** Lista cliente (filtros turno / estados locales). */
    val todos: List<DocumentoVenta> = emptyList(),
    /** Ventas paginadas del servidor para el filtro «Nube». */
    val ventasNube: List<DocumentoVenta> = emptyList(),
    val filtro: FiltroHistorial = FiltroHistorial.LOCAL,
    val busqueda: String = "",

    val ventaSeleccionada: DocumentoVenta? = null,
    val lineasDetalle: List<LineaVentaLocal> = emptyList(),
    val pagosLocales: List<PagoResumenLocal> = emptyList(),
    val cargandoLineasNube: Boolean = false,
    val errorLineasNube: Boolean = false,
    val ventaDetalleCompleto: VentaDetalleResponse? = null,

    val empresaInfo: EmpresaInfoTicket? = null,
    val impresion: EstadoImpresion = EstadoImpresion.Idle,
    val generandoCompartir: Boolean = false,
    val compartir: DocumentoCompartible? = null,
    val errorCompartir: String? = null,
    val avisoCompartir: Pair<Boolean, String>? = null,
    val avisoEnviado: String? = null,

    val sinApertura: Boolean = false,
    /** Zona horaria IANA de la empresa, en la que se muestran las horas. */
    val zonaHoraria: String = "America/Guatemala",
    val turnoCerrado: Boolean = false,

    val isLoading: Boolean = true,
    val isLoadingNube: Boolean = false,
    val cargandoMasNube: Boolean = false,
    val errorNube: Boolean = false,
    val umbralRetencion: Int = 0,
    /** Progreso de la cola de subida, si hay una en curso. */
    val progresoSync: ProgresoSync? = null,
    /** Hay un envío manual de ventas pendientes en marcha. */
    val subidaManualEnCurso: Boolean = false,
    /** Ventas huérfanas, que se listan aparte en el filtro «Huérfanas». */
    val huerfanas: List<DocumentoVenta> = emptyList(),
    /** Venta cuya eliminación espera la confirmación del operador. */
    val pendienteEliminar: DocumentoVenta? = null,
    /** Hay una eliminación de documento local en curso. */
    val eliminando: Boolean = false,
    /** Hay una caja con turno abierto donde adoptar la huérfana. */
    val puedeAdoptarEnTurno: Boolean = true,
    /**
     * Total de ventas de esta caja en el servidor.
     * `null` = aún no cargado, cae al conteo de la lista. No incluye las pendientes locales,
     * que viven solo en [todos].
     */
    val totalNubeServidor: Int? = null,
    val actualizandoNube: Boolean = false,
    val esCajaDelDispositivo: Boolean = false,
    val retenidasLocal: Int = 0,
    val transfiriendoLote: Boolean = false,
) {
    /** Estados que cuentan como documento local (aún no sincronizado). */
    private val estadosLocales: Set<EstadoDocVenta> = setOf(
        EstadoDocVenta.SIN_TURNO,
        EstadoDocVenta.RETENIDA,
        EstadoDocVenta.PENDIENTE,
        EstadoDocVenta.ENVIANDO,
        EstadoDocVenta.BLOQUEADA,
        EstadoDocVenta.ERROR,
    )

    /**
     * Si el filtro «Huérfanas» está activo pero ya no quedan huérfanas visibles, se usa el
     * filtro LOCAL.
     */
    val filtroEfectivo: FiltroHistorial
        get() = if (filtro == FiltroHistorial.HUERFANAS && huerfanasVisibles.isEmpty()) {
            FiltroHistorial.LOCAL
        } else {
            filtro
        }

    val documentosFiltrados: List<DocumentoVenta>
        get() =
            filtrarPorBusqueda(
                when (filtroEfectivo) {
                    FiltroHistorial.TODOS -> combinarServidorYLocales()
                    FiltroHistorial.LOCAL -> todos.filter { it.estado in estadosLocales }
                    // This filter shows only server data; pending local sales do not appear here.
                    FiltroHistorial.NUBE -> ventasNube
                    FiltroHistorial.ERRORES -> todos.filter { it.estado == EstadoDocVenta.ERROR }
                    FiltroHistorial.HUERFANAS -> huerfanasVisibles
                },
                busqueda,
            )

    /** Hay un término de búsqueda activo (para distinguir resultado vacío de historial vacío). */
    val busquedaActiva: Boolean get() = busqueda.isNotBlank()

    /**
     * Tokens del término (nombre de cliente, referencia o vendedor). Búsqueda por tokens: cada
     * palabra debe aparecer por separado, así el orden no importa.
     */
    private fun tokensBusqueda(q: String): List<String> =
        q.trim().lowercase().split(Regex("""\s+""")).filter { it.isNotBlank() }

    private fun filtrarPorBusqueda(
        documentos: List<DocumentoVenta>,
        q: String,
    ): List<DocumentoVenta> {
        val tokens = tokensBusqueda(q)
        // A blank or whitespace-only query leaves the list unfiltered.
        if (tokens.isEmpty()) return documentos
        return documentos.filter { doc ->
            val cliente = doc.clienteNombre?.lowercase().orEmpty()
            val referencia = doc.nombreReferencia?.lowercase().orEmpty()
            val vendedor = doc.vendedorNombre?.lowercase().orEmpty()
            // Every token must match, but each one may match a different field. For example, "ana
            // caja" matches cliente "Ana Ruiz" with referencia "Caja 2".
            tokens.all { t -> cliente.contains(t) || referencia.contains(t) || vendedor.contains(t) }
        }
    }

    /** Indica si algún token de la búsqueda aparece en el nombre del vendedor del documento. */
    fun coincideVendedor(doc: DocumentoVenta): Boolean {
        // A document without a vendedor never matches. With an empty búsqueda there are no tokens,
        // so the result is false.
        val vendedor = doc.vendedorNombre?.lowercase() ?: return false
        return tokensBusqueda(busqueda).any { vendedor.contains(it) }
    }

    /** Huérfanas a mostrar: las que no aparecen ya en [todos] (por uuid de sincronización). */
    val huerfanasVisibles: List<DocumentoVenta>
        get() {
            if (huerfanas.isEmpty()) return emptyList()
            val yaListadas = todos.mapTo(HashSet()) { it.uuidSync }
            return huerfanas.filter { it.uuidSync !in yaListadas }
        }

    private fun combinarServidorYLocales(): List<DocumentoVenta> {
        if (ventasNube.isEmpty()) return todos
        // Server entries without idServidor cannot match any local document, so they are left out
        // of the id set.
        val idsEnServidor = ventasNube.mapNotNull { it.idServidor }.toSet()
        // A null idServidor means the document never reached the server, so `!= true` keeps it.
        // Only local copies whose id already appears in the server page are dropped, which avoids
        // listing them twice.
        val soloLocales = todos.filter { doc -> doc.idServidor?.let(idsEnServidor::contains) != true }
        // The merged list is re-sorted newest first by fechaMs, so the server page order does not
        // survive. Local sales interleave with server ones by date.
        return (ventasNube + soloLocales).sortedByDescending { it.fechaMs }
    }

    /** Contadores de los chips. */
    val contTodos: Int
        get() {
            // When totalNubeServidor is still null, only the loaded page is counted. For example,
            // with a total of 120 on the server and 3 local sales, the chip shows 123.
            val enServidor = totalNubeServidor ?: ventasNube.size
            // Sin datos del servidor: "Todos" = lo que se pinta.
            if (enServidor == 0 && ventasNube.isEmpty()) return todos.size
            // Lo del servidor más las locales aún no sincronizadas.
            return enServidor + todos.count { it.estado in estadosLocales }
        }

    val contLocal: Int get() = todos.count { it.estado in estadosLocales }
    val contErrores: Int get() = todos.count { it.estado == EstadoDocVenta.ERROR }
    /**
     * This can exceed the number of rows shown, because ventasNube holds only the pages loaded so
     * far.
     */
    val contNube: Int get() = totalNubeServidor ?: ventasNube.size
    /**
     * This counts the retenidaLocal flag rather than the RETENIDA state, and skips documents that
     * are SIN_TURNO or already SINCRONIZADO.
     */
    val contRetenidas: Int
        get() = todos.count { doc ->
            doc.retenidaLocal && doc.estado != EstadoDocVenta.SIN_TURNO && doc.estado != EstadoDocVenta.SINCRONIZADO
        }
    val contSinTurno: Int get() = todos.count { it.estado == EstadoDocVenta.SIN_TURNO }
    val contEnCola: Int get() = todos.count { it.estado == EstadoDocVenta.PENDIENTE }
    val contHuerfanas: Int get() = huerfanasVisibles.size
}
