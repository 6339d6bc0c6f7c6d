package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.archivos.LecturaHoja
import com.gartadex.TiendaAppSaaS.core.archivos.LibroLeido
import com.gartadex.TiendaAppSaaS.core.archivos.elegirHojaCalculo
import com.gartadex.TiendaAppSaaS.core.archivos.leerHojaCalculo
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CatalogoExistente
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.DeteccionColumnas
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.EjemploImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ModoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.PrecioDesdeCosto
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.normalizarNombre
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.validarFilas
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Importación de catálogo desde una hoja de cálculo: lectura del archivo, mapeo de columnas,
 * revisión de filas y simulación de la importación.
 */
class ImportacionCatalogoViewModel(
    /** Catálogo ya registrado, contra el que se validan las filas. */
    private val existentes: CatalogoExistente = CatalogoExistente(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(ImportacionCatalogoUiState())

    /** Estado del flujo de importación. */
    val uiState: StateFlow<ImportacionCatalogoUiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends; the extra buffer holds up to 4 events while the collector is slow.
     */
    private val _eventos = MutableSharedFlow<ImportacionEvento>(extraBufferCapacity = 4)

    /** Eventos puntuales para la pantalla. */
    val eventos: SharedFlow<ImportacionEvento> = _eventos.asSharedFlow()

    // ── Archivo ───────────────────────────────────────────────────────────────

    /** Abre el selector de archivos y lee la hoja elegida. */
    fun elegirArchivo() {
        if (_uiState.value.leyendo) return
        viewModelScope.launch {
            // A null path means no file was chosen, and nothing changes.
            val ruta = elegirHojaCalculo() ?: return@launch
            archivoSoltado(ruta)
        }
    }

    /** Lee el archivo de la ruta dada y muestra su nombre. */
    fun archivoSoltado(ruta: String) {
        if (_uiState.value.leyendo) return
        // Cuts at both separators so either style of path gives the name, e.g.
        // "C:\\datos\\lista.xlsx" gives "lista.xlsx".
        val nombre = ruta.substringAfterLast('/').substringAfterLast('\\')
        _uiState.update { it.copy(nombreArchivo = nombre) }
        leer { leerHojaCalculo(ruta) }
    }

    /** Carga el libro de ejemplo de [EjemploImportacion]. */
    fun probarEjemplo() {
        if (_uiState.value.leyendo) return
        cargar(EjemploImportacion.libro, 0)
        _uiState.update { it.copy(paso = PasoImportacion.ARCHIVO) }
    }

    /** Desecha el archivo cargado y vuelve al estado inicial. */
    fun limpiar() {
        if (_uiState.value.leyendo) return
        _uiState.value = ImportacionCatalogoUiState()
    }

    /** Descarta el error de lectura. */
    fun cerrarErrorArchivo() {
        _uiState.update { it.copy(errorArchivo = null) }
    }

    /**
     * Ejecuta la lectura de la hoja en segundo plano; cualquier fallo se muestra como
     * error de lectura.
     */
    private fun leer(lectura: suspend () -> LecturaHoja?) {
        // Checked again because the file picker suspends, and another read may start in the
        // meantime.
        if (_uiState.value.leyendo) return
        _uiState.update { it.copy(leyendo = true, errorArchivo = null) }
        viewModelScope.launch {
            val resultado = runCatching { lectura() }
                .getOrElse { LecturaHoja.Error("No se pudo leer el archivo.") }
            when (resultado) {
                // A null reading only ends the loading state and shows no error.
                null -> _uiState.update { it.copy(leyendo = false) }
                is LecturaHoja.Error -> _uiState.update { it.copy(leyendo = false, errorArchivo = resultado.mensaje) }
                is LecturaHoja.Lista -> {
                    cargar(resultado.libro, 0)
                    _uiState.update { it.copy(leyendo = false, paso = PasoImportacion.ARCHIVO) }
                }
            }
        }
    }

    /** Carga una hoja del libro, detecta su fila de encabezados y reinicia la revisión. */
    private fun cargar(libro: LibroLeido, hoja: Int) {
        // The index must exist in the book. Callers pass 0 or an index checked in elegirHoja.
        val filas = libro.hojas[hoja].filas
        val enc = DeteccionColumnas.filaEncabezados(filas)
        _uiState.update {
            it.copy(
                errorArchivo = null,
                libro = libro,
                hoja = hoja,
                ediciones = emptyMap(),
                excluidas = emptySet(),
                filtro = FiltroRevision.TODAS,
                busqueda = "",
                textoHoja = "",
                coincidenciasHoja = emptyList(),
                resaltadasHoja = emptySet(),
                actualHoja = 0,
                importado = false,
            ).conEncabezadosEn(enc)
        }
        // Runs after the update because it reads the new state.
        revalidar()
    }

    /**
     * Fija la fila de encabezados y vuelve a detectar la asignación de columnas y los
     * campos activos.
     */
    private fun ImportacionCatalogoUiState.conEncabezadosEn(fila: Int): ImportacionCatalogoUiState {
        // The header row is set first because the detected headers come from it. The active fields
        // are reset to the mode's defaults, so manual toggles are lost.
        val aplicado = copy(filaEncabezados = fila)
        val mapa = DeteccionColumnas.asignar(aplicado.encabezados)
        return aplicado.copy(
            mapa = mapa,
            detectadas = mapa.filterValues { it >= 0 }.keys,
            activos = ImportacionCatalogoUiState.activosDe(modo),
        )
    }

    /** Cambia a otra hoja del libro. */
    fun elegirHoja(indice: Int) {
        val libro = _uiState.value.libro ?: return
        // Choosing the current sheet is ignored, so edits are not wiped.
        if (indice !in libro.hojas.indices || indice == _uiState.value.hoja) return
        cargar(libro, indice)
    }

    /**
     * Mueve la fila de encabezados y vuelve a detectar las columnas desde cero; las
     * ediciones y exclusiones de filas se descartan.
     */
    fun cambiarFilaEncabezados(fila: Int) {
        val estado = _uiState.value
        if (!estado.hayArchivo) return
        // Clamped to the rows that exist, e.g. with 5 rows a request for 9 gives 4. With no rows
        // it gives 0.
        val enc = fila.coerceIn(0, (estado.filas.size - 1).coerceAtLeast(0))
        if (enc == estado.filaEncabezados) return
        _uiState.update { it.copy(ediciones = emptyMap(), excluidas = emptySet()).conEncabezadosEn(enc) }
        // La búsqueda en la hoja depende de la fila de encabezados.
        buscarEnHoja(_uiState.value.textoHoja)
        revalidar()
    }

    // ── Mapeo de columnas ────────────────────────────────────────────────────

    /** Activa o desactiva un campo opcional (los requeridos no se pueden desmarcar). */
    fun activar(campo: CampoImportacion, activo: Boolean) {
        if (_uiState.value.esRequerido(campo)) return
        _uiState.update { s -> s.copy(activos = if (activo) s.activos + campo else s.activos - campo) }
        revalidar()
    }

    /** Asigna una columna a un campo. Si ya la tenía otro campo, ese se queda sin columna. */
    fun asignarColumna(campo: CampoImportacion, columna: Int) {
        _uiState.update { s ->
            val mapa = s.mapa.toMutableMap()
            // A column belongs to at most one field. -1 means no column, and any number of fields
            // may share it. Example: moving column 2 from one field to another leaves the first at
            // -1.
            if (columna >= 0) mapa.filterValues { it == columna }.keys.forEach {
                if (it != campo) mapa[it] = -1
            }
            mapa[campo] = columna
            s.copy(
                mapa = mapa,
                // Los campos cuya columna cambió dejan de contar como detectados.
                detectadas = s.detectadas.filterNotTo(mutableSetOf()) { it in mapa.keys && mapa[it] != s.mapa[it] },
                activos = if (columna >= 0) s.activos + campo else s.activos,
            )
        }
        revalidar()
    }

    /** Navegación entre pasos: exige archivo y, pasadas las columnas, todos los requeridos. */
    fun irA(paso: PasoImportacion) {
        val s = _uiState.value
        // Steps compare by declaration order. ARCHIVO is always reachable.
        if (paso != PasoImportacion.ARCHIVO && !s.hayArchivo) return
        if (paso > PasoImportacion.COLUMNAS && s.faltanRequeridos.isNotEmpty()) return
        _uiState.update { it.copy(paso = paso) }
    }

    fun siguiente() {
        // At either end getOrNull gives null and nothing happens. Going through irA keeps its
        // checks.
        PasoImportacion.entries.getOrNull(_uiState.value.paso.ordinal + 1)?.let(::irA)
    }

    fun anterior() {
        PasoImportacion.entries.getOrNull(_uiState.value.paso.ordinal - 1)?.let(::irA)
    }

    // ── Correcciones por fila y revisión ──────────────────────────────────────

    /** Edita el valor de un campo en una fila. */
    fun editar(fila: Int, campo: CampoImportacion, valor: String) {
        _uiState.update { s ->
            val deFila = (s.ediciones[fila] ?: emptyMap()) + (campo to valor)
            s.copy(ediciones = s.ediciones + (fila to deFila), importado = false)
        }
        revalidar()
    }

    /** Incluye o excluye una fila de la importación. */
    fun incluir(fila: Int, incluir: Boolean) {
        _uiState.update { s ->
            s.copy(excluidas = if (incluir) s.excluidas - fila else s.excluidas + fila, importado = false)
        }
        revalidar()
    }

    fun filtrar(filtro: FiltroRevision) = _uiState.update { it.copy(filtro = filtro) }

    /** Texto de búsqueda de la tabla de revisión. */
    fun buscar(texto: String) = _uiState.update { it.copy(busqueda = texto) }

    /** Elige el modo, aplica el conjunto de campos que propone y revalida. */
    fun elegirModo(modo: ModoImportacion) {
        _uiState.update { s ->
            val activos = if (modo == ModoImportacion.CATALOGO_INICIAL) {
                s.activos + CampoImportacion.EXISTENCIA + CampoImportacion.COSTO
            } else {
                // El costo solo se conserva si el precio se calcula desde él.
                (s.activos - CampoImportacion.EXISTENCIA) -
                    (if (s.precioCalc.activo) emptySet() else setOf(CampoImportacion.COSTO))
            }
            s.copy(modo = modo, activos = activos, importado = false)
        }
        revalidar()
    }

    fun controlarStock(controla: Boolean) = _uiState.update { it.copy(controlaStock = controla) }

    // ── Búsqueda en la hoja: cuenta y salta entre coincidencias ──────────────

    /**
     * Busca el texto normalizado en las celdas de datos de la hoja y vuelve a la primera
     * coincidencia.
     */
    fun buscarEnHoja(texto: String) = _uiState.update { s ->
        val termino = normalizarNombre(texto)
        // A term that normalizes to empty clears the matches.
        val coincidencias = if (termino.isEmpty()) emptyList() else buildList {
            s.filas.forEachIndexed { f, fila ->
                // Solo las filas de datos, debajo de los encabezados.
                if (f <= s.filaEncabezados) return@forEachIndexed
                fila.forEachIndexed { c, celda ->
                    if (celda.texto.isNotEmpty() && normalizarNombre(celda.texto).contains(termino)) {
                        add(f to c)
                    }
                }
            }
        }
        s.copy(
            textoHoja = texto,
            coincidenciasHoja = coincidencias,
            resaltadasHoja = coincidencias.mapTo(HashSet()) { claveCelda(it.first, it.second) },
            actualHoja = 0,
        )
    }

    /** Salta a la coincidencia anterior o siguiente, de forma circular. */
    fun moverCoincidencia(paso: Int) = _uiState.update { s ->
        val total = s.coincidenciasHoja.size
        // Kotlin's % keeps the sign of the dividend, so adding total and taking % again wraps
        // negative steps. With 3 matches, current 0 and step -1: (-1 % 3) = -1, +3 = 2, 2 % 3 = 2,
        // the last match.
        if (total == 0) s
        else s.copy(actualHoja = ((s.actualHoja + paso) % total + total) % total)
    }

    // ── Precio calculado desde el costo ──────────────────────────────────────

    /** Edita el cálculo del precio desde el costo; si queda activo, el costo pasa a ser campo activo. */
    fun precioDesdeCosto(cambio: (PrecioDesdeCosto) -> PrecioDesdeCosto) {
        _uiState.update { s ->
            val nuevo = cambio(s.precioCalc)
            s.copy(
                precioCalc = nuevo,
                activos = if (nuevo.activo) s.activos + CampoImportacion.COSTO else s.activos,
                importado = false,
            )
        }
        revalidar()
    }

    /**
     * Lanza la simulación de la importación si hay resumen, ninguna fila tiene errores,
     * queda al menos una fila importable y no se lanzó ya.
     */
    fun importar() {
        val estado = _uiState.value
        val resumen = estado.resumen ?: return
        // importado blocks a second launch until an edit, inclusion change, mode change or price
        // setting resets it.
        if (estado.importado || resumen.conError > 0 || resumen.importables == 0) return
        _uiState.update { it.copy(importado = true) }
        _eventos.tryEmit(ImportacionEvento.Simulada(resumen, estado.modo))
    }

    /** Marca con error de costo una fila incluida cuyo precio no pudo calcularse. */
    private fun errorDeCosto(fila: FilaRevisada): FilaRevisada {
        // Excluded rows are left as validation returned them.
        if (!fila.incluir) return fila
        val textoCosto = fila.valor(CampoImportacion.COSTO).trim()
        val motivo = if (textoCosto.isEmpty()) {
            "Falta el costo unitario: el precio de venta se calcula con él"
        } else {
            "Costo no válido: el precio de venta se calcula con él"
        }
        // The generic missing-price and invalid-cost errors are removed so the cost message, put
        // first, replaces them. The price is no longer marked bad and the cost is.
        val sinFaltante = fila.errores.filter {
            it != "Falta el precio de venta" && it != "El costo no es válido"
        }
        return fila.copy(
            errores = listOf(motivo) + sinFaltante,
            malos = (fila.malos - CampoImportacion.PRECIO) + CampoImportacion.COSTO,
        )
    }

    /** Recalcula la validación de las filas y publica el resumen. */
    private fun revalidar() {
        _uiState.update { s ->
            if (!s.hayArchivo) return@update s.copy(resumen = null)
            val modo = s.modo
            // Con el precio calculado, el precio se valida como un campo más.
            val calcular = s.precioCalculable && s.precioCalc.valido
            val activos = s.camposUsados.toSet() +
                if (calcular) setOf(CampoImportacion.PRECIO) else emptySet()
            val filas = ArrayList<Triple<Int, MutableMap<CampoImportacion, String>, Boolean>>()
            // Filas con precio calculado.
            val calculadas = LinkedHashSet<Int>()
            // Filas donde el precio no pudo calcularse desde el costo.
            val sinCosto = LinkedHashSet<Int>()
            // Only rows below the header row are validated.
            for (f in (s.filaEncabezados + 1) until s.filas.size) {
                val valores = activos.mapNotNull { campo ->
                    val texto = s.celda(f, s.columnaDe(campo)).texto
                    campo to texto
                }.toMap(mutableMapOf())
                // Edits replace cell text only for fields in use; edits to other fields stay
                // stored but are ignored.
                s.ediciones[f]?.forEach { (campo, texto) -> if (campo in activos) valores[campo] = texto }
                // Blank rows are dropped before validation and never reach the summary.
                if (valores.values.all { it.isBlank() }) continue // fila en blanco
                // Fila de totales al pie de la hoja: se omite.
                val sinDatos = valores[CampoImportacion.PRECIO].isNullOrBlank() &&
                    valores[CampoImportacion.BARRAS].isNullOrBlank() &&
                    valores[CampoImportacion.PROPIO].isNullOrBlank()
                // The totals check runs before the price is filled in from the cost, so a totals
                // row that has a cost is still skipped. The name match ignores case.
                if (sinDatos && (valores[CampoImportacion.NOMBRE] ?: "").trim().startsWith("total", true)) continue
                // A price the user typed always wins over the calculated one.
                if (calcular && s.ediciones[f]?.containsKey(CampoImportacion.PRECIO) != true) {
                    val calculado = s.precioCalc.calcular(valores[CampoImportacion.COSTO].orEmpty())
                    if (calculado != null) {
                        valores[CampoImportacion.PRECIO] = calculado
                        calculadas += f
                    } else {
                        // These rows keep no price here; after validation errorDeCosto swaps the
                        // generic price error for a cost message.
                        sinCosto += f
                    }
                }
                // Excluded rows are still validated, only flagged as not included.
                filas += Triple(f, valores, f !in s.excluidas)
            }
            val colBarras = s.columnaDe(CampoImportacion.BARRAS)
            val resumen = validarFilas(filas, activos, modo, existentes) { f ->
                colBarras >= 0 && s.celda(f, colBarras).numero &&
                        s.ediciones[f]?.containsKey(CampoImportacion.BARRAS) != true
            }
            // Las filas con precio calculado lo señalan; las que no lo lograron llevan error de costo.
            val marcadas = resumen.filas.map {
                when {
                    it.fila in calculadas -> it.copy(calculados = setOf(CampoImportacion.PRECIO))
                    it.fila in sinCosto -> errorDeCosto(it)
                    else -> it
                }
            }
            s.copy(modo = modo, resumen = resumen.copy(filas = marcadas))
        }
    }
}
