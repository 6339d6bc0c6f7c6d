/*
 * Renders a transfer-reason selector with preset reasons plus an "Otro" free-text option, and
 * formats decimal quantities. The field works out whether free-text mode is on from a local flag
 * or from a non-blank value that is not a preset. Picking a preset clears the flag and passes the
 * preset up. Picking "Otro" sets the flag and clears the value, and the text field then edits the
 * value through the caller's callback.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.CampoSelector
import com.gartadex.TiendaAppSaaS.feature.transferencia.domain.MotivosTraslado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/** Campo de motivo con presets + opción "Otro" (texto libre). */
@Composable
fun MotivoTrasladoField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    // The flag is needed because choosing "Otro" sets the value to "", which alone would not keep
    // free-text mode on. It is kept per field instance across recompositions.
    var otroManual by remember { mutableStateOf(false) }
    // Example: value "" with the flag false means not "Otro". A non-blank value that is not a
    // preset turns on "Otro" without the flag, so a value supplied from outside still shows the
    // text field.
    val otroActivo = otroManual || (value.isNotBlank() && !MotivosTraslado.esPreset(value))
    // Shows "Otro" in free-text mode, "Seleccionar" when empty, and otherwise the preset itself.
    val etiqueta = if (otroActivo) "Otro" else (if (value.isBlank()) "Seleccionar" else value)

    // Presets appear in PRESETS order, with "Otro" always last.
    val menu = buildList {
        MotivosTraslado.PRESETS.forEach { motivo ->
            add(AppMenuOption(motivo, {
                otroManual = false
                onValueChange(motivo)
            }, selected = !otroActivo && motivo == value))
        }
        add(AppMenuOption("Otro", {
            otroManual = true
            // Empties the value so typing starts fresh, while the flag keeps the text field
            // visible.
            onValueChange("")
        }, selected = otroActivo))
    }

    Column(modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        CampoSelector(
            label = "Motivo del traslado",
            value = etiqueta,
            icon = AppIcons.description,
            options = menu,
            enabled = enabled,
        )
        // While the flag is set, typing text equal to a preset still stays in free-text mode.
        if (otroActivo) {
            AppTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                label = "Especifica el motivo",
                leadingIcon = { AppIcon(AppIcons.notes, null, tint = cs.onSurfaceVariant) },
                enabled = enabled,
            )
        }
    }
}

/**
 * Cantidad formateada con [textoCantidad]; si hay [aritmetica], el valor se redondea antes a
 * 2 decimales, si no se formatea tal cual.
 */
fun Decimal.cantidad2(aritmetica: AritmeticaDecimal?): String {
    // With a null arithmetic, the value is formatted unrounded.
    val r = aritmetica?.redondear(this, 2) ?: this
    return r.textoCantidad()
}

/**
 * Preview with a non-empty reason in the default theme.
 */
@Preview(name = "Motivo con Otro", widthDp = 420, heightDp = 200)
@Composable
private fun MotivoTrasladoFieldPreview() {
    TiendaAppSaaSTheme {
        MotivoTrasladoField(value = "Reabastecimiento de sucursal", onValueChange = {})
    }
}

/**
 * Preview with an empty value in dark mode, which shows "Seleccionar".
 */
@Preview(name = "Motivo preset oscuro", widthDp = 420, heightDp = 120)
@Composable
private fun MotivoTrasladoFieldOscuroPreview() {
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        MotivoTrasladoField(value = "", onValueChange = {})
    }
}
