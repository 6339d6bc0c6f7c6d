package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.ImagenMarcaPendiente
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class ProveedorViewModel(
    private val repository: ProveedorRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProveedorUiState())

    /** Sube la imagen del proveedor seleccionado tras convertirla a WebP. */
    fun subirImagenProveedor(imagen: ImagenMarcaPendiente) {
        // The id is captured before the upload so success can check whether the same supplier is
        // still selected before reloading its detail.
        val id = _uiState.value.selectedId ?: return
        // While an upload is in flight, repeated calls return early, so only one upload runs at a
        // time.
        if (!puedeEditar || _uiState.value.subiendoImagen) return
        // The flag is set before the operation starts, so a second tap is rejected; every exit
        // path clears it.
        _uiState.update { it.copy(subiendoImagen = true) }
        ejecutarOperacion(
            operacion = "subirImagenProveedor",
            mostrarUnsaved = true,
            onExito = {
                _uiState.update { it.copy(subiendoImagen = false) }
                avisar(OverlayMessages.proveedorActualizado())
                if (_uiState.value.selectedId == id) cargarDetalle(id, conservar = true)
                cargar(_uiState.value.page.number)
            },
            onError = { e ->
                _uiState.update { it.copy(subiendoImagen = false) }
                avisar(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank { "No se pudo subir la imagen" },
                    ),
                )
            },
            onFinalizar = { _uiState.update { it.copy(subiendoImagen = false) } },
            acción = {
                val webp = withContext(Dispatchers.Default) { convertirWebp(imagen) }
                repository.subirImagen(id, webp)
            },
        )
    }

    /** Muestra un overlay de advertencia sobre la imagen. */
    fun avisoImagen(mensaje: String) {
        avisar(OverlayMessages.advertencia("Imagen", mensaje))
    }

    /** Guarda el error de formulario en el estado y lo muestra en overlay. */
    private fun errorAlGuardar(e: BackendException, porDefecto: String) {
        // A plan-limit error also opens a dialog, on top of the form error and overlay below.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        val msg = e.mensaje.ifBlank { porDefecto }
        _uiState.update {
            it.copy(
                isSubmitting = false,
                errorFormulario = msg,
            )
        }
        avisar(OverlayMessages.errorOperacion(msg))
    }

    // ------------------- Eliminar proveedor -------------------

    fun abrirEliminar() {
        // Requires delete permission and a loaded detail.
        if (!puedeEliminar || _uiState.value.detalle == null) return
        _uiState.update {
            it.copy(
                eliminar = EliminarProveedorDialogState(),
            )
        }
    }

    fun cerrarEliminar() {
        // The dialog cannot be dismissed while a deletion is being submitted.
        if (_uiState.value.eliminar?.isSubmitting == true) return
        _uiState.update { it.copy(eliminar = null) }
    }

    fun updateRazonEliminar(razon: String) {
        _uiState.update {
            // Typing a reason clears earlier errors; if the dialog is closed, the state stays
            // null.
            it.copy(eliminar = it.eliminar?.copy(razon = razon, razonError = null, error = null))
        }
    }

}
