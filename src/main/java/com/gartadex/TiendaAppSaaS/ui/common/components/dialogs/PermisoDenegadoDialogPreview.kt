/*
 * Shows PermisoDenegadoDialog as visible with an empty dismiss handler, and also defines a
 * row-scoped "Entendido" button label.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun RowScope.BotonPreview() {
    AppText("Entendido")
}

@Composable
private fun PermisoDenegadoDialogPreview() {
    PermisoDenegadoDialog(visible = true, onDismiss = {})
}
