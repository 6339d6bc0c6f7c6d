package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

// A tappable field that shows a value or a placeholder, with a label and an optional hint or error.
@Composable
fun CampoSelector(
    valor: String,
    label: String,
    icono: ImageVector,
    error: String?,
    enabled: Boolean,
    onAbrir: () -> Unit,
    vacio: String = "Seleccionar...",
    ayuda: String? = null
) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The label turns error-coloured whenever error is non-null, matching the border below.
        AppText(label, style = AppTheme.typography.labelLarge, color = if (error != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurface)
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(Dimens.controlHeight).clip(AppTheme.shapes.small)
                .background(AppTheme.colorScheme.surface)
                .border(Dimens.borderWidth, if (error != null) AppTheme.colorScheme.error else appDividerColor, AppTheme.shapes.small)
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onAbrir)
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIcon(icono, null, modifier = Modifier.size(Dimens.smallIconSize), tint = AppTheme.colorScheme.onSurfaceVariant)
            // A blank valor, including whitespace only, shows vacio in the muted colour instead.
            AppText(
                text = if (valor.isBlank()) vacio else valor,
                modifier = Modifier.weight(1f),
                color = if (valor.isBlank()) AppTheme.colorScheme.onSurfaceVariant else AppTheme.colorScheme.onSurface,
                style = AppTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            AppIcon(AppIcons.chevronRight, null, modifier = Modifier.size(Dimens.smallIconSize), tint = AppTheme.colorScheme.onSurfaceVariant)
        }
        (error ?: ayuda)?.let {
            // When both are set, only error is shown; ayuda appears just when error is null.
            AppText(it, color = if (error != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodySmall)
        }
    }
}

/**
 * ExposedDropdownMenuBox and menuAnchor are experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ComboBoxMaterial(
    valor: String,
    opciones: List<String>,
    onValorChange: (String) -> Unit,
    label: String,
    placeholder: String,
    icono: ImageVector? = null,
    error: String? = null,
    enabled: Boolean = true,
    mensajeAyuda: String? = null,
    onBuscarTiempoReal: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Shared by both branches. In the search branch it drives the arrow icon and is set by taps,
    // focus and clearing the text.
    var expandido by remember { mutableStateOf(false) }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The search state is remembered inside this branch. If onBuscarTiempoReal switches
        // between null and non-null, buffer and jobBusqueda are dropped and start again from valor
        // and null.
        if (onBuscarTiempoReal != null) {
            // Remembered without a key, so it takes valor only on first composition; after that
            // the field shows what was typed, even if valor later changes.
            var buffer by remember { mutableStateOf(valor) }
            var jobBusqueda by remember { mutableStateOf<kotlinx.coroutines.Job?>(null) }
            // Jobs launched here are cancelled when this field leaves composition, so a debounced
            // search still waiting is never run.
            val scope = rememberCoroutineScope()

            AppText(label, style = AppTheme.typography.labelLarge, color = if (error != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurface)
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(AppTheme.colorScheme.surface)
                    .border(Dimens.borderWidth, if (error != null) AppTheme.colorScheme.error else appDividerColor, AppTheme.shapes.small)
                    .appHover(enabled)
                    .desktopPointer(enabled)
                    .clickable(enabled = enabled) { expandido = !expandido }
                    .padding(horizontal = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (icono != null) AppIcon(icono, null, modifier = Modifier.size(Dimens.smallIconSize), tint = AppTheme.colorScheme.onSurfaceVariant)
                
                // On focus the open state is set only when buffer isn't blank; losing focus always
                // closes it.
                BasicTextField(
                    value = buffer,
                    onValueChange = {
                        buffer = it
                        onValorChange(it)
                        if (it.isBlank()) {
                            // Cleared input opens the list and searches at once. The pending
                            // delayed search is cancelled first so an older query can't arrive
                            // after this one.
                            expandido = true
                            jobBusqueda?.cancel()
                            onBuscarTiempoReal(it)
                        } else {
                            // Debounce the live search while typing
                            jobBusqueda?.cancel()
                            // Each keystroke cancels the pending job, so only text left unchanged
                            // for 250 ms is searched. For example, typing "a" then "ab" 100 ms
                            // apart gives one call, with "ab", 250 ms after the second key.
                            jobBusqueda = scope.launch { delay(250); onBuscarTiempoReal(it) }
                        }
                    },
                    modifier = Modifier.weight(1f)
                        .onFocusChanged { if (it.isFocused && buffer.isNotBlank()) expandido = true else if (!it.isFocused) expandido = false },
                    singleLine = true,
                    enabled = enabled,
                    textStyle = AppTheme.typography.bodyMedium.copy(color = AppTheme.colorScheme.onSurface),
                    decorationBox = @Composable { innerTextField ->
                        if (buffer.isEmpty()) AppText(placeholder, color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
                        // The placeholder checks isEmpty, not isBlank, so a buffer of only spaces
                        // hides it.
                        innerTextField()
                    }
                )
                
                // The icon only reflects expandido. Taps on the row toggle it through the Row's
                // clickable.
                AppIcon(
                    if (expandido) AppIcons.expandLess else AppIcons.expandMore,
                    null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = AppTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            // Taps while disabled leave expandido as it is.
            ExposedDropdownMenuBox(
                expanded = expandido,
                onExpandedChange = { if (enabled) expandido = !expandido },
                modifier = Modifier.fillMaxWidth()
            ) {
                AppText(label, modifier = Modifier.padding(bottom = Dimens.spaceSmall), style = AppTheme.typography.labelLarge, color = if (error != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurface)
                // The field is read-only with an empty onValueChange, so valor changes only
                // through a menu pick passed to onValorChange.
                TextField(
                    value = valor,
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
                    textStyle = AppTheme.typography.bodyMedium.copy(color = AppTheme.colorScheme.onSurface),
                    readOnly = true,
                    placeholder = { AppText(placeholder, color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodyMedium) },
                    leadingIcon = if (icono != null) {{ AppIcon(icono, null, modifier = Modifier.size(Dimens.smallIconSize), tint = AppTheme.colorScheme.onSurfaceVariant) }} else null,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandido) },
                    isError = error != null,
                    supportingText = { AppText(error ?: mensajeAyuda ?: "", style = AppTheme.typography.bodySmall) },
                    colors = TextFieldDefaults.colors(
                        unfocusedContainerColor = AppTheme.colorScheme.surface,
                        focusedContainerColor = AppTheme.colorScheme.surface,
                        errorContainerColor = AppTheme.colorScheme.surface,
                        unfocusedTextColor = AppTheme.colorScheme.onSurface,
                        focusedTextColor = AppTheme.colorScheme.onSurface,
                        unfocusedIndicatorColor = appDividerColor,
                        focusedIndicatorColor = AppTheme.colorScheme.primary,
                        unfocusedPlaceholderColor = AppTheme.colorScheme.onSurfaceVariant,
                        focusedPlaceholderColor = AppTheme.colorScheme.onSurfaceVariant
                    ),
                    enabled = enabled
                )
                // Picking an option reports it and closes the menu. Dismissing closes it without
                // changing valor.
                ExposedDropdownMenu(expanded = expandido, onDismissRequest = { expandido = false }) {
                    opciones.forEach { opcion ->
                        DropdownMenuItem(text = { AppText(opcion, color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.bodyMedium) }, onClick = { onValorChange(opcion); expandido = false })
                    }
                }
            }
        }
        // Shown below either branch, in error colour whenever error is set, even though the text
        // is mensajeAyuda.
        mensajeAyuda?.let { AppText(it, style = AppTheme.typography.bodySmall, color = if (error != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurfaceVariant) }
    }
}
