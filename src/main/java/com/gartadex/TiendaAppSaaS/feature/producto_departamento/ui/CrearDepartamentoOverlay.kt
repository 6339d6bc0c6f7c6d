/*
 * Collects a department's name, optional description and optional icon key in local Compose state,
 * then builds a CrearDepartamentoRequest and passes it to the DepartamentoViewModel. The view
 * model's uiState.isSubmitting drives the form: while it is true, the inputs and buttons are
 * disabled and the create button shows a spinner. The create button and the keyboard shortcut both
 * go through the same crear lambda. The icon picker dialog opens when a boolean flag is set, and
 * it writes its choice back into icono. Each description edit passes through mayusculaPorOracion.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.CrearDepartamentoRequest
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorField

/**
 * Overlay de creación de departamento.
 * Campos: nombre (requerido), descripción, icono.
 * Validación local; al aceptar invoca viewModel.crearDepartamento().
 */
@Composable
fun CrearDepartamentoOverlay(
    viewModel: DepartamentoViewModel,
    onDismiss: () -> Unit
) {
    val colors = AppTheme.colorScheme

    // Form values live in remember state, so they survive recomposition but reset when the overlay
    // leaves composition. An empty string stands for "no value" and is turned into null when the
    // request is built.
    var nombre by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    var icono by remember { mutableStateOf("") }
    var selectorIcono by remember { mutableStateOf(false) }

    // collectAsState recomposes on every uiState emission, so submitting and isValid are
    // recomputed each time.
    val uiState by viewModel.uiState.collectAsState()
    val submitting = uiState.isSubmitting
    // A name made only of spaces is invalid. For example, "   " keeps the create button disabled.
    val isValid = nombre.isNotBlank()

    // The lambda is rebuilt only when isValid, submitting or viewModel change. It reads nombre,
    // descripcion and icono through their state delegates at call time, so it always sends the
    // current text even though those values are not keys.
    val crear = remember(isValid, submitting, viewModel) {
        {
            // This repeats the button's enabled check because the keyboard shortcut calls crear
            // directly, whatever the button's state.
            if (isValid && !submitting) {
                // Blank optional fields become null. For example, a description of "  " is sent as
                // null, and a name of " ROPA " is sent as "ROPA".
                val desc = descripcion.trim()
                viewModel.crearDepartamento(
                    CrearDepartamentoRequest(
                        nombre = nombre.trim(),
                        descripcion = if (desc.isBlank()) null else desc,
                        icono = icono.ifBlank { null }
                    )
                )
            }
        }
    }

    val foco = remember { FocusRequester() }
    // Runs once on entry. runCatching absorbs the exception that requestFocus throws if the
    // requester is not yet attached to a node.
    LaunchedEffect(Unit) {
        runCatching { foco.requestFocus() }
    }

    // Preview events reach this column before its children, so the shortcut works while a text
    // field has focus. Returning true consumes the Enter press, so the multi-line description does
    // not also get a newline.
    Column(
        Modifier
            .fillMaxSize()
            // Ctrl/Cmd + Enter crea el departamento.
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.Enter
                    && (event.isCtrlPressed || event.isMetaPressed)
                ) { crear(); true } else false
            }
    ) {
        DepartamentoDialogHeader("Nuevo Departamento")

        // weight(1f) gives only the middle section the remaining height and makes it scroll, so
        // the header and the action row stay visible.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            AppText(
                text = "El departamento permite agrupar productos y definir propiedades comunes. "
                    + "Usa un nombre claro y representativo.",
                color = colors.onSurfaceVariant,
                style = AppTheme.typography.bodySmall
            )

            // Every edit is uppercased and then cut to 100 characters. For example, pasting 120
            // characters keeps the first 100. The counter counts spaces that trim will later
            // remove.
            AppTextField(
                value = nombre,
                onValueChange = { nombre = it.uppercase().take(100) },
                label = "Nombre del departamento",
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(foco),
                supportingText = "${nombre.length}/100",
                leadingIcon = { Icon(Icons.Outlined.Category, contentDescription = null) },
                enabled = !submitting
            )

            AppText(
                text = "Campos opcionales",
                color = colors.primary,
                style = AppTheme.typography.labelLarge
            )

            // The text is capitalized per sentence before being cut to 500 characters. This field
            // has no counter.
            AppTextField(
                value = descripcion,
                onValueChange = { descripcion = mayusculaPorOracion(it).take(500) },
                label = "Descripción",
                modifier = Modifier.fillMaxWidth(),
                leadingIcon = { Icon(Icons.Outlined.Description, contentDescription = null) },
                enabled = !submitting,
                singleLine = false,
                minLines = 3,
                maxLines = 6
            )

            // Null tells the field that no icon is chosen yet.
            IconoSelectorField(
                clave = icono.ifBlank { null },
                onClick = { selectorIcono = true },
                modifier = Modifier.fillMaxWidth(),
                enabled = !submitting
            )
        }

        // Pie de acciones.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            // Cancelar: bloqueado durante el envío.
            AppTextButton(
                onClick = { if (!submitting) onDismiss() },
                enabled = !submitting,
                content = { AppText("Cancelar") }
            )
            // "Crear" con estado loading in-place.
            AppButton(
                onClick = crear,
                enabled = isValid && !submitting,
                content = {
                    if (submitting) {
                        // The 16dp spinner replaces the label in place, so the button does not
                        // need a separate loading state.
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = colors.onPrimary,
                            strokeWidth = Dimens.progressStroke
                        )
                    } else {
                        AppText("Crear")
                    }
                }
            )
        }
    }

    // Diálogo selector de icono.
    if (selectorIcono) {
        // A null key from onSelect is stored as "", which clears the icon. Both selecting and
        // dismissing lower the flag and close the dialog.
        IconoSelectorDialog(
            iconoActual = icono.ifBlank { null },
            onSelect = { clave ->
                icono = clave.orEmpty()
                selectorIcono = false
            },
            onDismiss = { selectorIcono = false },
            titulo = "Ícono de departamento",
            grupoInicial = "Departamentos de negocio"
        )
    }
}

// Estilo oración para campos de texto libre (descripción): primera letra de cada
// frase en mayúscula; el resto del texto se deja tal cual.
fun mayusculaPorOracion(v: String): String {
    val sb = StringBuilder(v.length)
    // This starts as true so the first letter of the text is capitalized.
    var siguiente = true
    for (c in v) {
        // Only letters consume the flag, so leading spaces or digits are skipped. For example, "
        // hola" becomes "  Hola". Letters that follow are never lowercased.
        if (siguiente && c.isLetter()) { sb.append(c.titlecaseChar()); siguiente = false }
        else sb.append(c)
        // Every '.', '!' or '?' re-arms the flag, even inside a number. For example, "3.5 kg"
        // becomes "3.5 Kg", and "hola. adiós" becomes "Hola. Adiós".
        if (c == '.' || c == '!' || c == '?') siguiente = true
    }
    return sb.toString()
}
