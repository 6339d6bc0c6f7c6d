package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import kotlinx.coroutines.flow.MutableStateFlow

// Loads lots, kardex and presentations for the current inventory item, with retry actions that reload them.
class InventarioViewModel(
    private val repository: InventarioRepository,
    private val productoRepository: ProductoRepository? = null
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(InventarioUiState())

    // Request generations: a response only applies if no newer request was started meanwhile.
    private var lotesGeneracion = 0
    private var kardexGeneracion = 0

    private fun cargarLotes(productoId: Long, page: Int) {
        // Incremented before capture, so any response from an earlier call no longer matches and
        // is dropped.
        lotesGeneracion++
        val generacion = lotesGeneracion
        val fichaActual = _uiState.value.ficha
        // The lot filter is reused only when the current ficha is for this same product; otherwise
        // the default CON_STOCK applies.
        val filtro = fichaActual
            ?.takeIf { it.productoId == productoId }
            ?.filtroLotes
            ?: FiltroLotes.CON_STOCK
        actualizarFichaDe(productoId) { it.copy(isLoadingLotes = true, errorLotes = null) }

        ejecutarOperacion(
            mostrarLoading = false,
            clave = "lotesInventario",
            onSuccess = { pageData ->
                if (generacion == lotesGeneracion) {
                    actualizarFichaDe(productoId) { it.copy(lotes = pageData) }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // The plan-limit dialog is shown even for a superseded request; only the
                    // inline error is tied to the generation.
                    mostrarDialogError(e)
                }
                if (generacion == lotesGeneracion) {
                    actualizarFichaDe(productoId) {
                        it.copy(
                            errorLotes = e.mensaje.ifBlank { "Error al cargar lotes" }
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == lotesGeneracion) {
                    // Only the newest request clears the flag, so an older response that finishes
                    // late cannot hide the spinner of a request still running.
                    actualizarFichaDe(productoId) { it.copy(isLoadingLotes = false) }
                }
            }
        ) {
            repository.lotes(
                productoId = productoId,
                loteId = null,
                soloDisponibles = filtro.soloDisponibles,
                page = page,
                size = 20
            )
        }
    }

    fun cargarPaginaKardex(page: Int) {
        val ficha = _uiState.value.ficha ?: return
        // Negative page numbers are ignored, leaving the current kardex in place.
        if (page >= 0) {
            cargarKardex(ficha.productoId, page)
        }
    }

    /**
     * Reloads the kardex page currently held, and returns null without loading when no ficha is
     * open.
     */
    fun reintentarKardex(): Unit? =
        _uiState.value.ficha?.let { ficha ->
            cargarKardex(ficha.productoId, ficha.kardex.number)
        }

    private fun cargarKardex(productoId: Long, page: Int) {
        kardexGeneracion++
        val generacion = kardexGeneracion
        actualizarFichaDe(productoId) { it.copy(isLoadingKardex = true, errorKardex = null) }

        ejecutarOperacion(
            mostrarLoading = false,
            clave = "kardexInventario",
            onSuccess = { pageData ->
                if (generacion == kardexGeneracion) {
                    actualizarFichaDe(productoId) { it.copy(kardex = pageData) }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                if (generacion == kardexGeneracion) {
                    actualizarFichaDe(productoId) {
                        it.copy(
                            errorKardex = e.mensaje.ifBlank { "Error al cargar kardex" }
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == kardexGeneracion) {
                    actualizarFichaDe(productoId) { it.copy(isLoadingKardex = false) }
                }
            }
        ) {
            repository.kardex(
                productoId = productoId,
                loteId = null,
                page = page,
                size = 20
            )
        }
    }

    private fun cargarPresentaciones(productoId: Long) {
        val detailRepository = productoRepository ?: return
        // Without a product repository presentations never load, and a failure leaves the previous
        // presentations and unit name unchanged, with no error shown.
        ejecutarOperacion(
            mostrarLoading = false,
            clave = "presentacionesInventario",
            onSuccess = { completo ->
                actualizarFichaDe(productoId) {
                    // A blank unit name is stored as null rather than an empty string.
                    it.copy(
                        presentaciones = completo.presentaciones,
                        unidadMedidaNombre = completo.producto.unidadMedidaNombre.ifBlank { null }
                    )
                }
            },
            onError = { }
        ) {
            detailRepository.getProductoCompleto(productoId)
        }
    }

    fun reintentarHistorial(): Unit? =
        _uiState.value.ficha?.let { ficha ->
            cargarHistorial(ficha.productoId)
        }
}
