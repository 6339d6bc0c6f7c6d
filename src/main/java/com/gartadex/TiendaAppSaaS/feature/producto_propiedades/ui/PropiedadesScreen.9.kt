package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ListItem
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.ProductoUsandoPropiedadResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Body of the dialog that confirms the permanent deletion of a property.
@Composable
private fun EliminarFisicoDialogContent(
    cs: ColorScheme,
    nombre: String,
    error: String?,
    enviando: Boolean,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            "Eliminar propiedad definitivamente",
            style = AppTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = cs.onSurface,
        )

        AppText(
            "¿Eliminar permanentemente '$nombre'? Esta acción no se puede deshacer.",
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant,
        )

        if (error != null) {
            AppText(
                error,
                style = AppTheme.typography.bodySmall,
                color = cs.error,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(onClick = onDismiss, enabled = !enviando) {
                AppText("Cancelar")
            }
            AppButton(onClick = onConfirmar, enabled = !enviando, destructive = true) {
                // Shows a spinner instead of the label while the deletion is in progress.
                if (enviando) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = cs.onError,
                        strokeWidth = Dimens.progressStroke,
                    )
                } else {
                    AppText("Eliminar")
                }
            }
        }
    }
}

// Lists the products that still use a property, keyed by product id.
private fun LazyListScope.propiedadEnUsoDialogItems(enUso: PropiedadEnUso, ty: Typography, cs: ColorScheme) {
    items(enUso.productos, key = { producto: ProductoUsandoPropiedadResponse -> producto.id }) { producto ->
        ListItem(
            headlineContent = {
                AppText(producto.nombre, style = ty.bodySmall, color = cs.onSurface)
            },
            supportingContent = {
                AppText(
                    "${producto.codigoProducto} · $${producto.precio}",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            },
        )
    }
}
