package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Sección de márgenes (mínimo y sugerido) y de redondeo de precios.
@Composable
private fun ColumnScope.FormularioVentas(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
    cs: ColorScheme,
) {
    Rotulo(
        "Margen mínimo",
        "Piso de los precios sugeridos. También es el piso del descuento por línea.",
    )
    Chips(
        opciones = OPCIONES_MARGEN_MINIMO,
        seleccion = c.margenMinimo,
        enabled = enabled,
        texto = { "$it%" },
        onClick = { vm.setMargenMinimo(it) },
    )

    AppDivider()

    Rotulo("Margen sugerido", "El que se preselecciona al abrir el análisis.")
    // Only values at or above the current minimum are offered, so a suggested margin below the
    // floor can't be picked. If the stored default is under the floor, no chip is highlighted. 0
    // is labelled "costo".
    Chips(
        opciones = OPCIONES_MARGEN_DEFAULT.filter { it >= c.margenMinimo },
        seleccion = c.margenDefault,
        enabled = enabled,
        texto = { if (it == 0) "costo" else "$it%" },
        onClick = { vm.setMargenDefault(it) },
    )
    // The margin error is shown right under the suggested-margin chips.
    c.margenError?.let {
        AppText(it, color = cs.error, style = AppTheme.typography.bodySmall)
    }

    AppDivider()

    Rotulo("Redondeo de precios", "Escalones que se ofrecen en las sugerencias. Se pueden combinar.")
    TipoRedondeo.entries.forEach { tipo ->
        val seleccionado = tipo in c.tiposRedondeo
        // Quedarse con al menos un tipo activo: bloquea desmarcar si es el único.
        val habil = enabled && !(seleccionado && c.tiposRedondeo.size == 1)
        // The whole row carries the click so the label also toggles. With `habil` false the row
        // has no click at all, so the only active type can't be cleared.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .then(
                    if (habil) Modifier.appHover().desktopPointer().clickable { vm.toggleRedondeo(tipo) }
                    else Modifier,
                )
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // `onCheckedChange` is null so the row's `clickable` stays the only toggle handler
            // here.
            AppCheckbox(
                checked = seleccionado,
                onCheckedChange = null,
                enabled = habil,
            )
            // Dimmed whenever the row is locked, including the sole selected type.
            AppText(
                tipo.label,
                color = if (habil) cs.onSurface else cs.onSurface.copy(alpha = 0.5f),
                style = AppTheme.typography.bodyMedium,
            )
        }
    }
    c.redondeoError?.let {
        AppText(it, color = cs.error, style = AppTheme.typography.bodySmall)
    }
}

/** Rótulo + detalle de una sección del formulario. */
@Composable
private fun Rotulo(titulo: String, detalle: String) {
    AppText(titulo, style = AppTheme.typography.titleSmall)
    AppText(
        detalle,
        style = AppTheme.typography.bodySmall,
        color = AppTheme.colors.onSurface.copy(alpha = 0.6f),
    )
}

/** Fila de entradas con la seleccionada resaltada. Desactiva el uso (mantiene la lectura). */
@Composable
private fun Chips(
    opciones: List<Int>,
    seleccion: Int,
    enabled: Boolean,
    texto: (Int) -> String,
    onClick: (Int) -> Unit,
) {
    val cs = AppTheme.colors
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        opciones.forEach { valor ->
            val elegido = valor == seleccion
            val etiqueta = texto(valor)
            // Accessibility label for the click action, e.g. option 5 gives "Seleccionar 5%".
            val accion = "Seleccionar $etiqueta"
            // `weight(1f)` gives every chip an equal share of the row. 44.dp is the minimum touch
            // height.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp)
                    .clip(AppTheme.shapes.small)
                    .background(if (elegido) cs.primary.copy(alpha = 0.15f) else cs.surface)
                    .border(
                        width = if (elegido) 2.dp else 1.dp,
                        color = if (elegido) cs.primary else cs.onSurface.copy(alpha = 0.2f),
                        shape = AppTheme.shapes.small,
                    )
                    // Si está deshabilitado, no se engancha el clic.
                    .then(
                        if (enabled) {
                            // `RadioButton` role, because exactly one value is chosen at a time.
                            Modifier
                                .appHover()
                                .desktopPointer()
                                .clickable(role = Role.RadioButton, onClickLabel = accion) { onClick(valor) }
                        } else Modifier,
                    )
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                AppText(
                    etiqueta,
                    color = when {
                        // Selection wins over `enabled`, so the chosen value stays highlighted and
                        // readable while the form is disabled.
                        elegido -> cs.primary
                        enabled -> cs.onSurface
                        else -> cs.onSurface.copy(alpha = 0.4f)
                    },
                    style = AppTheme.typography.labelLarge,
                )
            }
        }
    }
}
