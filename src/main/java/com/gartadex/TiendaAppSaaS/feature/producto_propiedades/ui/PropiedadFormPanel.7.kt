package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Spacing
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.ButtonVariant

// ------------------------------------------------------------------
// Diálogo: renombrar una etiqueta de OPCIÓN
// ------------------------------------------------------------------

/** Renombra una etiqueta de OPCIÓN. Muestra el valor actual y guarda el nuevo nombre en
 *  mayúsculas. */
@Composable
private fun RenombrarOpcionDialog(
    valorActual: String,
    onConfirmar: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The initial value is captured only once. If valorActual changes while the dialog is shown,
    // the field keeps the user's text.
    var texto by remember { mutableStateOf(valorActual) }
    // Recomputed on every recomposition. For example, "  rojo " becomes "ROJO". Input that is only
    // spaces gives an empty string, so valido is false.
    val nuevo = texto.trim().uppercase()
    val valido = nuevo.isNotBlank()
    val foco = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once, when the dialog first enters composition. requestFocus can
    // throw if the requester is not yet attached to a node, so a failure is swallowed and the
    // dialog opens without focus instead of crashing.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }
    AppDialog(
        onDismiss = onDismiss,
        maxWidth = 400.dp,
    ) {
        // The Done key checks valido just like the button does, so a blank name never reaches
        // onConfirmar from either path.
        AppTextField(
            value = texto,
            onValueChange = { texto = it },
            label = "Nombre de la etiqueta",
            placeholder = "EJ: ROJO",
            singleLine = true,
            imeAction = ImeAction.Done,
            onImeAction = { if (valido) onConfirmar(nuevo) },
            modifier = Modifier.fillMaxWidth().focusRequester(foco),
        )
        Text(
            "Solo cambia la etiqueta. Las opciones de los variantes y los valores ya guardados " +
            "se mantienen y muestran el nombre nuevo.",
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
        HorizontalDivider(color = cs.surfaceContainerHigh)
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm, Alignment.CenterHorizontally),
        ) {
            AppButton(onClick = onDismiss, text = "Cancelar", variant = ButtonVariant.Secondary, modifier = Modifier.weight(1f))
            AppButton(
                modifier = Modifier.weight(1f),
                enabled = valido,
                onClick = { onConfirmar(nuevo) },
                text = if (valido) "Renombrar a ${nuevo.uppercase()}" else "Renombrar",
                variant = ButtonVariant.Primary,
            )
        }
    }
}

/** Botón de cerrar (X) del encabezado; queda deshabilitado mientras se guarda. */
@Composable
private fun BotonIcono(
    callbacks: PropiedadFormCallbacks,
    state: PropiedadesUiState,
    cs: ColorScheme,
) {
    // Closing is blocked while isSubmitting is true, so the form cannot be dismissed in the middle
    // of a save.
    AppIconButton(onClick = callbacks.onCancelar, enabled = !state.isSubmitting) { AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant) }
}

/**
 * Scrollable body of the property form. esEdicion decides which fields are locked. Each change
 * goes through onUpdateFormState as a copy of the current form state.
 */
@Composable
private fun PropiedadFormScrollContent(
    modifier: Modifier,
    state: PropiedadesUiState,
    callbacks: PropiedadFormCallbacks,
    cs: ColorScheme,
    esEdicion: Boolean,
) {
    // verticalScroll comes before padding, so the padding is inside the scrolled content and
    // scrolls with it.
    Column(
        modifier.verticalScroll(rememberScrollState()).padding(horizontal = Spacing.xl, vertical = Spacing.lg),
        verticalArrangement = Arrangement.spacedBy(Spacing.lg),
    ) {
        val f = state.formState
        val update = callbacks.onUpdateFormState
        // ── Configuración base ──────────────────────────────────────────────
        FormSection("Configuración") {
            // El nombre se guarda en mayúsculas y con un máximo de 100 caracteres
            AppTextField(
                value = f.nombre,
                onValueChange = { v -> update { it.copy(nombre = v.uppercase().take(100)) } },
                label = "Nombre de la propiedad *",
                placeholder = "EJ: TALLA, COLOR…",
                enabled = !esEdicion,
                leadingIcon = { AppIcon(AppIcons.label, null, tint = cs.onSurfaceVariant) },
                supportingText = if (esEdicion) "El nombre no se puede modificar" else null,
                singleLine = true,
                imeAction = ImeAction.Done,
                maxLength = 100,
            )

            // Tipo de dato: solo lectura, con el icono del tipo
            AppTextField(
                value = f.tipoDato.displayName,
                onValueChange = {},
                readOnly = true,
                label = "Tipo de dato *",
                leadingIcon = { AppIcon(tipoDatoIcon(f.tipoDato), null, tint = cs.onSurfaceVariant) },
            )

            // In edit mode, this switch is locked along with the name and permiteDesactivado. Only
            // mayusculas stays editable when esEdicion is true.
            AppSwitch(
                checked = f.obligatoria,
                onCheckedChange = { v -> update { it.copy(obligatoria = v) } },
                title = "Obligatoria",
                enabled = !esEdicion,
            )

            // Toggle: Permite desactivado
            AppSwitch(
                checked = f.permiteDesactivado,
                onCheckedChange = { v -> update { it.copy(permiteDesactivado = v) } },
                title = "Permitir opción DESACTIVADO",
                description = "El usuario podrá apagar la propiedad. Si se desactiva, OCULTARÁ cualquier otra opción marcada en verde (ACTIVE) como informativa.",
                enabled = !esEdicion,
            )

            // This field is converted to uppercase on each keystroke. Unlike nombre, it has no
            // length cap and stays enabled in edit mode.
            AppTextField(
                value = f.mayusculas,
                onValueChange = { v -> update { it.copy(mayusculas = v.uppercase()) } },
                label = "Mayúsculas",
                singleLine = true,
                imeAction = ImeAction.Done,
            )
        }

        HorizontalDivider(color = cs.surfaceContainerHigh)

    }
}
