package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Content of the confirmation dialog: title, body text, and the cancel and confirm buttons.
@Composable
private fun contenidoDialogoConfirmar(
    cs: ColorScheme, titulo: String, texto: String, accion: String,
    onCancelar: () -> Unit, onConfirmar: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(titulo, color = cs.onSurface, style = AppTheme.typography.titleLarge)
        AppText(texto, color = cs.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
        // spacedBy with Alignment.End keeps the gap between buttons and packs them against the
        // right edge; fillMaxWidth is what gives End room to act, since a wrapping row would have
        // no free space.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Placed first so the confirm button ends up rightmost. Its label is fixed; only the
            // confirm label comes from accion.
            AppTextButton(onClick = onCancelar) { AppText("Cancelar") }
            AppButton(onClick = onConfirmar, compact = true) { AppText(accion) }
        }
    }
}
