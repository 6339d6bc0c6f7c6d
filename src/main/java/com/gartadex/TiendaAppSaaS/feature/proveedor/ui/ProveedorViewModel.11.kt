package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel of the supplier screen. Loads a supplier's purchases page by page,
 * opens the detail of one purchase and returns to the purchase list.
 */
class ProveedorViewModel(
    private val repository: ProveedorRepository,
    private val compraRepository: CompraRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProveedorUiState())

    private var comprasGeneracion = 0

    private fun cargarCompras(proveedorId: Long, page: Int = 0) {
        // Each load takes a new ticket, and older responses are dropped. For example, asking for
        // page 0 and then page 1 gives tickets 1 and 2, so a late page 0 reply is ignored.
        val ticket = ++comprasGeneracion
        _uiState.update {
            it.copy(
                cargandoCompras = true,
                errorCompras = null
            )
        }
        ejecutarOperacion(
            mostrarLoading = false,
            key = "comprasProveedor",
            operacion = {
                compraRepository.listarPaginado(
                    filtro = CompraFiltroConsulta(proveedorId = proveedorId),
                    page = page,
                    size = COMPRAS_PAGE_SIZE
                )
            },
            onExito = { res ->
                // Sólo aplica la respuesta de la última carga pedida.
                if (ticket == comprasGeneracion) {
                    _uiState.update {
                        it.copy(
                            comprasPage = res,
                            cargandoCompras = false
                        )
                    }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // The plan-limit dialog is shown even for a superseded load. Only state
                    // updates are gated by the ticket.
                    mostrarDialogError(e)
                }
                if (ticket == comprasGeneracion) {
                    _uiState.update {
                        it.copy(
                            errorCompras = if (e.statusCode == 403) {
                                "No tienes permiso para ver las compras."
                            } else e.mensaje.ifBlank { "No se pudieron cargar las compras" }
                        )
                    }
                }
            },
            onFinally = { if (ticket == comprasGeneracion) _uiState.update { it.copy(cargandoCompras = false) } }
        )
    }

    fun abrirCompraDetalle(compraId: Long) {
        // Without permission, the call leaves the panel unchanged.
        if (!puedeVerCompras) return
        _uiState.update {
            it.copy(
                compraDetalleId = compraId,
                detailMode = ProveedorPanelMode.COMPRA_DETALLE
            )
        }
    }

    fun volverACompras() {
        // The id is cleared so no earlier purchase lingers in the state.
        _uiState.update {
            it.copy(
                detailMode = ProveedorPanelMode.COMPRAS,
                compraDetalleId = null
            )
        }
    }

    companion object {
        const val COMPRAS_PAGE_SIZE = 20
    }
}
