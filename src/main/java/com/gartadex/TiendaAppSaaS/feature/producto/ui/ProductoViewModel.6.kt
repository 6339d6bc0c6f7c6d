package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProductoViewModel(
    private val repository: ProductoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    /**
     * Each load bumps its counter and keeps the value; a response applies only if the counter is
     * unchanged, so an older, slower request never overwrites a newer one.
     */
    private var detalleGeneracion = 0
    private var fotosGeneracion = 0

    fun cerrarAvisoExportacion() {
        _uiState.update {
            it.copy(
                exportFileUrl = null,
            )
        }
    }

    fun seleccionar(id: Long) {
        // Reselecting the open product reloads nothing.
        if (_uiState.value.selectedId == id) return
        _uiState.update {
            it.copy(
                selectedId = id,
            )
        }
        cargarDetalle(id, conservar = false)
        cargarFotos(id)
        conectarEnVivo(id)
    }

    fun cerrarPanel() {
        desconectarEnVivo()
        // Bumping both counters makes any in-flight detail or photo response for the closed
        // product be ignored.
        detalleGeneracion++
        fotosGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                detalle = null,
                isDetalleLoading = false,
                errorMessage = null,
            )
        }
    }

    /** Refresca detalle, fotos y, si el detalle completo está cargado, los extras del producto abierto. */
    fun refreshDetalle() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        // A detail load already running is not restarted; photos always reload.
        if (!s.isDetalleLoading) cargarDetalle(id, conservar = true)
        cargarFotos(id)
        // Extras reload only if the full detail already belongs to this product.
        if (s.detalleCompletoId == id) {
            cargarExtras(id)
            if (s.panelDetalle == ProductoDetallePanel.HISTORIAL_PRECIOS) {
                cargarBitacora()
            }
        }
    }

    private fun cargarDetalle(id: Long, conservar: Boolean) {
        val gen = ++detalleGeneracion
        _uiState.update {
            // Solo conservamos el detalle previo si es del MISMO producto;
            // de otro producto lo descartamos.
            val preservado = if (conservar) {
                it.detalle?.takeIf { d -> d.producto.id == id }
            } else null
            it.copy(isDetalleLoading = true, detalle = preservado, errorMessage = null)
        }
        ejecutarOperacion(
            operacion = "detalleProducto",
            inferirModulo = false,
            accion = { repository.obtenerPorId(id) },
            aplicar = { domain ->
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        it.copy(
                            detalle = ProductoUiMapper.toDetalleUi(domain),
                            isDetalleLoading = false,
                            errorMessage = null,
                        )
                    }
                }
            },
            alErrorBackend = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        it.copy(errorMessage = error.mensaje.ifBlank { "Error al refrescar el producto" })
                    }
                }
            },
            alFinalizar = {
                if (gen == detalleGeneracion) {
                    // The loading flag is cleared only by the latest request; a stale one
                    // finishing must not hide a newer load's spinner.
                    _uiState.update { it.copy(isDetalleLoading = false) }
                }
            },
        )
    }

    /** Carga la galería de fotos del producto. */
    private fun cargarFotos(id: Long) {
        val gen = ++fotosGeneracion
        // The gallery is cleared only when switching product; refreshing the same product keeps
        // the old photos visible until the new list arrives.
        if (_uiState.value.fotosProductoId != id) {
            _uiState.update {
                it.copy(
                    fotos = emptyList(),
                    fotosProductoId = id,
                )
            }
        }
        ejecutarOperacion(
            operacion = "galeriaProducto",
            inferirModulo = false,
            accion = { repository.listarImagenes(id) },
            aplicar = { fotos ->
                if (gen == fotosGeneracion) {
                    _uiState.update { it.copy(fotos = fotos) }
                }
            },
            alErrorBackend = { },
        )
    }
}
