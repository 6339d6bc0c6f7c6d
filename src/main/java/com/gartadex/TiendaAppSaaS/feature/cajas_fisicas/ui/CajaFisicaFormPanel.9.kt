package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Content of the device-replacement warning dialog.
@Composable
private fun ReemplazarDispositivoDialogContent(
    cs: ColorScheme,
    ty: Typography,
    onCancelar: () -> Unit,
    onConfirmar: () -> Unit
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // A null contentDescription keeps screen readers from announcing the icon, since the
            // title beside it carries the warning.
            AppIcon(
                imageVector = AppIcons.warning,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = cs.error
            )
            AppText(
                text = "Advertencia: reemplazo de dispositivo",
                color = cs.error,
                fontWeight = FontWeight.Bold,
                style = ty.titleLarge
            )
        }
        // Caja destacada con el mensaje principal
        AppText(
            text = "El dispositivo actualmente vinculado a esta estación quedará " +
                   "completamente inoperable para cualquier operación.",
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.errorContainer)
                .padding(Dimens.spaceLarge),
            color = cs.onErrorContainer,
            fontWeight = FontWeight.SemiBold,
            style = ty.bodyMedium
        )
        // The tighter 2.dp spacing keeps the intro line and its bullets together as one block,
        // inside the outer spaceLarge gaps.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                text = "Este proceso está pensado para situaciones donde el dispositivo anterior fue:",
                color = cs.onSurface,
                style = ty.bodyMedium
            )
            // The start padding indents each bullet under the intro line.
            listOf("Robado o extraviado", "Dañado o averiado", "Reemplazado definitivamente")
                .forEach { item ->
                    AppText(
                        text = "• $item",
                        modifier = Modifier.padding(start = Dimens.spaceMedium),
                        color = cs.onSurface,
                        style = ty.bodyMedium
                    )
                }
        }
        // bodySmall and onSurfaceVariant set this apart as a secondary note.
        AppText(
            text = "Al confirmar, este equipo será el único autorizado para operar esta estación.",
            color = cs.onSurfaceVariant,
            style = ty.bodySmall
        )
        // spacedBy with Alignment.End packs both buttons against the right edge with spaceMedium
        // between them, so the confirm button, declared last, sits at the far end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppTextButton(onClick = onCancelar) {
                AppText(text = "Cancelar")
            }
            // The dialog only reports the choice through these callbacks and performs no
            // replacement itself. isDestructive marks this as the irreversible action, unlike the
            // plain text button for Cancelar.
            AppButton(
                onClick = onConfirmar,
                isDestructive = true
            ) {
                AppText(text = "Reemplazar equipo")
            }
        }
    }
}
