package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosOrden
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ConteosViewModel(
    private val repository: ConteoRepository,
    private val productoSync: ProductoSyncRepository?,
    private val preferencias: PreferenciasListado?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    // Se incrementa en cada carga; las respuestas de cargas anteriores se descartan.
    private var productosRegGeneracion = 0

    private var productosRegJob: Job? = null

    /** Buscador de la lista de productos registrados; debounce antes de recargar la página 0. */
    fun setProductosRegistradosQuery(q: String) {
        val anterior = _uiState.value.productosRegistrados.filtro.q

        _uiState.update {
            it.copy(productosRegistrados = it.productosRegistrados.copy(
                query = q,
                escaneoNoEncontrado = false,
                mensajeEscaneo = null,
            ))
        }
        // Compares the derived filtro.q, not the raw text, so an edit that leaves it unchanged
        // neither cancels a pending search nor reloads.
        if (_uiState.value.productosRegistrados.filtro.q == anterior) return
        // Each keystroke cancels the previous wait, so only the text left after 250 ms without
        // changes triggers a reload of page 0.
        productosRegJob?.cancel()
        productosRegJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            recargarProductosRegistrados(0)
        }
    }

    /** Cambia el tamaño de página de la lista de productos registrados y lo persiste. */
    fun cambiarTamanoProductosRegistrados(nuevo: Int) {
        if (nuevo == _uiState.value.productosRegistrados.tamanoPagina) return

        _uiState.update { it.copy(productosRegistrados = it.productosRegistrados.copy(tamanoPagina = nuevo)) }
        // Saving runs on its own, and the reload below does not wait for it. Without preferencias
        // the size is not persisted.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.CONTEO_ITEMS, nuevo) }
        recargarProductosRegistrados(0)
    }

    /** Salta a una página concreta de la lista de productos registrados. */
    fun irAPaginaProductosRegistrados(pagina: Int) {
        val s = _uiState.value.productosRegistrados
        // Ignores negative pages, the page already shown, and any request while a load is running.
        if (pagina < 0 || pagina == s.paginaActual || s.cargando) return
        recargarProductosRegistrados(pagina)
    }

    /** Busca el código escaneado y lleva la lista de productos registrados hasta él. */
    fun escanearProductoRegistrado(codigo: String) {
        // Without productoSync, scanning does nothing.
        val sync = productoSync ?: return
        val limpio = codigo.trim()
        if (limpio.isBlank()) return
        // Cancels a pending debounce so its delayed reload cannot replace the scanned result.
        productosRegJob?.cancel()
        // Captured before the lookup. If another load starts meanwhile, the generation moves on
        // and this result is dropped.
        val generacion = productosRegGeneracion
        productosRegJob = viewModelScope.launch {
            val pagina = sync.buscarPaginaRegistrado(limpio, _uiState.value.productosRegistrados.tamanoPagina)
            if (generacion == productosRegGeneracion) {
                _uiState.update {
                    it.copy(productosRegistrados = it.productosRegistrados.copy(query = limpio))
                }
                // If the code is not found, the list goes to page 0.
                cargarProductosRegistrados(pagina ?: 0)
            }
        }
    }

    /** Abre el panel de filtros de la lista de productos registrados. */
    fun abrirFiltrosProductosRegistrados() {
        _uiState.update { it.copy(productosRegistrados = it.productosRegistrados.copy(mostrarFiltros = true)) }
    }

    /** Cierra el panel de filtros sin aplicar cambios. */
    fun cerrarFiltrosProductosRegistrados() {
        _uiState.update { it.copy(productosRegistrados = it.productosRegistrados.copy(mostrarFiltros = false)) }
    }

    /**
     * Aplica el borrador de filtros. Un orden que requiere el costo total se cambia por el
     * predeterminado si no se puede ver ese costo. Solo recarga si algo cambió.
     */
    fun aplicarFiltrosProductosRegistrados(draft: ProductosRegistradosFiltroDraft) {
        val actual = _uiState.value.productosRegistrados
        // The draft order is kept when it does not need the total cost or the user can see that
        // cost.
        val orden = if (!draft.ordenRegistros.requiereCostoTotal || actual.puedeVerCostoTotal) {
            draft.ordenRegistros
        } else {
            ConteoRegistrosOrden.PREDETERMINADO
        }
        val cambioVista = actual.vista != draft.vista
        // Uses the adjusted orden, so a hidden cost order swapped for the default does not count
        // as a change by itself.
        val sinCambios = !cambioVista &&
            actual.orden == draft.ordenAgrupado &&
            actual.ordenRegistros == orden &&
            actual.bodegaId == draft.bodegaId &&
            actual.usuarioEmpresaId == draft.usuarioEmpresaId
        _uiState.update {
            it.copy(productosRegistrados = it.productosRegistrados.copy(
                mostrarFiltros = false,
                // Al cambiar de vista, la nueva lista todavía no está cargada.
                cargado = if (cambioVista) false else it.productosRegistrados.cargado,
                error = null,
                orden = draft.ordenAgrupado,
                ordenRegistros = orden,
                vista = draft.vista,
                usuarioEmpresaId = draft.usuarioEmpresaId,
                bodegaId = draft.bodegaId,
            ))
        }
        if (!sinCambios) recargarProductosRegistrados(0)
    }

    /** Borra los filtros de persona y bodega y recarga desde la primera página. */
    fun limpiarFiltrosProductosRegistrados() {
        // With no person or warehouse filter set, there is nothing to clear and no reload.
        if (!_uiState.value.productosRegistrados.filtro.hayFiltros) return
        _uiState.update {
            it.copy(productosRegistrados = it.productosRegistrados.copy(usuarioEmpresaId = null, bodegaId = null))
        }
        recargarProductosRegistrados(0)
    }

    /** Quita un filtro puntual de la lista de productos registrados. */
    fun quitarFiltroProductosRegistrados(campo: ProductosRegistradosCampo) {
        _uiState.update {
            it.copy(productosRegistrados = it.productosRegistrados.copy(
                usuarioEmpresaId = if (campo == ProductosRegistradosCampo.PERSONA) null else it.productosRegistrados.usuarioEmpresaId,
                bodegaId = if (campo == ProductosRegistradosCampo.BODEGA) null else it.productosRegistrados.bodegaId,
            ))
        }
        recargarProductosRegistrados(0)
    }

    /** Carga la página indicada de la vista activa (registros del conteo o productos). */
    private fun recargarProductosRegistrados(pagina: Int) {
        if (_uiState.value.productosRegistrados.esVistaRegistros) {
            cargarRegistrosConteo(pagina)
        } else {
            cargarProductosRegistrados(pagina)
        }
    }

    /** Lista la página pedida de los registros del conteo con el filtro vigente. */
    private fun cargarRegistrosConteo(pagina: Int) {
        val st = _uiState.value.productosRegistrados
        // Without a count id, nothing loads and the generation stays the same.
        val conteoId = st.conteoId ?: return
        // Bumped before the request, so responses from earlier loads fail the ticket check and are
        // discarded.
        productosRegGeneracion++
        val ticket = productosRegGeneracion
        // The filter and page size are taken now. Changes made later do not affect this request.
        val filtro = st.filtroRegistros
        _uiState.update {
            it.copy(productosRegistrados = it.productosRegistrados.copy(
                cargando = true,
                error = null,
            ))
        }
        ejecutarOperacion(
            mostrarCargando = false,
            accionId = "registrosConteo",
            onExito = { respuesta ->
                if (ticket == productosRegGeneracion) {
                    _uiState.update {
                        it.copy(productosRegistrados = it.productosRegistrados.copy(
                            registros = respuesta.content,
                            paginaActual = respuesta.number,
                            totalPaginas = respuesta.totalPages,
                            cargado = true,
                        ))
                    }
                }
            },
            onError = { mensaje ->
                if (ticket == productosRegGeneracion) {
                    _uiState.update {
                        it.copy(productosRegistrados = it.productosRegistrados.copy(error = mensaje))
                    }
                }
            },
            onFinally = {
                if (ticket == productosRegGeneracion) {
                    // Only the newest load clears cargando. Otherwise an older one finishing would
                    // hide the indicator while a newer load is still running.
                    _uiState.update {
                        it.copy(productosRegistrados = it.productosRegistrados.copy(cargando = false))
                    }
                }
            },
            bloque = { repository.listarRegistros(conteoId, filtro, pagina, st.tamanoPagina) },
        )
    }

    companion object {
        const val SEARCH_DEBOUNCE_MS = 250L
    }
}
