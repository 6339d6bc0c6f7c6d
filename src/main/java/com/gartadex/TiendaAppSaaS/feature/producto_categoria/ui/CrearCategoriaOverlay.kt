/*
 * Renders a form for creating a product category inside a given department, keeping the field
 * values in local Compose state and reading the in-flight flag from the view model's uiState. The
 * Crear button and the Ctrl/Cmd+Enter shortcut both go through crear(), which builds a
 * CrearCategoriaProductoRequest and passes it to viewModel.crearCategoria. An icon picker dialog
 * is shown on top whenever the selectorIcono flag is set. The picker's choice is written back into
 * icono. mayusculaPorOracionCategoria reformats the description on every edit.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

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
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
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
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.CrearCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorField

@Composable
fun CrearCategoriaOverlay(
    viewModel: CategoriaViewModel,
    departamentoId: Long,
    onDismiss: () -> Unit,
) {
    val colorScheme = AppTheme.colorScheme

    // These values are held with remember, not rememberSaveable, so they reset on a configuration
    // change; each starts empty.
    var nombre by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    var codigoInterno by remember { mutableStateOf("") }
    var icono by remember { mutableStateOf("") }
    var selectorIcono by remember { mutableStateOf(false) }
    val uiState by viewModel.uiState.collectAsState()
    // While a request is in flight, this flag disables every input and both buttons and swaps the
    // button label for a spinner.
    val estaEnviando = uiState.isSubmitting
    // Only the name is required, and a name made only of whitespace does not count.
    val formularioValido = nombre.isNotBlank()

    // The keyboard shortcut bypasses the button's enabled state, so this guard is what prevents a
    // second submit or a submit with an invalid form. Optional fields are trimmed and sent as null
    // when empty; for example, a description of "   " becomes null. The icon is not trimmed
    // because its value comes only from the picker.
    fun crear() {
        if (!formularioValido || estaEnviando) return

        viewModel.crearCategoria(
            CrearCategoriaProductoRequest(
                departamentoId = departamentoId,
                nombre = nombre.trim(),
                descripcion = descripcion.trim().takeIf { it.isNotBlank() },
                icono = icono.takeIf { it.isNotBlank() },
                codigoInterno = codigoInterno.trim().takeIf { it.isNotBlank() },
            )
        )
    }

    val focusRequester = remember { FocusRequester() }

    // Runs once on first composition to focus the name field. runCatching keeps an exception from
    // requestFocus, such as the requester not yet being attached, from escaping the effect.
    LaunchedEffect(Unit) {
        runCatching { focusRequester.requestFocus() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                val isCtrlEnter =
                    event.type == KeyEventType.KeyDown &&
                            event.key == Key.Enter &&
                            (event.isCtrlPressed || event.isMetaPressed)

                // Returning true consumes the event. Only KeyDown matches, so one press triggers
                // one submit. Other keys return false and reach the fields normally.
                if (isCtrlEnter) {
                    crear()
                    true
                } else {
                    false
                }
            },
    ) {
        CategoriaDialogHeader(
            title = "Nueva Categoría",
        )

        // weight(1f) gives the scrolling field area whatever height is left, so the header and the
        // button row stay fixed while the fields scroll.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = Dimens.dialogContentPadding,
                    vertical = Dimens.spaceMedium,
                ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppText(
                text = "La categoría pertenece a un departamento y permite organizar los productos de forma más específica.",
                color = colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )

            AppTextField(
                value = nombre,
                onValueChange = { valor ->
                    nombre = valor.uppercase().take(100)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                label = "Nombre de la categoría",
                enabled = !estaEnviando,
                supportingText = "${nombre.length}/100",
                leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
            )

            AppText(
                text = "Campos opcionales",
                color = colorScheme.primary,
                style = AppTheme.typography.labelLarge,
            )

            AppTextField(
                value = descripcion,
                onValueChange = { descripcion = mayusculaPorOracionCategoria(it) },
                modifier = Modifier.fillMaxWidth(),
                label = "Descripción",
                enabled = !estaEnviando,
                singleLine = false,
                minLines = 3,
                maxLines = 6,
                leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) },
            )

            AppTextField(
                value = codigoInterno,
                onValueChange = { codigoInterno = it.uppercase() },
                modifier = Modifier.fillMaxWidth(),
                label = "Código interno (opcional)",
                enabled = !estaEnviando,
                leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
            )

            IconoSelectorField(
                clave = icono.takeIf { it.isNotBlank() },
                onClick = { selectorIcono = true },
                modifier = Modifier.fillMaxWidth(),
                enabled = !estaEnviando,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Dimens.dialogContentPadding,
                    vertical = Dimens.spaceLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(
                Dimens.spaceMedium,
                Alignment.End,
            ),
            verticalAlignment = Alignment.Top,
        ) {
            AppTextButton(
                onClick = { if (!estaEnviando) onDismiss() },
                enabled = !estaEnviando,
            ) {
                AppText("Cancelar")
            }

            AppButton(
                onClick = { crear() },
                enabled = formularioValido && !estaEnviando,
            ) {
                // The spinner replaces the label inside the button.
                if (estaEnviando) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = colorScheme.onPrimary,
                        strokeWidth = Dimens.progressStroke,
                    )
                } else {
                    AppText("Crear")
                }
            }
        }
    }

    // The dialog is placed outside the Column so it draws over the form. A null selection clears
    // the icon to an empty string, which crear() then sends as null.
    if (selectorIcono) {
        IconoSelectorDialog(
            iconoActual = icono.takeIf { it.isNotBlank() },
            onSelect = { seleccionado ->
                icono = seleccionado.orEmpty()
                selectorIcono = false
            },
            onDismiss = { selectorIcono = false },
            titulo = "Ícono de categoría",
        )
    }
}

// ─────────────────────────────────────────────────────────────
// Formateador: convierte el texto a mayúscula por oración.
// Pone mayúscula al primer caracter alfabético después de:
// - el inicio del texto
// - cualquier signo de terminación (. ! ?)
// ─────────────────────────────────────────────────────────────
fun mayusculaPorOracionCategoria(v: String): String {
    val builder = StringBuilder(v.length)
    // Starts true so that the first letter of the text is capitalized.
    var siguienteEnMayuscula = true

    for (c in v) {
        when {
            // Only a letter consumes the pending flag, so spaces, digits and symbols between a
            // terminator and the next word are passed through unchanged. For example, "hola.
            // ¿qué?" becomes "Hola. ¿Qué?": the period sets the flag, while the space and "¿"
            // leave it set until "q".
            siguienteEnMayuscula && c.isLetter() -> {
                // Other letters are appended as typed, so capitals the user already entered are
                // never lowercased.
                builder.append(c.titlecaseChar())
                siguienteEnMayuscula = false
            }
            c == '.' || c == '!' || c == '?' -> {
                builder.append(c)
                siguienteEnMayuscula = true
            }
            else -> builder.append(c)
        }
    }

    return builder.toString()
}
