package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.Spacing
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonStyle
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

@Composable
fun ComboDetalleDialog(
    combo: ComboUiModel,
    onDismiss: () -> Unit,
    onAgregar: (cantidad: Double) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // A zero or negative minimum sale quantity falls back to 1.0, so the minimum is always
    // positive.
    val minimo = combo.cantidadMinimaVenta.takeIf { it > 0.0 } ?: 1.0
    // Starts at 1.0 when the minimum is fractional and at the minimum otherwise, e.g. minimum 0.25
    // starts at 1.0 and minimum 3 starts at 3. Keyed on the combo id, so opening a different combo
    // resets the quantity.
    var cantidad by remember(combo.id) { mutableStateOf(if (minimo < 1.0) 1.0 else minimo) }
    val foco = remember { FocusRequester() }
    // Pide el foco al abrir el diálogo; si falla, se ignora.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // A blank unit name is treated the same as having no unit.
    val unidad = combo.unidadMedidaNombre?.takeIf { it.isNotBlank() }

    AppDialog(onDismiss = onDismiss, maxWidth = Dimens.posSelectorWidth) {
        Text(
            "Combo",
            style = ty.caption,
            color = cs.textSecondary,
            modifier = Modifier.padding(bottom = Spacing.xxs),
        )
        // A missing name shows a dash.
        Text(
            combo.nombre ?: "—",
            style = ty.subtitle1,
            color = cs.textPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            formatMoney(combo.precioVenta),
            style = ty.subtitle2,
            color = cs.primary,
            modifier = Modifier.padding(top = Spacing.xxs, bottom = Spacing.md),
        )

        Text("Cantidad", style = ty.caption, color = cs.textSecondary)
        Spacer(Modifier.height(Spacing.xxs))
        CantidadControl(
            cantidad = cantidad,
            minimo = minimo,
            enabled = true,
            unidad = unidad,
            onChange = { cantidad = it },
        )

        Spacer(Modifier.height(Spacing.lg))
        // Re-checked on every recomposition; while the quantity is below the minimum, the add
        // button is disabled and the warning below is shown.
        val cantOk = cantidad >= minimo
        AppButton(
            text = "Agregar a la venta",
            icon = Icons.Filled.AddShoppingCart,
            style = AppButtonStyle.PrimarySolid,
            enabled = cantOk,
            onClick = { onAgregar(cantidad) },
            modifier = Modifier.fillMaxWidth(),
        )
        if (!cantOk) {
            Text(
                "La cantidad mínima es " + formatearCantidad(minimo, unidad, conUnidad = true) + ".",
                style = ty.caption,
                color = cs.warning,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = Spacing.xxs)
                    .fillMaxWidth(),
            )
        }
    }
}
