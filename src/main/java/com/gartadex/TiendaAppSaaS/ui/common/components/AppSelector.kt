/*
 * Provides the Compose pieces that a keyboard-navigable picker stacks from top to bottom: a header
 * row, square icon buttons for creating a new item and for opening inventory, a centered hint
 * line, and a footer with keyboard hints and optional confirm buttons. None of the pieces keeps
 * state. Every action goes to a callback the caller passes in, and enablement and visibility come
 * from parameters. Colors are read from AppTheme.colorScheme and spacing from Dimens, so the
 * pieces line up when stacked in a Column, as the preview shows.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

/**
 * Piezas compartidas de los pickers con forma de lista navegable por teclado: el
 * encabezado, los botones de ícono, la indicación y el pie.
 */
@Composable
fun AppSelectorEncabezado(
    icono: ImageVector,
    titulo: String,
    subtitulo: String? = null,
    /** null oculta la X. */
    onCerrar: (() -> Unit)? = null,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(
            start = Dimens.dialogContentPadding,
            end = Dimens.spaceMedium,
            top = Dimens.spaceLarge,
            bottom = Dimens.spaceSmall,
        ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(icono, contentDescription = null, tint = cs.primary)
        // weight(1f) gives the text column all the width left after the icon and the optional
        // close button, so a long title is cut off with an ellipsis instead of pushing the X out
        // of the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(titulo, style = AppTheme.typography.titleLarge, color = cs.onSurface, weight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Hides the subtitle when it is null, empty or only whitespace; the null check also
            // lets subtitulo be passed below as a non-null String.
            if (!subtitulo.isNullOrBlank()) {
                AppText(subtitulo, style = AppTheme.typography.labelLarge, color = cs.primary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The close button exists only when a callback is given; the tooltip text mentions Esc,
        // but this row itself handles only the click.
        if (onCerrar != null) {
            AppTooltip("Cerrar (Esc)") { AppIconButton(onClick = onCerrar) { AppIcon(AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant) } }
        }
    }
}

/**
 * Botón de ícono para crear un ítem nuevo desde el picker; [descripcion] se muestra
 * como tooltip y como descripción del ícono.
 */
@Composable
fun AppSelectorBotonNuevo(
    descripcion: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    AppTooltip(descripcion) {
        // The same enabled flag goes to the button and to desktopPointer, so both follow the same
        // state; the square size matches the height of the other controls.
        FilledIconButton(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.size(Dimens.controlHeight).desktopPointer(enabled = enabled),
            shape = MaterialTheme.shapes.small,
        ) {
            // descripcion doubles as the icon's accessibility label, so screen readers hear the
            // same text that the tooltip shows.
            AppIcon(AppIcons.add, contentDescription = descripcion, modifier = Modifier.size(20.dp))
        }
    }
}

/** El hermano de [AppSelectorBotonNuevo]: mismo tamaño, con borde y el ícono de inventario. */
@Composable
fun AppSelectorBotonProductos(
    descripcion: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    AppTooltip(descripcion) {
        // Same size and shape as AppSelectorBotonNuevo, but outlined with the divider color
        // instead of filled, so the two read as different actions when placed side by side.
        OutlinedIconButton(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.size(Dimens.controlHeight).desktopPointer(enabled = enabled),
            shape = MaterialTheme.shapes.small,
            border = BorderStroke(Dimens.borderWidth, appDividerColor),
        ) {
            // Atenuado cuando el botón está deshabilitado.
            AppIcon(AppIcons.inventory2, contentDescription = descripcion, modifier = Modifier.size(20.dp), tint = if (enabled) cs.primary else cs.onSurfaceVariant.copy(alpha = 0.38f))
        }
    }
}

/** La línea de ayuda centrada de un picker. */
@Composable
fun AppSelectorIndicacion(texto: String) {
    // The 0.6 alpha makes the hint fainter than regular onSurfaceVariant text, so it stays
    // secondary to the list.
    AppText(
        texto,
        style = AppTheme.typography.bodySmall,
        color = AppTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.dialogContentPadding),
    )
}

/**
 * El pie de un picker: la indicación del teclado a la izquierda y, si [conConfirmar],
 * los botones de cancelar y de aceptar a la derecha.
 */
@Composable
fun AppSelectorPie(conConfirmar: Boolean, onCancelar: () -> Unit, onAceptar: () -> Unit, aceptarHabilitado: Boolean) {
    val cs = AppTheme.colorScheme
    // Vertical padding is larger when the Confirm and Cancel buttons are shown, giving them room.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.dialogContentPadding, vertical = if (conConfirmar) Dimens.spaceLarge else Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With confirm buttons the hint only mentions choosing; without them it also says the
        // arrows move the selection. The weight keeps the hint to the left of the buttons.
        AppText(
            if (conConfirmar) "\u2191 \u2193 y Enter para elegir" else "\u2191 \u2193 para moverte, Enter para elegir",
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        if (conConfirmar) {
            AppTextButton(onClick = onCancelar) { AppText("Cancelar", color = AppTheme.colorScheme.onSurfaceVariant) }
            // Only Confirm follows aceptarHabilitado; Cancel is always clickable.
            AppButton(onClick = onAceptar, enabled = aceptarHabilitado) { AppText("Confirmar") }
        }
    }
}

@Preview(name = "Piezas del selector", widthDp = 480)
@Composable
private fun AppSelectorPreview() {
    // The preview is wrapped in the app theme so that the pieces show with its colors and
    // typography.
    TiendaAppSaaSTheme {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AppSelectorEncabezado(icono = AppIcons.store, titulo = "Seleccioná un proveedor", subtitulo = "Papelería técnica", onCerrar = {})
            AppSelectorBotonNuevo(descripcion = "Nuevo proveedor", onClick = {})
            AppSelectorIndicacion("↑ ↓ para moverte, Enter para elegir")
            AppSelectorPie(conConfirmar = true, onCancelar = {}, onAceptar = {}, aceptarHabilitado = true)
        }
    }
}
