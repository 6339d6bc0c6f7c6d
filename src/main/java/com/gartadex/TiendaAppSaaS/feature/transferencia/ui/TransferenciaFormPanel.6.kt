package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Bottom action row of the transfer form, with the cancel and save buttons.
@Composable
private fun PieTransferencia(
    guardando: Boolean,
    onCancelar: () -> Unit,
    onGuardar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // spacedBy with Alignment.End packs both buttons against the right edge with a fixed gap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both buttons are disabled while guardando is true, so the user can neither cancel
        // mid-save nor tap save again and start a second transfer.
        AppTextButton(content = { Text("Cancelar") }, onClick = onCancelar, enabled = !guardando)
        AppButton(
            onClick = onGuardar,
            enabled = !guardando,
            content = {
                if (guardando) {
                    // While saving, a small spinner sits before the label, so the button still
                    // shows text.
                    CircularProgressIndicator(
                        modifier = Modifier.size(Dimens.iconSmall),
                        strokeWidth = Dimens.borderWidthInput,
                        color = cs.onPrimary
                    )
                    Spacer(Modifier.width(Dimens.spaceSmall))
                    Text("Transfiriendo…")
                } else {
                    Text("Transferir")
                }
            }
        )
    }
}
