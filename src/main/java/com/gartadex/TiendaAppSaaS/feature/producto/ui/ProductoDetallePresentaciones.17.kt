package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.CampoPrecio
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.HistorialPrecioEvento
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/**
 * Boolean fields print only the new state, quantities print through sinCeros, and every other
 * field is treated as money. With no previous value, only the new one is shown, without an arrow.
 */
private fun descripcionCambio(e: HistorialPrecioEvento): String {
    val nombre = e.campo.label
    val anterior = e.valorAnterior
    val nuevo = e.valorNuevo
    return when (e.campo) {
        // A null new value counts as zero, so it reads as "desactivado". Any nonzero value,
        // negatives included, reads as "activado".
        CampoPrecio.PERMITIR_DESCUENTO, CampoPrecio.ACTIVAR_DESCUENTO_AUTOMATICO ->
            "$nombre: ${if ((nuevo?.signum() ?: 0) != 0) "activado" else "desactivado"}"
        // A missing new value prints as "?" instead of failing.
        CampoPrecio.CANTIDAD_MIN_DESCUENTO_AUTOMATICO ->
            if (anterior != null) "$nombre: ${anterior.sinCeros()} → ${nuevo?.sinCeros() ?: "?"}"
            else "$nombre: ${nuevo?.sinCeros() ?: "?"}"
        else ->
            if (anterior != null) "$nombre: ${descripcionCambioDinero(anterior)} → ${descripcionCambioDinero(nuevo)}"
            else "$nombre: ${descripcionCambioDinero(nuevo)}"
    }
}

// Selector de vista + orden en columna única.
@Composable
fun ConfigPresentacionesDialog(
    vista: String,
    orden: String,
    onDismiss: () -> Unit,
    onCambiar: (String, String) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Keys are compared with plain string equality against vista and orden. A value outside these
    // lists leaves no row marked.
    val opcionesVista = listOf(
        Triple("TODOS", "Ver todas", AppIcons.widgets),
        Triple("VENTA", "Solo ventas", AppIcons.shoppingCart),
        Triple("INVENTARIO", "Solo inventario", AppIcons.inventory2),
    )
    val opcionesOrden = listOf(
        Triple("NINGUNO", "Sin orden", AppIcons.swapVert),
        Triple("FACTOR_CONVERSION", "Factor de conversión", AppIcons.straighten),
        Triple("PRECIO_DESC", "Precio de venta: mayor a menor", AppIcons.trendingDown),
    )
    AppDialog(onDismiss = onDismiss, widthDp = 400.dp) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppText("Vista", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
            // Picking a view passes the current order back unchanged and closes the dialog, so
            // each open allows one change.
            opcionesVista.forEach { (clave, etiqueta, icono) ->
                OpcionVista(etiqueta, icono, vista == clave) { onCambiar(clave, orden); onDismiss() }
            }
            HorizontalDivider(color = cs.outline)
            AppText("Ordenar por", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
            // Picking an order keeps the current view.
            opcionesOrden.forEach { (clave, etiqueta, icono) ->
                OpcionVista(etiqueta, icono, orden == clave) { onCambiar(vista, clave); onDismiss() }
            }
        }
    }
}

// Botón del selector de vista + orden. Fila dentro de AppDialog.
@Composable
private fun OpcionVista(label: String, icono: ImageVector, seleccionada: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // Hover and click share one interaction source. With indication = null, the hover styling from
    // appHover is the only press feedback.
    val hover = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(if (seleccionada) cs.primaryContainer else cs.surface)
            .appHover(interactionSource = hover)
            .clickable(interactionSource = hover, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(icono, null, Modifier.size(Dimens.smallIconSize),
            if (seleccionada) cs.onPrimaryContainer else cs.onSurfaceVariant)
        AppText(label, modifier = Modifier.weight(1f),
            style = AppTheme.typography.bodyMedium,
            color = if (seleccionada) cs.onPrimaryContainer else cs.onSurface)
        if (seleccionada) {
            AppIcon(AppIcons.checkCircle, null, Modifier.size(Dimens.smallIconSize), cs.primary)
        }
    }
}

// Porcentaje a partir de aproxEntre(a, b) con 6 decimales; null si no se puede calcular.
private fun margenDePct(a: Decimal, b: Decimal): Double? =
    aproxEntre(a, b, 6)?.toString()?.toDoubleOrNull()?.times(100)
