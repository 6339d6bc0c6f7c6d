package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Filter dialog that edits a draft set of movement types. Toggling and clearing only report
 * through callbacks, so the caller owns the draft and decides when it becomes the active filter.
 */
@Composable
private fun MovimientoFiltroDialog(
    colorScheme: ColorScheme,
    draft: Set<TipoMovimiento>,
    onLimpiar: () -> Unit,
    onToggle: (TipoMovimiento) -> Unit,
    onDismiss: () -> Unit,
    onAplicar: () -> Unit,
    puedeAplicar: Boolean
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = "Filtrar historial",
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.titleLarge,
                color = colorScheme.onSurface
            )
            // The clear action is only offered once something is selected
            if (draft.isNotEmpty()) {
                AppTextButton(onClick = onLimpiar) { AppText(text = "Limpiar") }
            }
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            AppIcon(
                AppIcons.swapVert,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = colorScheme.onSurfaceVariant
            )
            AppText(
                text = "Tipo de operación",
                style = AppTheme.typography.labelLarge,
                color = colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold
            )
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // Each option reports a tap through onToggle and is shown against the same draft.
            filtroDialogOpciones(draft, onToggle)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppTextButton(onClick = onDismiss) { AppText(text = "Cancelar") }
            // Whether Apply is enabled comes only from the caller's puedeAplicar, not from this
            // dialog. Its label is built from the current draft, so it follows every toggle.
            AppButton(onClick = onAplicar, enabled = puedeAplicar) { filtroDialogAplicarTexto(draft) }
        }
    }
}
