package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.Dialog

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Audit section of the product detail: who registered and last modified the product.
@Composable
private fun AuditoriaDialog(p: ProductoDetalleBasicoResponse, onDismiss: () -> Unit) {
    val cs = AppTheme.colors
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon(
                    icon = AppIcons.history,
                    contentDescription = null,
                    tint = cs.primary
                )
                AppText(
                    text = "Auditoría",
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.titleSmall
                )
            }
            AuditoriaFila(
                AppIcons.dateRange,
                "Registrado",
                formatFechaLarga(p.fechaRegistro),
                p.creadoPorNombre
            )
            AuditoriaFila(
                AppIcons.edit,
                "Última modificación",
                formatFechaLarga(p.fechaUltimaModificacion),
                p.modificadoPorNombre
            )
            // The last-change row is skipped when the text is null or blank, so an empty row never
            // appears. It passes null for the person because the response has no author for this
            // field.
            p.ultimoCambio?.takeIf { it.isNotBlank() }?.let {
                AuditoriaFila(AppIcons.description, "Último cambio", it, null)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // This calls the same callback as the outside tap and back press in Dialog, so the
                // caller hides the dialog in all three cases.
                AppTextButton(onDismiss) {
                    AppText(text = "Cerrar")
                }
            }
        }
    }
}
