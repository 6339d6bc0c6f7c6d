package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProductoViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    // Runs a gallery operation on the current product while the photo section is marked busy.
    private fun operarGaleria(
        operacion: String,
        porDefecto: String,
        exito: String?,
        bloque: suspend (Long) -> Unit
    ) {
        val s = _uiState.value
        val id = s.detalleActual?.producto?.id ?: return
        // Returns silently when no product is loaded, a gallery operation is already running, or
        // photo editing is not allowed, so operations never overlap.
        if (s.fotosOcupado || !puedeEditarFotos) return
        _uiState.update { it.copy(fotosOcupado = true) }
        ejecutarOperacion(
            mostrarCarga = true,
            operacion = operacion,
            onSuccess = {
                _uiState.update {
                    it.copy(
                        fotosOcupado = false,
                        aviso = exito?.let { m -> AvisoPresentacion(true, m) }
                    )
                }
                refreshDetalle()
            },
            onError = { e: BackendException ->
                _uiState.update {
                    it.copy(
                        fotosOcupado = false,
                        aviso = AvisoPresentacion(false, e.mensaje.ifBlank { porDefecto })
                    )
                }
            },
            onFinally = {
                _uiState.update { it.copy(fotosOcupado = false) }
            }
        ) {
            bloque(id)
        }
    }

    fun abrirEditarProducto() {
        val id = _uiState.value.detalleActual?.producto?.id ?: return
        // An edit already open is left untouched, so a second call cannot reset it.
        if (!puedeEditarProducto || _uiState.value.edicionProducto != null) return
        _uiState.update {
            it.copy(
                edicionProducto = EdicionProducto(id),
                aviso = null
            )
        }
        cargarEdicion()
        cargarConfiguracionTicket()
    }
}
