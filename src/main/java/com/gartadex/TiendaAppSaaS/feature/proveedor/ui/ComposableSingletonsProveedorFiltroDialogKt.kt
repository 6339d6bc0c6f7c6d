/*
 * Holds fixed composable content for the supplier filter dialog: a "Cancelar" text for a
 * row-scoped button slot, and a sample render of ProveedorFiltroDialog.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object `ComposableSingletons$ProveedorFiltroDialogKt` {
    internal val `lambda$1119961955`: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Cancelar"
        )
    }

    /**
     * Renders the dialog with activo and tieneDireccion both true, sorted by SALDO descending;
     * every callback is empty, so taps never change this draft.
     */
    internal val `lambda$_1721468834`: @Composable () -> Unit = { ->
        val draft0 = ProveedorFiltroDraft(
            activo = true,
            tieneDireccion = true,
            ordenSeleccionado = ProveedorOrden.SALDO,
            ordenAscendente = false,
        )
        ProveedorFiltroDialog(
            draft = draft0,
            updateDraft = {
            },
            onApply = {
            },
            onClear = {
            },
            onDismiss = {
            },
        )
        Unit
    }
}
