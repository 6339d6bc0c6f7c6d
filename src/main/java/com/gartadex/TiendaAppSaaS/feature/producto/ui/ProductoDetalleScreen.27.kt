package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.ui.TipoLineaPill
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.compra.ui.unidadBaseLabel
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Private composables of the product detail screen: the stock tag and edit control, the
// reference cost block with its reveal toggle, the pencil button, and the cost history cards.
@Composable
private fun RowScope.inventarioEtiqueta(
    p: ProductoDetalleBasicoResponse,
    aMano: Boolean,
    cs: androidx.compose.material3.ColorScheme,
) {
    // Nothing is drawn when the product controls stock. The tag only marks untracked products, and
    // aMano picks the wording.
    if (!p.controlaStock) {
        SubtleTag(
            if (aMano) "No la llevás" else "Sin control",
            cs.surfaceContainerHigh,
            cs.onSurfaceVariant,
        )
    }
}

@Composable
private fun inventarioEditarExistencia(onClick: () -> Unit) {
    LapizCampo("Actualizar existencia", onClick)
}

@Composable
private fun costoReferenciaAcciones(
    onEditar: (() -> Unit)?,
    revelado: MutableState<Boolean>,
) {
    // The caller owns revelado. The tooltip, icon and content description all read it, so one tap
    // flips all three together.
    AppTooltip(if (revelado.value) "Ocultar costo" else "Mostrar costo") {
        AppIconButton(onClick = { revelado.value = !revelado.value }) {
            AppIcon(
                icon = if (revelado.value) AppIcons.Visibility else AppIcons.VisibilityOff,
                contentDescription = if (revelado.value) "Ocultar costo" else "Mostrar costo",
                modifier = Modifier.size(18.dp),
                tint = AppTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    // The edit pencil appears only when onEditar is non-null. Passing null leaves the show/hide
    // toggle and drops editing.
    onEditar?.let { LapizCampo("Editar costo de referencia", it) }
}

@Composable
private fun lapizCampoBoton(onClick: () -> Unit, descripcion: String) {
    AppIconButton(onClick = onClick) {
        // Kept at 18 dp with onSurfaceVariant to match the cost visibility toggle icon.
        AppIcon(
            icon = AppIcons.Edit,
            contentDescription = descripcion,
            modifier = Modifier.size(18.dp),
            tint = AppTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun RowScope.historialCostosUltimos(cs: androidx.compose.material3.ColorScheme) {
    // The count in this label is fixed text. It is not taken from the length of the history list.
    AppText(
        "últimos 5",
        style = AppTheme.typography.labelSmall,
        color = cs.onSurfaceVariant,
    )
}

@Composable
private fun FlowRowScope.historialCostoCardLinea(
    linea: CompraDetalleLineaResponse,
    ty: Typography,
    cs: androidx.compose.material3.ColorScheme,
) {
    // The line type pill comes first, then the quantity in the chosen presentation, then the same
    // quantity in base units.
    TipoLineaPill(linea.tipoLinea)
    // "3 × Fardo"
    AppText(
        "${linea.cantidad.sinCeros()} × ${linea.nombrePresentacion.orEmpty()}",
        style = ty.bodySmall,
        color = cs.onSurface,
        maxLines = 1,
    )
    // "72 Paquete" — cantidad en unidad base
    AppText(
        "${linea.cantidadBase.sinCeros()} ${unidadBaseLabel(linea)}",
        style = ty.labelSmall,
        color = cs.onSurfaceVariant,
        maxLines = 1,
    )
    // "SKU PRD-001" — solo si el código interno no está vacío
    linea.codigoInternoProducto?.takeIf { it.isNotBlank() }?.let { sku ->
        AppText(
            "SKU $sku",
            style = ty.labelSmall.copy(fontFamily = FontFamily.Monospace),
            color = cs.onSurfaceVariant,
            maxLines = 1,
        )
    }
}
