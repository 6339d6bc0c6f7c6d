package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime

class InventarioViewModel(
    private val repository: InventarioRepository,
    private val productoSync: ProductoSyncRepository? = null,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(InventarioUiState())

    // Archivos exportados listos para que la UI los guarde.
    private val exportaciones = Channel<ArchivoInventario>(capacity = Channel.BUFFERED)

    fun updateBusqueda(texto: String) { _uiState.update { it.copy(busqueda = texto) } }

    // Versionado de la lista de stock: las respuestas de cargas anteriores se descartan (listaGeneracion).
    private var listaGeneracion: Int = 0

    /** Carga la página indicada de la lista de stock; las páginas negativas se ignoran. */
    fun cargarPagina(page: Int) {
        if (page < 0) return
        cargar(page)
    }

    /**
     * Recarga la lista de stock y, en la vista de vencimientos, también esa lista.
     * Sin bodega elegida, vuelve a traer las bodegas.
     */
    fun refresh() {
        if (!puedeVer) return
        val s = _uiState.value
        if (s.bodegaId == null) {
            if (!s.bodegasLoading) cargarBodegas()
            return
        }
        // A list load already in flight is not restarted.
        if (!s.isLoading) cargar(s.page.number)
        if (s.vista == VistaInventario.VENCIMIENTOS && !s.vencimientosLoading) {
            cargarVencimientos(s.vencimientos.number)
        }
    }

    private fun cargar(page: Int) {
        val s = _uiState.value
        val bodegaId = s.bodegaId ?: return
        // Each load takes a new generation. Callbacks act only when it is still the latest, so a
        // slower earlier response can neither overwrite the list nor clear isLoading for a newer
        // load.
        val generacion = ++listaGeneracion
        // The key is the warehouse and page size, not the page number. A failed page change in the
        // same warehouse therefore keeps the current rows visible.
        val consulta = bodegaId to s.pageSize
        _uiState.update {
            it.copy(
                isLoading = true,
                listaError = null,
            )
        }
        ejecutarOperacion(
            saltarRevision = false,
            contexto = "stockPorBodega",
            onExito = { respuesta ->
                if (generacion == listaGeneracion) {
                    _uiState.update { it.copy(page = respuesta, listaConsulta = consulta) }
                    cargarThumbs(respuesta.content)
                }
            },
            onError = { e ->
                if (generacion == listaGeneracion) manejarErrorLista(e, consulta)
            },
            onFinalizar = {
                if (generacion == listaGeneracion) _uiState.update { it.copy(isLoading = false) }
            },
        ) {
            repository.stockPorBodega(bodegaId, page, s.pageSize)
        }
    }

    private fun manejarErrorLista(
        e: BackendException,
        consulta: Pair<Long, Int>,
    ) {
        // A plan-limit error shows the dialog and still falls through to set listaError. A 403
        // only flags sinPermiso and leaves no list error.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        val msg = e.mensaje.ifBlank { "Error al cargar stock" }
        _uiState.update {
            // Relist fallido: el contenido stale queda visible mientras dura el error.
            if (it.listaConsulta == consulta) {
                it.copy(listaError = msg)
            } else {
                // The error belongs to another warehouse or page size, so the old rows are cleared
                // rather than shown under the wrong query.
                it.copy(page = PageResponse(), listaConsulta = null, listaCargada = false, listaError = msg)
            }
        }
    }

    /** Miniaturas de los ítems que aún no las tienen. */
    private fun cargarThumbs(items: List<StockBodegaResumenResponse>) {
        val sync = productoSync ?: return
        // Products repeated in the page are requested once, and ids already in thumbs are skipped.
        // With no productoSync, no thumbnails load.
        val ids = items.map { it.productoId }.distinct()
            .filterNot { _uiState.value.thumbs.containsKey(it) }
        if (ids.isEmpty()) return
        viewModelScope.launch {
            val nuevas = sync.thumbnails(ids)
            // New thumbnails are merged into the map, replacing entries with the same id.
            _uiState.update { it.copy(thumbs = it.thumbs + nuevas) }
        }
    }

    private fun dosDigitos(n: Int) = n.toString().padStart(2, '0')

    /**
     * Exporta el stock de la bodega en PDF o XLSX y entrega el archivo por `exportaciones`.
     * Si la descarga falla, se muestra el error como aviso.
     */
    fun exportar(formato: ExportFormato) {
        val s = _uiState.value
        val bodegaId = s.bodegaId ?: return
        if (s.isExportando || !puedeExportar) return
        // Once the file is sent, isExportando stays true until archivoGuardado reports the save.
        // This blocks a second export meanwhile.
        var entregado = false
        // Clearing archivo drops any notice left from a previous export.
        _uiState.update { it.copy(isExportando = true, archivo = null) }
        ejecutarOperacion(
            saltarRevision = false,
            contexto = "exportarStockBodega",
            onExito = { bytes ->
                val t = ahora()
                val sello =
                    "${t.year}${dosDigitos(t.month.ordinal + 1)}${dosDigitos(t.day)}_" +
                        "${dosDigitos(t.hour)}${dosDigitos(t.minute)}${dosDigitos(t.second)}"
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(
                    ArchivoInventario(bytes, "export_stock_$sello.$ext", formato)
                )
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update {
                    it.copy(
                        archivo = AvisoArchivo.Error("Error al exportar: ${e.mensaje}")
                    )
                }
            },
            onFinalizar = {
                // Con el archivo entregado, la exportación termina al guardarlo (archivoGuardado).
                if (!entregado) _uiState.update { it.copy(isExportando = false) }
            },
        ) {
            repository.exportarStockBodega(bodegaId, formato.name)
        }
    }

    /** Resultado de guardar el archivo exportado; sin nombre ni error no queda aviso. */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        val aviso = when {
            // An error takes precedence when a name is also given.
            error != null -> AvisoArchivo.Error(error)
            nombre != null -> AvisoArchivo.Listo(nombre)
            else -> null
        }
        _uiState.update { it.copy(isExportando = false, archivo = aviso) }
    }

    fun cerrarAvisoExportacion() {
        _uiState.update { it.copy(archivo = null) }
    }

    /** Ítem tocado: abre la ficha del producto. */
    fun seleccionar(item: StockBodegaResumenResponse) {
        abrirFicha(item.productoId, item.nombreProducto)
    }
}
