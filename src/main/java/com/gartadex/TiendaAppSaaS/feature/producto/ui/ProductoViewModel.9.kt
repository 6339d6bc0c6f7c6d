package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProductoViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    private fun guardarDialogo(
        operacion: String,
        porDefecto: String,
        bloque: suspend () -> String?,
    ) {
        // Blocks repeat saves while one is pending. The flag is set before the operation starts,
        // so a second call returns without launching another.
        if (_uiState.value.guardandoDialogo) return
        _uiState.update { it.copy(
            guardandoDialogo = true,
            errorDialogo = null,
        ) }
        // A null mensaje closes the dialog without showing a notice.
        val onExito: suspend (String?) -> Unit = { mensaje ->
            _uiState.update { it.copy(
                dialogo = null,
                guardandoDialogo = false,
                avisoProducto = mensaje?.let { msg -> AvisoPresentacion(true, msg) },
            ) }
            refreshDetalle()
        }
        val onError: suspend (BackendException) -> Unit = { e ->
            val msg = when {
                // A 403 always shows this fixed text. Other errors use the backend message, or
                // porDefecto when it is blank.
                e.statusCode == 403 -> "No tienes permiso para editar productos."
                else -> e.mensaje.takeIf { it.isNotBlank() } ?: porDefecto
            }
            _uiState.update { it.copy(
                guardandoDialogo = false,
                errorDialogo = msg,
            ) }
        }

        ejecutarOperacion(
            true,
            operacion = operacion,
            onExito = onExito,
            onError = onError,
            onFinally = {
                _uiState.update { it.copy(guardandoDialogo = false) }
            },
            bloque = bloque,
        )
    }

    fun cerrarAvisoDetalle() = _uiState.update { it.copy(avisoProducto = null) }

}
