package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDateTime

class ProductoViewModel(
    private val repository: ProductoRepository,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    private val exportaciones = Channel<ArchivoProductos>(Channel.BUFFERED)

    private var listaGeneracion = 0

    fun quitarFiltro(campo: ProductoFiltroCampo) {
        if (campo == ProductoFiltroCampo.BUSQUEDA) {
            limpiarBusqueda()
            return
        }
        _uiState.update { estado ->
            estado.copy(
                filtros = when (campo) {
                    ProductoFiltroCampo.ESTADO -> estado.filtros.copy(estado = null)
                    // Quitar el departamento también quita la categoría.
                    ProductoFiltroCampo.DEPARTAMENTO -> estado.filtros.copy(departamentoId = null, categoriaId = null)
                    ProductoFiltroCampo.CATEGORIA -> estado.filtros.copy(categoriaId = null)
                    ProductoFiltroCampo.STOCK -> estado.filtros.copy(stock = ProductoStockFiltro.TODOS)
                    ProductoFiltroCampo.NUEVOS -> estado.filtros.copy(recientes = false)
                    // Never reached after the early return; kept so the when stays exhaustive.
                    ProductoFiltroCampo.BUSQUEDA -> estado.filtros
                },
            )
        }
        recargarDesdeInicio()
    }

    /** Reinicia el estado de la lista y carga la primera página. */
    private fun recargarDesdeInicio() {
        // The empty-first-page flag is cleared before reloading.
        _uiState.update { it.copy(page0Vacia = false) }
        cargar(page = 0)
    }

    fun cargarPagina(page: Int) {
        // Barcode results are not a paged list, so paging is ignored while they are shown.
        if (page < 0 || _uiState.value.esBusquedaBarcode) return
        cargar(page)
    }

    /** Recarga la página actual o repite la búsqueda por código de barras. */
    fun refresh() {
        val s = _uiState.value
        if (!puedeVer || s.isLoading) return
        if (s.esBusquedaBarcode) buscarPorBarcode(s.busquedaAplicada) else cargar(s.page.number)
    }

    private fun cargar(page: Int) {
        // Each load takes a new generation; callbacks from an older load see a mismatch and change
        // nothing, so only the latest request sets results, errors or isLoading.
        val generacion = ++listaGeneracion
        val s = _uiState.value
        val filtro = s.consulta()
        // Key combining filter and page size, used on failure to tell whether the page on screen
        // came from this same query.
        val consulta = "$filtro|${s.pageSize}"
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            false,
            operacion = "listarProductos",
            accion = { repository.listarPaginado(filtro, page, s.pageSize) },
            alTerminar = { if (generacion == listaGeneracion) _uiState.update { it.copy(isLoading = false) } },
            onExito = { pagina -> if (generacion == listaGeneracion) {
                _uiState.update {
                    it.copy(
                        listaConsulta = consulta,
                        page = pagina,
                        page0Vacia = pagina.content.isEmpty() && pagina.number == 0,
                        esBusquedaBarcode = false,
                        error = null,
                        accesoDenegado = false,
                    )
                }
            } },
            onError = { e -> if (generacion == listaGeneracion) manejarErrorLista(e, consulta) },
        )
    }

    private fun manejarErrorLista(e: BackendException, consulta: String) {
        when {
            e.codigo == "PLAN_LIMIT_EXCEEDED" -> mostrarDialogError(e)
            e.statusCode == 403 -> _uiState.update {
                it.copy(accesoDenegado = true)
            }
            else -> {
                val mensaje = e.mensaje.ifBlank { "No se pudo cargar la información." }
                _uiState.update {
                    // Same query: keep the rows shown and just add the message. Otherwise drop the
                    // page so rows from other filters are not shown beside this error.
                    if (it.listaConsulta == consulta) {
                        it.copy(error = mensaje)
                    } else {
                        it.copy(page = PageResponse(), listaConsulta = null,
                            esBusquedaBarcode = false, error = mensaje)
                    }
                }
            }
        }
    }

    fun exportar(formato: ExportFormato) {
        val s = _uiState.value
        if (s.isExportando || !puedeExportar) return
        _uiState.update { it.copy(isExportando = true, avisoExportacion = null) }
        // On success isExportando stays true after the file is handed off; it is cleared by
        // archivoGuardado once the receiver saves it.
        var entregado = false
        ejecutarOperacion(
            false,
            operacion = "exportarProductos",
            accion = { repository.exportar(formato.name, s.consulta()) },
            alTerminar = { if (!entregado) _uiState.update { it.copy(isExportando = false) } },
            onExito = { bytes ->
                fun Int.dosDigitos(): String = toString().padStart(2, '0')
                val t = ahora()
                val sello = "${t.year}${(t.month.ordinal + 1).dosDigitos()}${t.day.dosDigitos()}" +
                    "_${t.hour.dosDigitos()}${t.minute.dosDigitos()}${t.second.dosDigitos()}"
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(ArchivoProductos(bytes, "export_productos_$sello.$ext", formato))
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update { it.copy(avisoExportacion = AvisoArchivo.Error("Error al exportar: ${e.mensaje}")) }
            },
        )
    }

    fun archivoGuardado(nombre: String?, error: String? = null) {
        _uiState.update {
            // An error wins over a name; both null clears the notice.
            it.copy(isExportando = false, avisoExportacion = when {
                error != null -> AvisoArchivo.Error(error)
                nombre != null -> AvisoArchivo.Listo(nombre)
                else -> null
            })
        }
    }
}
