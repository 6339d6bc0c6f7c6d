/*
 * Drives a paged list of products tied to one catalog row and publishes it through uiState. abrir
 * resets the state and loads page 0, cargarMas and reintentar ask for the next page, and cerrar
 * clears everything. Each load goes through cargar, which launches a coroutine in the given scope
 * and writes its result into the shared state. A generation counter, bumped by abrir and cerrar,
 * discards responses from an earlier opening.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.feature.producto.domain.CatalogoProducto
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Control del listado paginado de productos asociados a una fila de catálogo.
 */
internal class ProductosAsociadosEstado(
    private val repository: ProductoRepository?,
    private val scope: CoroutineScope,
    private val catalogo: CatalogoProducto,
) {
    private val _uiState = MutableStateFlow(ProductosAsociadosUiState())
    val uiState: StateFlow<ProductosAsociadosUiState> = _uiState.asStateFlow()

    // Se incrementa al abrir o cerrar para descartar respuestas de cargas anteriores.
    private var generacion: Int = 0
    private var job: Job? = null

    fun abrir(catalogoId: Long, nombre: String) {
        // Cancels any pending load and bumps the generation before replacing the state, so nothing
        // from the previous catalog can land in the new one.
        job?.cancel()
        generacion++
        _uiState.value = ProductosAsociadosUiState(
            catalogoId = catalogoId,
            nombre = nombre,
            cargando = true,
        )
        cargar(0)
    }

    fun cargarMas() {
        val s = _uiState.value
        // Allows one load at a time, and none after the last page or while an error is shown;
        // reintentar is the way past an error.
        if (s.catalogoId == null || s.cargando || s.cargandoMas || s.ultimaPagina || s.error != null) return
        _uiState.update { it.copy(cargandoMas = true) }
        cargar(s.pagina + 1)
    }

    fun reintentar() {
        val s = _uiState.value
        val id = s.catalogoId ?: return
        // With nothing loaded, the retry restarts from page 0; otherwise it asks again for the
        // page after the last one that succeeded.
        if (s.items.isEmpty()) abrir(id, s.nombre)
        else {
            _uiState.update { it.copy(cargandoMas = true, error = null) }
            cargar(s.pagina + 1)
        }
    }

    fun cerrar() {
        job?.cancel()
        generacion++
        _uiState.value = ProductosAsociadosUiState()
    }

    private fun cargar(pagina: Int) {
        // Without a repository, the loading flags are cleared, no request is made and the list
        // stays empty.
        val repo = repository ?: run {
            _uiState.update { it.copy(cargando = false, cargandoMas = false) }
            return
        }
        val catalogoId = _uiState.value.catalogoId ?: return
        // Captured before launch; a mismatch after the call means abrir or cerrar ran meanwhile,
        // so the response is dropped.
        val gen = generacion
        job = scope.launch {
            try {
                val page = repo.listarPorCatalogo(catalogo, catalogoId, pagina, 30)
                if (gen != generacion) return@launch
                // Pages hold 30 items: page 0 replaces the list, and page 1 appends to give 60. An
                // empty page also marks the end.
                _uiState.update {
                    it.copy(
                        items = if (pagina == 0) page.content else it.items + page.content,
                        total = page.totalElements,
                        pagina = pagina,
                        ultimaPagina = page.last || page.content.isEmpty(),
                        cargando = false,
                        cargandoMas = false,
                        error = null,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnauthorizedException) {
                if (gen == generacion) _uiState.update { it.copy(cargando = false, cargandoMas = false) }
            } catch (e: BackendException) {
                if (gen != generacion) return@launch
                // A 403 gets a fixed message; other errors show the backend text, or a default
                // when it is blank.
                val msg = if (e.statusCode == 403) {
                    "No tienes permiso para ver productos."
                } else {
                    e.mensaje.ifBlank { "No se pudieron cargar los productos." }
                }
                _uiState.update { it.copy(cargando = false, cargandoMas = false, error = msg) }
            }
        }
    }
}
