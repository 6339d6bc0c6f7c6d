package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Estado y casos de uso de la pantalla Conteos.
 */
@StabilityInferred(parameters = 0)
class ConteosViewModel(
    context: Context,
    private val repository: ConteoRepository,
) : BaseViewModel(context) {
    private val _uiState = MutableStateFlow(ConteosUiState())

    private var detalleGeneracion = 0

    private var busquedaGeneracion = 0

    private var productosRegGeneracion = 0

    private var productoGeneracion = 0

    private var capturaSesion = 0

    private var capturasGeneracion = 0

    private var selectorJob: Job? = null

    private var selectorGeneracion = 0

    private var capturaDatosGeneracion = 0

    private var capturaIntento: Pair<String, CapturaIntento>? = null

    /**
     * Incrementa la generación de productos registrados e invalida cargas previas.
     *
     * @param pagina página solicitada.
     */
    private fun cargarProductosRegistrados(pagina: Int) {
        val st = _uiState.value.productosRegistrados
        // Without a conteoId nothing is requested and isLoading stays as it was.
        val conteoId = st.conteoId ?: return
        // Pre-incrementing invalidates every earlier load: their callbacks compare against this
        // newer value and drop their responses, so only the latest request can write state.
        val generacion = ++productosRegGeneracion
        val filtro = st.filtro
        _uiState.update { current ->
            current.copy(
                productosRegistrados = current.productosRegistrados.copy(
                    isLoading = true,
                    errorKey = null,
                ),
            )
        }

        // Page size comes from the snapshot taken before the update, so it matches the filter read
        // alongside it.
        ejecutarOperacion(
            false,
            auditLabel = "productosRegistradosConteo",
            request = { repository.listarItems(conteoId, filtro, pagina, st.tamanoPagina) },
            onSuccess = { response ->
                if (generacion == productosRegGeneracion) {
                    _uiState.update { current ->
                        current.copy(
                            productosRegistrados = current.productosRegistrados.copy(
                                isLoading = false,
                                errorKey = null,
                                totalElements = response.totalElements,
                                totalPages = response.totalPages,
                                number = response.number,
                            ),
                        )
                    }
                }
            },
            onError = { key ->
                if (generacion == productosRegGeneracion) {
                    // On error the previous totals and page number stay in place; only loading and
                    // the error key change.
                    _uiState.update { current ->
                        current.copy(
                            productosRegistrados = current.productosRegistrados.copy(
                                isLoading = false,
                                errorKey = key,
                            ),
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == productosRegGeneracion) {
                    // Cleared again here so a stale call never ends the spinner of a newer one.
                    _uiState.update { current ->
                        current.copy(
                            productosRegistrados = current.productosRegistrados.copy(
                                isLoading = false,
                            ),
                        )
                    }
                }
            },
        )
    }

    /**
     * Abre el detalle de un producto desde Productos registrados.
     *
     * @param itemId ítem consultado.
     */
    fun abrirProductoDelConteo(itemId: Long) {
        // Opening is ignored unless the registered-products panel is showing.
        if (_uiState.value.panelMode != ConteoPanelMode.PRODUCTOS_REGISTRADOS) return
        // Bumped before the item changes so an in-flight response for the previous item is
        // discarded; cargarProductoDelConteo bumps it again for its own request.
        productoGeneracion++
        _uiState.update { current ->
            current.copy(
                productoDelConteo = ProductoDelConteoState(itemId = itemId),
            )
        }
        apilar(ConteoPanelMode.PRODUCTO_DEL_CONTEO)
        cargarProductoDelConteo(false)
    }

    /**
     * Carga producto dentro del mismo conteo con generación propia.
     *
     * @param conservar true para mantener visible el ítem ya cargado mientras se recarga.
     */
    fun cargarProductoDelConteo(conservar: Boolean = false) {
        val productoDelConteo = _uiState.value.productoDelConteo
        val itemId = productoDelConteo.itemId ?: return
        val conteoId = _uiState.value.selectedId ?: return
        // Same generation scheme as the registered-products load: only the newest request may
        // write the item.
        val generacion = ++productoGeneracion
        _uiState.update { current ->
            current.copy(
                productoDelConteo = current.productoDelConteo.copy(
                    item = if (conservar) current.productoDelConteo.item else null,
                    isLoading = true,
                    errorKey = null,
                ),
            )
        }

        ejecutarOperacion(
            false,
            auditLabel = "productoDelConteo",
            request = { repository.obtenerItem(conteoId, itemId) },
            onSuccess = { item ->
                if (generacion == productoGeneracion) {
                    _uiState.update { current ->
                        current.copy(
                            productoDelConteo = current.productoDelConteo.copy(
                                item = item,
                                isLoading = false,
                                errorKey = null,
                            ),
                        )
                    }
                }
            },
            onError = { key ->
                if (generacion == productoGeneracion) {
                    _uiState.update { current ->
                        current.copy(
                            productoDelConteo = current.productoDelConteo.copy(
                                isLoading = false,
                                errorKey = key,
                            ),
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == productoGeneracion) {
                    _uiState.update { current ->
                        current.copy(
                            productoDelConteo = current.productoDelConteo.copy(
                                isLoading = false,
                            ),
                        )
                    }
                }
            },
        )
    }

    /**
     * Detecta secuencias que se capturan como código de barras.
     *
     * @param texto texto terminado a evaluar.
     * @return true cuando parece código de barras.
     */
    internal fun pareceCodigoBarras(texto: String): Boolean =
        texto.length >= 8 && texto.all(Char::isDigit)

    /**
     * Aplica cambios atómicos al subestado de captura.
     *
     * @param transform transformación atómica del subestado.
     */
    internal fun updateCaptura(transform: (ConteoCapturaState) -> ConteoCapturaState) {
        _uiState.update { current -> current.copy(captura = transform(current.captura)) }
    }

    /**
     * Actualiza el diálogo activo, si existe.
     *
     * @param transform transformación atómica del subestado.
     */
    internal fun updateDialogo(transform: (CapturaDialogoState) -> CapturaDialogoState) {
        // Without an active dialog the state is returned unchanged and transform is never called.
        _uiState.update { current ->
            val dialogo = current.captura.dialogo ?: return@update current
            current.copy(
                captura = current.captura.copy(dialogo = transform(dialogo)),
            )
        }
    }

    /**
     * Abre la captura operativa reutilizando el detalle ya cargado cuando coincide.
     *
     * @param conteoId conteo dueño de la operación.
     * @param desdeDetalle true cuando se abre desde el detalle de conteo.
     */
    fun abrirCapturaInicial(
        conteoId: Long,
        desdeDetalle: Boolean = false,
    ) {
        if (!puedeCapturar) return
        // Snapshot taken before limpiarCaptura; the code is looked up in it, first in the matching
        // detail, then in the current page, and may end up null.
        val current = _uiState.value
        // Reopening is ignored while the dialog is submitting.
        if (current.captura.dialogo?.isSubmitting == true) return
        // From outside the detail, pending detail and search loads are invalidated and products
        // are cleared.
        if (!desdeDetalle) {
            detalleGeneracion += 1
            busquedaGeneracion += 1
            limpiarProductos()
        }
        limpiarCaptura()
        val codigo = current.detalle
            ?.takeIf { it.id == conteoId }
            ?.codigo
            ?: current.page.content.firstOrNull { it.id == conteoId }?.codigo
        _uiState.update { state ->
            state.copy(
                captura = ConteoCapturaState(
                    conteoId = conteoId,
                    conteoCodigo = codigo,
                ),
                detalle = if (desdeDetalle) state.detalle else state.detalle?.takeIf { it.id == conteoId },
                isDetalleLoading = if (desdeDetalle) state.isDetalleLoading else false,
                detalleErrorKey = null,
                selectedId = conteoId,
                form = ConteoCrearFormState(),
                justificacionPendiente = null,
                justificacionResultado = null,
                operacion = null,
                resultadoCaptura = null,
            )
        }
        // From the detail, CAPTURA is stacked over the current panel; otherwise it goes through
        // apilarRaiz.
        if (desdeDetalle) {
            apilar(ConteoPanelMode.CAPTURA)
        } else {
            apilarRaiz(ConteoPanelMode.CAPTURA)
        }
        // Warehouses are loaded only once; if present, the working warehouse is resolved right
        // away.
        if (_uiState.value.bodegas.isEmpty()) {
            cargarBodegas()
        } else {
            resolverBodegaTrabajo()
        }
        cargarCapturas()
    }

    /**
     * Elimina estado transitorio de captura y revoca sus llamadas asíncronas.
     */
    private fun limpiarCaptura() {
        // Read before the reset, since the update below replaces it with a fresh state.
        val huboCapturas = _uiState.value.captura.huboCapturas
        // Bumping every counter makes callbacks from the previous session discard their results.
        capturaSesion += 1
        capturasGeneracion += 1
        selectorGeneracion += 1
        capturaDatosGeneracion += 1
        selectorJob?.cancel()
        capturaIntento = null
        _uiState.update { current ->
            current.copy(
                captura = ConteoCapturaState(),
            )
        }
        // Refresh only when captures were made, so an empty session triggers no reload.
        if (huboCapturas) refresh()
    }

}
