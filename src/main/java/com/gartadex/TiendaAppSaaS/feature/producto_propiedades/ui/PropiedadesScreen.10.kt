package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Body of the dialog shown when a property can't be deleted because products
// still have a value for it: the message, a scrollable list of the affected
// products and the dismiss button.
@Composable
private fun PropiedadEnUsoDialogContent(
    enUso: PropiedadEnUso,
    ty: Typography,
    cs: ColorScheme,
    onDismiss: () -> Unit
) {
    Column(
        Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        AppText(
            "No se puede eliminar '${enUso.nombre}'",
            style = ty.titleLarge,
            fontWeight = FontWeight.Bold,
            color = cs.onSurface
        )
        AppText(
            "Estos productos ya tienen un valor asignado con esta propiedad. Quítaselo primero si igual quieres eliminarla:",
            style = ty.bodyMedium,
            color = cs.onSurfaceVariant
        )
        // The 240.dp cap keeps a long product list scrolling inside the dialog, so the title and
        // the dismiss button stay visible.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 240.dp)) {
            // Keys must be unique: if two entries share a productoId, the lazy list throws at
            // runtime.
            items(enUso.productos, key = { it.productoId }) { p ->
                AppText("• ${p.productoNombre} — ${p.sku}")
            }
        }
        // The only action is dismissing. The dialog blocks nothing by itself, and the caller
        // decides what happens next.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            AppButton(onDismiss) {
                AppText("Entendido")
            }
        }
    }
}
