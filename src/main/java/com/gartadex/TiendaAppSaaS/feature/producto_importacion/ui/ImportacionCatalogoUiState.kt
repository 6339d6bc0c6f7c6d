package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import com.gartadex.TiendaAppSaaS.core.archivos.CeldaLeida
import com.gartadex.TiendaAppSaaS.core.archivos.HojaLeida
import com.gartadex.TiendaAppSaaS.core.archivos.LibroLeido
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.EstadoFila
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ModoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.PrecioDesdeCosto
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ResumenImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.normalizarNombre

/**
 * Estado de toda la pantalla de importación.
 */
data class ImportacionCatalogoUiState(
    val paso: PasoImportacion = PasoImportacion.ARCHIVO,

    // Lectura
    val leyendo: Boolean = false,
    val leyendoNombre: String = "",
    val nombreArchivo: String? = null,
    val errorArchivo: String? = null,
    val libro: LibroLeido? = null,
    val hoja: Int = 0,
    val filaEncabezados: Int = 0,
    /** Mapeo campo → columna. Los campos no mapeados ni desactivados quedan fuera. */
    val mapa: Map<CampoImportacion, Int> = emptyMap(),
    /** Campos que el análisis reconoció. */
    val detectadas: Set<CampoImportacion> = emptySet(),
    /** Campos pedidos al usuario. */
    val activos: Set<CampoImportacion> = ACTIVOS_INICIALES,
    /** Correcciones manuales campo a campo por fila. */
    val ediciones: Map<Int, Map<CampoImportacion, String>> = emptyMap(),
    /** Filas (índices) excluidas de la importación. */
    val excluidas: Set<Int> = emptySet(),
    val filtro: FiltroRevision = FiltroRevision.TODAS,
    val busqueda: String = "",

    // Ajustes
    val modo: ModoImportacion = ModoImportacion.COMPRA,
    val controlaStock: Boolean = true,
    val precioCalc: PrecioDesdeCosto = PrecioDesdeCosto(),

    // Vista previa de la hoja: texto buscado, coincidencias (fila, columna), celdas
    // resaltadas y el índice de la coincidencia actual.
    val textoHoja: String = "",
    val coincidenciasHoja: List<Pair<Int, Int>> = emptyList(),
    val resaltadasHoja: Set<Long> = emptySet(),
    val actualHoja: Int = 0,

    // Resultado
    val importado: Boolean = false,
    val resumen: ResumenImportacion? = null,
) {
    // --- Lectura / celdas ---
    val hojaActual: HojaLeida? get() = libro?.hojas?.getOrNull(hoja)
    /**
     * With no book, or a sheet index out of range, this is an empty list.
     */
    val filas: List<List<CeldaLeida>> get() = hojaActual?.filas.orEmpty()
    val columnas: Int get() = hojaActual?.columnas ?: 0
    val hayArchivo: Boolean get() = hojaActual != null

    /**
     * Out-of-range rows or columns, including short ragged rows, read as an empty cell instead of
     * throwing.
     */
    fun celda(fila: Int, columna: Int): CeldaLeida =
        filas.getOrNull(fila)?.getOrNull(columna) ?: CeldaLeida.VACIA

    /**
     * A header row past the end of the sheet yields one empty string per column.
     */
    val encabezados: List<String> get() = (0 until columnas).map { celda(filaEncabezados, it).texto }

    // --- Modo ---
    /** Campos ofrecidos en el modo actual; Existencia sólo existe como alta inicial. */
    val camposDelModo: List<CampoImportacion> get() = CampoImportacion.entries.filter {
        !(it == CampoImportacion.EXISTENCIA && modo != ModoImportacion.CATALOGO_INICIAL)
    }

    /** Requerido efectivo: el de fábrica, Existencia y Costo al dar de alta el catálogo,
     *  o Costo cuando el precio se calcula desde él. */
    fun esRequerido(campo: CampoImportacion): Boolean = when {
        campo.requerido -> true
        modo == ModoImportacion.CATALOGO_INICIAL &&
            (campo == CampoImportacion.EXISTENCIA || campo == CampoImportacion.COSTO) -> true
        // Calculating the price needs a cost on every row, so COSTO becomes required even outside
        // the catalog setup.
        campo == CampoImportacion.COSTO && precioCalc.activo -> true
        else -> false
    }

    // --- Mapeo ---
    /** Columna asignada a [campo], o -1. El precio se calcula en vez de leerse del archivo
     *  cuando está activo el cálculo desde el costo. */
    fun columnaDe(campo: CampoImportacion): Int = when {
        // When the price is calculated from cost, it reports no column even if mapa still holds
        // one. So PRECIO drops out of camposUsados, and usoDe never flags a clash with that
        // column.
        campo == CampoImportacion.PRECIO && precioCalc.activo -> -1
        // Mapa entries for inactive fields, or for EXISTENCIA outside CATALOGO_INICIAL, are kept
        // but read as -1. Switching mode or toggling a field back restores the earlier column.
        campo !in activos || campo !in camposDelModo -> -1
        else -> mapa[campo] ?: -1
    }

    val camposUsados: List<CampoImportacion>
        get() = CampoImportacion.entries.filter { columnaDe(it) >= 0 }

    /** La coincidencia que el indicador «n / total» muestra. */
    val coincidenciaActual: Pair<Int, Int>? get() = coincidenciasHoja.getOrNull(actualHoja)

    /** Campos que se muestran en la revisión: los mapeados, y el precio si se calcula desde el costo. */
    val camposEnRevision: List<CampoImportacion>
        get() = CampoImportacion.entries.filter {
            // PRECIO shows in the review without a column only when its calculated value can
            // actually be produced.
            columnaDe(it) >= 0 ||
                (it == CampoImportacion.PRECIO && precioCalculable && precioCalc.valido)
        }

    /** El precio se calcula desde el costo y la columna de costo está mapeada. */
    val precioCalculable: Boolean get() = precioCalc.activo && columnaDe(CampoImportacion.COSTO) >= 0

    /** Campos requeridos activos que aún no se garantizan (sin columna ni calculado). */
    val faltanRequeridos: List<CampoImportacion>
        get() = camposDelModo.filter {
            // Only PRECIO can be satisfied without a column. That takes an active, valid
            // calculation; an unmapped COSTO is reported separately, because activating the
            // calculation makes COSTO required.
            esRequerido(it) && columnaDe(it) < 0 &&
                !(it == CampoImportacion.PRECIO && precioCalc.activo && precioCalc.valido)
        }

    fun precioCalculado(fila: Int): String? {
        // Null means there is nothing to calculate from, because the cost column is unmapped or
        // the settings are invalid.
        if (!precioCalculable || !precioCalc.valido) return null
        return precioCalc.calcular(celda(fila, columnaDe(CampoImportacion.COSTO)).texto)
    }

    /** Existencia sólo se carga si se mapeó su columna (sólo posible como alta inicial). */
    val puedeCargarExistencia: Boolean
        get() = columnaDe(CampoImportacion.EXISTENCIA) >= 0

    /** Otro campo (distinto de [excepto]) que ya usa [columna], o null. */
    fun usoDe(columna: Int, excepto: CampoImportacion): CampoImportacion? =
        CampoImportacion.entries.firstOrNull { it != excepto && columnaDe(it) == columna && columna >= 0 }

    /** Hasta [cuantas] valores no vacíos bajo el encabezado en la [columna]. */
    fun muestras(columna: Int, cuantas: Int): List<String> {
        val out = mutableListOf<String>()
        // Scanning starts just below the header row, and empty cells are skipped. With
        // filaEncabezados = 2 and cuantas = 3, it reads from row 3 until three non-empty values
        // are found or the rows run out.
        var r = filaEncabezados + 1
        while (r < filas.size && out.size < cuantas) {
            celda(r, columna).texto.let { if (it.isNotEmpty()) out.add(it) }
            r++
        }
        return out
    }

    // --- Revisión ---
    val visibles: List<FilaRevisada>
        get() {
            val todas = resumen?.filas.orEmpty()
            val porFiltro = when (filtro) {
                FiltroRevision.TODAS -> todas
                FiltroRevision.ERROR -> todas.filter { it.estado == EstadoFila.ERROR }
                FiltroRevision.AVISO -> todas.filter { it.estado == EstadoFila.AVISO }
                FiltroRevision.EXCLUIDAS -> todas.filter { it.estado == EstadoFila.EXCLUIDA }
            }
            // Row numbers are matched 1-based, as shown to the user. A query that normalizes to
            // empty leaves the filtered list unchanged.
            val q = normalizarNombre(busqueda)
            if (q.isEmpty()) return porFiltro
            return porFiltro.filter { f ->
                listOf(
                    f.valor(CampoImportacion.NOMBRE),
                    f.valor(CampoImportacion.BARRAS),
                    f.valor(CampoImportacion.PROPIO),
                    (f.fila + 1).toString(),
                ).any { normalizarNombre(it).contains(q) }
            }
        }

    companion object {
        /** El lote novato (poner nombre y precio de lo que ya hay) es lo que se abre
         *  de salida. */
        val ACTIVOS_INICIALES = setOf(CampoImportacion.NOMBRE, CampoImportacion.PRECIO)

        /** Al alta del catálogo se piden también Existencia y Costo. */
        fun activosDe(modo: ModoImportacion) =
            if (modo == ModoImportacion.CATALOGO_INICIAL) {
                ACTIVOS_INICIALES + CampoImportacion.EXISTENCIA + CampoImportacion.COSTO
            } else {
                ACTIVOS_INICIALES
            }
    }
}
