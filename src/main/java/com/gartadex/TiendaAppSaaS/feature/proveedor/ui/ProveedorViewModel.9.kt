package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.runtime.internal.StabilityInferred
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@StabilityInferred(parameters = 0)
@OptIn(ExperimentalUuidApi::class)
class ProveedorViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProveedorUiState())
    private var contactoKey: String? = null

    // ==================== Contactos ====================

    fun updateContactoForm(transform: (ContactoFormState) -> ContactoFormState) {
        // Any edit clears the last submit error. This does nothing while no contact dialog is
        // open.
        _uiState.update { state ->
            state.copy(
                contactoDialog = state.contactoDialog?.let { dialog ->
                    dialog.copy(form = transform(dialog.form), error = null)
                }
            )
        }
    }

    fun guardarContacto() {
        val dialog = _uiState.value.contactoDialog ?: return
        // Repeated taps are ignored while a save is in flight.
        if (dialog.isSubmitting) return
        val proveedorId = _uiState.value.selectedId ?: return
        // Email is optional: a blank value passes, and a non-blank one only needs an "@".
        val form = dialog.form.copy(
            nombreError = if (dialog.form.nombreCompleto.isBlank()) {
                "El nombre es obligatorio"
            } else {
                null
            },
            correoError = if (dialog.form.correo.isNotBlank() && !dialog.form.correo.contains("@")) {
                "Correo inválido"
            } else {
                null
            },
        )
        // Errors are stored before the validity check, so the dialog shows them even when the save
        // stops here.
        _uiState.update { state ->
            state.copy(
                contactoDialog = dialog.copy(form = form)
            )
        }
        if (!form.esValido) return

        val editandoId = dialog.contactoId
        // Solo un contacto nuevo lleva clave; se conserva la misma entre intentos
        val key = if (editandoId == null) {
            // A new contact's key is created once and reused, so a retried create sends the same
            // key as the first attempt.
            contactoKey ?: Uuid.random().toString().also { contactoKey = it }
        } else {
            null
        }

        _uiState.update { state ->
            state.copy(
                contactoDialog = state.contactoDialog?.copy(
                    isSubmitting = true,
                    error = null,
                )
            )
        }

        ejecutarOperacion(
            background = true,
            operation = if (editandoId == null) "crearContactoProveedor" else "actualizarContactoProveedor",
            remote = { guardarContactoRemoto(editandoId, proveedorId) },
            onError = {
                if (it.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // Plan-limit errors also open the error dialog. Every error still re-enables
                    // the form and shows an overlay message.
                    mostrarDialogError(it)
                }
                _uiState.update { state ->
                    state.copy(
                        contactoDialog = state.contactoDialog?.copy(
                            isSubmitting = false,
                            error = it.mensaje.ifBlank {
                                if (editandoId == null) "No se pudo crear el contacto" else "No se pudo actualizar el contacto"
                            },
                        )
                    )
                }
                avisar(OverlayMessages.errorOperacion(it.mensaje.ifBlank {
                    if (editandoId == null) "No se pudo crear el contacto" else "No se pudo actualizar el contacto"
                }))
            },
            onSuccess = {
                _uiState.update { state ->
                    state.copy(contactoDialog = state.contactoDialog?.copy(isSubmitting = false))
                }
            },
            localWrite = { guardarContactoLocal(editandoId, key, proveedorId, form) }
        )
    }

    // ==================== Eliminar contacto ====================

    fun pedirEliminarContacto(contactoId: Long) {
        // Without edit rights, no confirmation dialog opens.
        if (!puedeEditar) return
        _uiState.update {
            it.copy(eliminarContacto = ConfirmacionDialogState(target = contactoId))
        }
    }

    fun cerrarEliminarContacto() {
        // The dialog cannot be dismissed while its deletion is running.
        if (_uiState.value.eliminarContacto?.isSubmitting == true) return
        _uiState.update { it.copy(eliminarContacto = null) }
    }

}
