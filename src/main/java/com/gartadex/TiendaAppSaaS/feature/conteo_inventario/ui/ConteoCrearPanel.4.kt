package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Footer of the create-count panel: a column with an explanatory note, the progress
// line while products are being added, and the cancel and create buttons.
@Composable
private fun PieCrear(
    form: ConteoCrearFormState,
    onCancelar: () -> Unit,
    onCrear: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // The icon has no content description because the note beside it already carries the
            // meaning.
            AppIcon(
                icon = AppIcons.lock, contentDescription = null,
                modifier = Modifier.size(14.dp), tint = cs.onSurfaceVariant,
            )
            AppText(
                text = "Al crear la revisión, estos productos quedan bloqueados para ventas y movimientos en la bodega elegida hasta que cuadren o se confirme.",
                color = cs.onSurfaceVariant, style = ty.labelSmall,
            )
        }
        // The non-empty check keeps the division below from being 0/0, which would give NaN
        // progress. With 3 of 12 products sent, the bar shows 0.25.
        if (form.isSubmitting && form.seleccionados.isNotEmpty()) {
            AppLinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                progress = form.enviados.toFloat() / form.seleccionados.size.toFloat(),
            )
            AppText(
                text = "Agregando ${form.enviados} de ${form.seleccionados.size}...",
                color = cs.onSurfaceVariant, style = ty.labelSmall,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                Dimens.spaceMedium,
                Alignment.End,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is disabled during submission so the panel can't be closed while products are
            // only partly added.
            AppTextButton(
                onClick = onCancelar,
                enabled = !form.isSubmitting,
            ) {
                AppText(text = "Cancelar")
            }
            // Creating needs at least one selected product and no submit in progress, so a second
            // tap can't start another create while products are still being added.
            AppButton(
                onClick = onCrear,
                enabled = !form.isSubmitting && form.seleccionados.isNotEmpty(),
            ) {
                AppText(text = "Crear revisión", color = cs.onPrimary)
            }
        }
    }
}
