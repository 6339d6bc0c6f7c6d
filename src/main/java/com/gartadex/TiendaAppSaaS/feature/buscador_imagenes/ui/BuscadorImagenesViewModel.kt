/*
 * Keeps a searchable index of the images in the folders the user saved and exposes search results,
 * folder summaries, selection and loading flags through a single state flow. Reading starts from
 * actualizar, agregarCarpeta or confirmarQuitarCarpeta, which all go through leerTodas: it
 * rebuilds indice and the folder list under a mutex, then calls recalcular. recalcular filters
 * indice by the chosen folder and the current query and writes the visible images back into the
 * state. Thumbnails are decoded on demand and kept in a bounded cache, while large previews are
 * decoded on every call.
 */
package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen
import com.gartadex.TiendaAppSaaS.core.imagen.carpetasImagenesGuardadas
import com.gartadex.TiendaAppSaaS.core.imagen.elegirCarpetaDelEquipo
import com.gartadex.TiendaAppSaaS.core.imagen.guardarCarpetasImagenes
import com.gartadex.TiendaAppSaaS.core.imagen.leerArchivoImagen
import com.gartadex.TiendaAppSaaS.core.imagen.leerCarpetaImagenes
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain.CarpetaBusqueda
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain.ImagenCarpeta
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain.TextoBusquedaImagen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BuscadorImagenesViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(BuscadorImagenesUiState())
    val uiState: StateFlow<BuscadorImagenesUiState> = _uiState.asStateFlow()

    /**
     * All images from the readable folders, sorted by nombre; leerTodas replaces it as a whole and
     * recalcular only reads it.
     */
    private var indice: List<ImagenCarpeta> = emptyList()

    /**
     * Makes overlapping leerTodas calls run one after another, so two reads never interleave their
     * rebuild of indice and the state; the last one to finish decides the result.
     */
    private val lectura = Mutex()
    /**
     * Tracks only the read started by actualizar; agregarCarpeta and confirmarQuitarCarpeta launch
     * their own coroutines that this job does not cover.
     */
    private var lecturaJob: Job? = null
    private val miniaturas = LinkedHashMap<String, ImageBitmap>()
    /**
     * Paths in the order they were first cached, oldest first; a cache hit does not move a path,
     * so eviction follows insertion order, not recent use.
     */
    private val ordenMiniaturas = ArrayDeque<String>()

    fun abrir(nombreProducto: String) {
        val nombre = nombreProducto.trim()
        // Clears the selection, pending removal, error and read-for-use flag, and uses the product
        // name as the query; carpetaFiltro is left as it was.
        _uiState.update { current ->
            current.copy(
                tituloProducto = nombre,
                consulta = nombre,
                seleccionada = null,
                mostrarCarpetas = false,
                carpetaPorQuitar = null,
                leyendoParaUsar = false,
                mensajeError = null,
            )
        }
        // Runs a search on the current indice straight away, so results show before the folders
        // have been read again.
        recalcular()
        actualizar()
    }

    fun onConsultaChange(texto: String) {
        _uiState.update { it.copy(consulta = texto) }
        recalcular()
    }

    fun filtrarCarpeta(ruta: String?) {
        _uiState.update { it.copy(carpetaFiltro = ruta) }
        recalcular()
    }

    fun seleccionar(imagen: ImagenCarpeta) {
        _uiState.update { it.copy(seleccionada = imagen, mensajeError = null) }
    }

    fun mostrarCarpetas(mostrar: Boolean) {
        _uiState.update { it.copy(mostrarCarpetas = mostrar) }
    }

    fun actualizar() {
        // A call made while a read is still running is dropped, not queued.
        if (lecturaJob?.isActive == true) return

        lecturaJob = viewModelScope.launch {
            _uiState.update { it.copy(leyendoCarpetas = true) }
            leerTodas(carpetasImagenesGuardadas())
            _uiState.update { it.copy(cargando = false, leyendoCarpetas = false) }
        }
    }

    fun agregarCarpeta(reemplaza: String? = null) {
        viewModelScope.launch {
            // Returns with no change when the folder picker gives back null.
            val ruta = elegirCarpetaDelEquipo() ?: return@launch
            val actuales = carpetasImagenesGuardadas()
            val nuevas = if (reemplaza != null) {
                // Replacing can merge entries: with [a, b, c], replacing b with a gives [a, a, c]
                // and then [a, c] after distinct.
                actuales.map { if (it == reemplaza) ruta else it }.distinct()
            } else {
                (actuales + ruta).distinct()
            }

            guardarCarpetasImagenes(nuevas)
            _uiState.update { it.copy(leyendoCarpetas = true) }
            leerTodas(nuevas)
            _uiState.update { it.copy(cargando = false, leyendoCarpetas = false) }
        }
    }

    fun pedirQuitarCarpeta(carpeta: CarpetaBusqueda?) {
        _uiState.update { it.copy(carpetaPorQuitar = carpeta) }
    }

    fun confirmarQuitarCarpeta() {
        // Works only after pedirQuitarCarpeta has set a folder; otherwise nothing happens.
        val carpeta = _uiState.value.carpetaPorQuitar ?: return
        _uiState.update {
            it.copy(
                carpetaPorQuitar = null,
                carpetaFiltro = if (it.carpetaFiltro == carpeta.ruta) null else it.carpetaFiltro,
            )
        }

        viewModelScope.launch {
            val nuevas = carpetasImagenesGuardadas().filterNot { it == carpeta.ruta }
            guardarCarpetasImagenes(nuevas)
            leerTodas(nuevas)
        }
    }

    suspend fun miniatura(ruta: String): ImageBitmap? {
        // A cache hit returns at once and leaves the eviction order unchanged.
        miniaturas[ruta]?.let { return it }

        // Decoding runs off the main thread; an unreadable or undecodable file gives null and
        // caches nothing, so the next call tries again.
        val imagen = withContext(Dispatchers.Default) {
            val bytes = leerArchivoImagen(ruta) ?: return@withContext null
            val bitmap = ProcesadorImagen.leer(bytes) ?: return@withContext null
            ProcesadorImagen.vistaPrevia(bitmap, 0, LADO_MINIATURA).toComposeImageBitmap()
        } ?: return null

        // Caché limitada: al superar el máximo se descartan las miniaturas más antiguas.
        if (miniaturas.put(ruta, imagen) == null) {
            // Only a path that was not cached before is queued. With MAX_MINIATURAS at 400, the
            // 401st new path evicts the one inserted first.
            ordenMiniaturas.addLast(ruta)
            while (ordenMiniaturas.size > MAX_MINIATURAS) {
                miniaturas.remove(ordenMiniaturas.removeFirst())
            }
        }
        return imagen
    }

    /**
     * Nothing here is cached; ancho and alto come from the full decoded bitmap, not from the
     * preview scaled with LADO_VISTA.
     */
    suspend fun vistaGrande(ruta: String): VistaImagenCarpeta? = withContext(Dispatchers.Default) {
        val bytes = leerArchivoImagen(ruta) ?: return@withContext null
        val bitmap = ProcesadorImagen.leer(bytes) ?: return@withContext null
        VistaImagenCarpeta(
            imagen = ProcesadorImagen.vistaPrevia(bitmap, 0, LADO_VISTA).toComposeImageBitmap(),
            ancho = bitmap.width,
            alto = bitmap.height,
        )
    }

    fun usarSeleccionada(onElegida: (ByteArray) -> Unit) {
        val seleccionada = _uiState.value.seleccionada ?: return
        // Stops a second read of the same selection while one is still running.
        if (_uiState.value.leyendoParaUsar) return
        _uiState.update { it.copy(leyendoParaUsar = true, mensajeError = null) }

        viewModelScope.launch {
            val bytes = leerArchivoImagen(seleccionada.ruta)
            _uiState.update {
                it.copy(
                    leyendoParaUsar = false,
                    mensajeError = if (bytes == null) {
                        "No se pudo leer la imagen. Revisa que el archivo siga en la carpeta."
                    } else {
                        null
                    },
                )
            }
            // The callback runs only after the state is updated, and only when the bytes were
            // read; on failure the user sees the error message instead.
            if (bytes != null) onElegida(bytes)
        }
    }

    /**
     * Summaries follow the order of rutas, and a missing folder still gets a row, marked
     * unavailable with zero photos.
     */
    private suspend fun leerTodas(rutas: List<String>) = lectura.withLock {
        val resumenes = mutableListOf<CarpetaBusqueda>()
        val nuevasImagenes = mutableListOf<ImagenCarpeta>()

        rutas.forEach { ruta ->
            val carpeta = leerCarpetaImagenes(ruta)
            if (carpeta == null) {
                // Takes the last segment after either separator, so "C:\fotos\ropa" gives "ropa";
                // if that is blank, for example with a trailing separator, the whole path is used.
                val nombre = ruta.substringAfterLast('/').substringAfterLast('\\').ifBlank { ruta }
                resumenes += CarpetaBusqueda(
                    ruta = ruta,
                    nombre = nombre,
                    disponible = false,
                    totalFotos = 0,
                    subcarpetas = 0,
                )
            } else {
                resumenes += CarpetaBusqueda(
                    ruta = ruta,
                    nombre = carpeta.nombre,
                    disponible = true,
                    totalFotos = carpeta.archivos.size,
                    subcarpetas = carpeta.subcarpetas,
                )
                // Each file name is split into codigo and nombre, and clave holds the normalized
                // nombre that the search compares against.
                withContext(Dispatchers.Default) {
                    carpeta.archivos.forEach { archivo ->
                        val (codigo, nombre) = TextoBusquedaImagen.leerNombreArchivo(archivo.nombreArchivo)
                        nuevasImagenes += ImagenCarpeta(
                            ruta = archivo.ruta,
                            carpetaRuta = ruta,
                            nombreArchivo = archivo.nombreArchivo,
                            codigo = codigo,
                            nombre = nombre,
                            clave = TextoBusquedaImagen.normalizar(nombre),
                            bytes = archivo.bytes,
                        )
                    }
                }
            }
        }

        indice = nuevasImagenes.sortedBy(ImagenCarpeta::nombre)
        // The folder filter is kept only if that folder is still listed and available, and the
        // selection only if its path is still in the new index.
        _uiState.update { state ->
            val filtro = state.carpetaFiltro?.takeIf { filtroRuta ->
                resumenes.any { it.ruta == filtroRuta && it.disponible }
            }
            state.copy(
                carpetas = resumenes,
                carpetaFiltro = filtro,
                seleccionada = state.seleccionada?.takeIf { sel -> indice.any { it.ruta == sel.ruta } },
            )
        }
        // Runs after the state update so the search sees the new indice and the checked filter.
        recalcular()
    }

    /**
     * Works from a snapshot of the state; totalDisponibles counts the folder-filtered images
     * before the query narrows them.
     */
    private fun recalcular() {
        val state = _uiState.value
        val base = state.carpetaFiltro?.let { filtro ->
            indice.filter { it.carpetaRuta == filtro }
        } ?: indice
        val resultado = TextoBusquedaImagen.buscar(base, state.consulta)
        _uiState.update {
            it.copy(
                imagenes = resultado.imagenes,
                totalDisponibles = base.size,
                resultadoParcial = resultado.parcial,
                palabras = TextoBusquedaImagen.palabras(it.consulta),
            )
        }
    }

    private companion object {
        /**
         * Side sizes passed to vistaPrevia for thumbnails and for the large view.
         */
        const val LADO_MINIATURA = 320
        const val LADO_VISTA = 900
        const val MAX_MINIATURAS = 400
    }
}
