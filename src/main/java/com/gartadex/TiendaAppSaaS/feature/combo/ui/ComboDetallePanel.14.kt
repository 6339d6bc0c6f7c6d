package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Dialog content asking to deactivate or reactivate a combo: a title, a message,
// and the cancel and confirm buttons.
@Composable
private fun cambioEstadoContent(
    baja: Boolean,
    cs: ColorScheme,
    onDismiss: () -> Unit,
    enviando: Boolean,
    onConfirmar: () -> Unit
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start
    ) {
        // baja selects every wording in the dialog: true deactivates, false reactivates.
        AppText(
            text = if (baja) "Dar de baja el combo" else "Reactivar el combo",
            style = AppTheme.typography.titleLarge,
            color = cs.onSurface
        )
        AppText(
            text = if (baja) {
                "El combo dejará de venderse en el punto de venta. Podrás reactivarlo después."
            } else {
                "El combo volverá a estar visible y vendible en el punto de venta."
            },
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant
        )
        // spacedBy with Alignment.End packs both buttons against the right edge instead of
        // spreading them across the width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel shares the enviando guard with confirm.
            AppTextButton(
                onClick = onDismiss,
                enabled = !enviando,
                content = { Text("Cancelar") }
            )
            // While enviando is true both buttons are disabled, so the confirm action cannot fire
            // twice and the dialog cannot be dismissed mid-request. The destructive style applies
            // only when baja is true; reactivating uses the normal style.
            AppButton(enabled = !enviando, onClick = onConfirmar, content = {
                appButtonContent(enviando = enviando, cs = cs, baja = baja, scope = this)
            }, destructive = baja)
        }
    }
}
