package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Formulario inline para crear una persona nueva: nombre obligatorio y teléfono opcional; Enter confirma.
 */
@Composable
private fun NuevaPersonaForm(
    nombre: String,
    telefono: String,
    error: String?,
    enabled: Boolean,
    focoNombre: FocusRequester,
    onNombreChange: (String) -> Unit,
    onTelefonoChange: (String) -> Unit,
    onEnter: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // Keyed on onEnter so the handler is rebuilt when the callback changes. Only KeyDown fires, so
    // one press calls onEnter once and the matching KeyUp is ignored.
    val onKey = remember(onEnter) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
                // Returning true consumes the key, so the text field never receives Enter itself.
                onEnter(); true
            } else false
        }
    }
    // Enter (o Enter del teclado numérico) en cualquiera de los campos dispara onEnter
    val enter = Modifier.onPreviewKeyEvent(onKey)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.dialogContentPadding,
                vertical = Dimens.spaceMedium,
            ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            text = "Se guarda al instante y queda disponible para futuros préstamos. " +
                "Si ya existe alguien con ese nombre, búscala en la lista.",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodySmall,
        )
        // The error is shown only under the name field. Any non-null message, even an empty one,
        // turns on the error state.
        AppTextField(
            value = nombre,
            onValueChange = onNombreChange,
            label = "Nombre *",
            isError = error != null,
            supportingText = error,
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null, tint = cs.onSurfaceVariant) },
            enabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focoNombre)
                .then(enter),
        )
        // The phone field shares the same Enter handler, so Enter here confirms even while the
        // name is blank. Checking the name is left to onEnter.
        AppTextField(
            value = telefono,
            onValueChange = onTelefonoChange,
            label = "Teléfono (opcional)",
            leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null, tint = cs.onSurfaceVariant) },
            enabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .then(enter),
        )
    }
}

/**
 * Two people, one with zero active loans and one with one, so both list states render.
 */
@Preview(name = "Elegir contraparte", widthDp = 560, heightDp = 640)
@Composable
private fun ContraparteSelectorPreview() {
    TiendaAppSaaSTheme {
        ContraparteSelectorContent(
            model = ContraparteSelectorModel(
                contrapartes = listOf(
                    ContraparteUiModel(id = 1, nombre = "ROSA", telefono = "5550100001", prestamosActivos = 0),
                    ContraparteUiModel(id = 2, nombre = "TOMAS", telefono = "5550100002", prestamosActivos = 1),
                ),
            ),
            onEvent = {},
        )
    }
}

/**
 * Dark theme with a typed name and an error message and no people listed, to preview the form's
 * error state.
 */
@Preview(name = "Elegir contraparte con error", widthDp = 560, heightDp = 640)
@Composable
private fun ContraparteSelectorErrorPreview() {
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        ContraparteSelectorContent(
            model = ContraparteSelectorModel(nuevoNombre = "Ros", error = "Ya existe una persona con ese nombre"),
            onEvent = {},
        )
    }
}
