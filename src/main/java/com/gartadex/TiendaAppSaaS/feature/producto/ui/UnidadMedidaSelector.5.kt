package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/** Quita espacios y pasa a mayúscula — el código/abreviatura no llevan espacios. */
private fun sinEspacios(v: String, max: Int): String =
    v.filterNot { it.isWhitespace() }.uppercase().take(max)

/**
 * Extends ColumnScope so the body can take weight(1f). Header and footer stay fixed while only the
 * middle column scrolls.
 */
@Composable
private fun ColumnScope.NuevaUnidadContenido(
    state: ProductoUiState,
    callbacks: UnidadMedidaCallbacks,
    onVolver: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val ocupado = state.creandoUnidad

    // Plain remember: the typed values are lost when this content leaves composition. Going back
    // and reopening starts with an empty form.
    var nombre by remember { mutableStateOf("") }
    var abreviatura by remember { mutableStateOf("") }
    var codigo by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    var otros by remember { mutableStateOf(false) }

    val foco = remember { FocusRequester() }
    // Runs once on entry. runCatching absorbs the exception requestFocus throws if the requester
    // is not attached yet.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // Keyed on ocupado because that value is captured as a plain val. The field values are state
    // delegates read at call time, so they need no key.
    val crear = remember(ocupado, callbacks) {
        {
            // This guard repeats the button's enabled rule, because Ctrl/Cmd+Enter reaches crear
            // without going through the button. A whitespace-only nombre or abreviatura is
            // rejected, but non-blank values are sent untrimmed.
            if (!ocupado && nombre.isNotBlank() && abreviatura.isNotBlank()) {
                // Blank optional fields go out as null, not as empty strings.
                callbacks.onCreate(
                    nombre = nombre,
                    abreviatura = abreviatura,
                    codigo = codigo.ifBlank { null },
                    descripcion = descripcion.ifBlank { null },
                )
            }
        }
    }

    // Header compacto: botón volver + título.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = Dimens.SpaceSmall, top = Dimens.SpaceMedium, end = Dimens.SpaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppTooltip("Volver") {
            // Back and Cancel are disabled while creating, so the form cannot be left with a
            // request in flight.
            AppIconButton(onClick = onVolver, enabled = !ocupado) {
                AppIcon(AppIcons.Back, contentDescription = "Volver", tint = cs.onSurface)
            }
        }
        AppText("Nueva unidad", style = ty.titleLarge, color = cs.onSurface)
    }

    // weight(1f) gives this column whatever height the header and footer leave, so verticalScroll
    // has a bounded height.
    Column(
        Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Dimens.DialogContentPadding, vertical = Dimens.SpaceMedium)
            // Ctrl/Cmd + Enter crea la unidad.
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.Enter &&
                    (event.isCtrlPressed || event.isMetaPressed)) {
                    // Returning true consumes the key, so the Enter never reaches the focused
                    // field. That includes the multiline descripcion. Preview handling lets the
                    // shortcut work from any child field.
                    crear(); true
                } else false
            },
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        // ---- Mensaje de error del crear (si lo hay) ----
        state.unidadError?.let { msg ->
            AppText(msg, color = cs.error, style = ty.bodySmall)
        }

        // Nombre
        AppTextField(
            value = nombre,
            onValueChange = { nombre = it },
            modifier = Modifier.fillMaxWidth().focusRequester(foco),
            label = "Nombre de la unidad *",
            supportingText = "Referencia general en toda la empresa. Procura que sea claro, sin abreviaturas ni diminutivos.",
            leadingIcon = { AppIcon(AppIcons.Info, contentDescription = null) },
            enabled = !ocupado,
        )
        // Abreviatura — hasta 4 chars, MAYÚSCULAS, sin espacios.
        AppTextField(
            value = abreviatura,
            onValueChange = { abreviatura = sinEspacios(it, 4) },
            modifier = Modifier.fillMaxWidth(),
            label = "Abreviatura *",
            supportingText = "${abreviatura.length}/4. Se usa en facturación y en los DTE.",
            leadingIcon = { AppIcon(AppIcons.Info, contentDescription = null) },
            enabled = !ocupado,
            fontWeight = FontWeight.Bold,
        )
        // Toggle "Otros campos (opcionales)" — el click expande o
        // colapsa los campos opcionales (Código del sistema + Descripción).
        Row(
            Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .appHover(enabled = !ocupado)
                .desktopPointer(enabled = !ocupado)
                .clickable(enabled = !ocupado) { otros = !otros }
                .padding(vertical = Dimens.SpaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                "Otros campos (opcionales)",
                Modifier.weight(1f),
                color = cs.primary,
                style = ty.labelLarge,
            )
            AppIcon(
                if (otros) AppIcons.ExpandLess else AppIcons.ExpandMore,
                contentDescription = null,
                tint = cs.primary,
            )
        }
        // Contenido colapsable — visible solo con el toggle activo.
        if (otros) {
            // Collapsing the section does not clear codigo or descripcion, so previously typed
            // values are still sent on create.
            AppTextField(
                value = codigo,
                onValueChange = { codigo = it },
                modifier = Modifier.fillMaxWidth(),
                label = "Código del sistema",
                supportingText = "Para identificaciones internas futuras.",
                leadingIcon = { AppIcon(AppIcons.Info, contentDescription = null) },
                enabled = !ocupado,
            )
            AppTextField(
                value = descripcion,
                onValueChange = { descripcion = it },
                modifier = Modifier.fillMaxWidth(),
                label = "Descripción",
                supportingText = "${descripcion.length}/500",
                enabled = !ocupado,
                minLines = 3,
                maxLines = 6,
            )
        }
    }

    // Footer del form: Cancelar + Crear.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.DialogContentPadding, vertical = Dimens.SpaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppTextButton(onClick = onVolver, enabled = !ocupado) {
            AppText("Cancelar")
        }
        // Same condition as the guard in crear. Keep both in sync.
        AppButton(
            onClick = crear,
            enabled = !ocupado && nombre.isNotBlank() && abreviatura.isNotBlank(),
        ) {
            // The spinner is added before the label only while busy. The button is disabled then,
            // so a second create cannot start.
            if (ocupado) {
                AppCircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp, color = cs.onPrimary)
                Spacer(Modifier.width(8.dp))
            }
            AppText(if (ocupado) "Creando…" else "Crear", color = cs.onPrimary)
        }
    }
}
