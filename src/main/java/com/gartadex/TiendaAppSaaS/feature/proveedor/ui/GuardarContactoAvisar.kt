package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import kotlinx.coroutines.flow.update

/**
 *  Cierra el formulario de contacto, avisa del resultado y recarga el detalle si corresponde.
 */
internal class GuardarContactoAvisar(
    private val editandoId: Long?,
    private val viewModel: ProveedorViewModel,
    private val proveedorId: Long,
) {

    suspend operator fun invoke() {
        // contactoKey is cleared only after a create; an edit keeps it.
        if (editandoId == null) viewModel.contactoKey = null
        viewModel._uiState.update { it.copy(contactoDialog = null) }
        viewModel.avisar(
            if (editandoId == null) OverlayMessages.contactoProveedorCreado()
            else OverlayMessages.contactoProveedorActualizado()
        )
        // Re-cargar el detalle del proveedor con el contacto nuevo o editado.
        if (viewModel._uiState.value.selectedId == proveedorId) {
            // Reload only if this supplier is still selected, so a save cannot replace the detail
            // of another supplier the user switched to.
            viewModel.cargarDetalle(proveedorId, true)
        }
    }
}
