/*
 * Shows a form for creating a brand with a name, an optional description and an optional image,
 * and sends it through MarcaViewModel.crearMarcaConImagen. The form fields live in local
 * remembered state. The view model's uiState.isSubmitting disables every input and swaps the
 * Create label for a spinner. A picked image is first held as raw bytes in porEncuadrar, which
 * opens MarcaEncuadreDialog; only an accepted crop becomes imagen, which feeds the preview and the
 * creation call. The Create button and Ctrl/Cmd+Enter share the single crear lambda.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * onDismiss is called only from the Cancel button, and onAviso is handed unchanged to the image
 * section.
 */
@Composable
internal fun CrearMarcaOverlay(
    viewModel: MarcaViewModel,
    onDismiss: () -> Unit,
    onAviso: (String) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // These fields use remember rather than rememberSaveable, so they reset whenever the overlay
    // leaves composition.
    var nombre by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    var imagen by remember { mutableStateOf<ImagenMarcaPendiente?>(null) }
    // Holds picked bytes that are not yet cropped; while it is non-null, the crop dialog at the
    // end is shown.
    var porEncuadrar by remember { mutableStateOf<ByteArray?>(null) }
    // The preview is derived from imagen; a null preview selects the placeholder icon below.
    val vistaImagen = rememberVistaImagenMarca(imagen)
    val uiState by viewModel.uiState.collectAsState()
    val submitting = uiState.isSubmitting
    val isValid = nombre.isNotBlank()
    // Re-checks validity and submitting because the keyboard shortcut bypasses the button's
    // enabled flag. Inputs are trimmed, so "  Acme " is sent as "Acme", and a description of only
    // spaces is sent as null.
    val crear: () -> Unit = {
        if (isValid && !submitting) {
            viewModel.crearMarcaConImagen(
                nombre.trim(),
                descripcion.trim().ifBlank { null },
                imagen,
            )
        }
    }
    val requester = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once on entry. runCatching swallows the exception requestFocus
    // throws if the requester is not yet attached, so a failed autofocus cannot crash the overlay.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            // Ctrl/Cmd + Enter crea la marca
            .onPreviewKeyEvent {
                // The preview handler sees keys before the text fields, so Ctrl+Enter in the
                // multiline description creates the brand instead of adding a line. Only KeyDown
                // counts, so each press fires once. Returning true consumes the event, while false
                // lets every other key reach the fields.
                if (it.type == KeyEventType.KeyDown &&
                    it.key == Key.Enter &&
                    (it.isCtrlPressed || it.isMetaPressed)
                ) {
                    crear()
                    true
                } else {
                    false
                }
            },
    ) {
        AppSelectorEncabezado(AppIcons.label, "Nueva Marca")
        // weight(1f) gives the scrolling fields the leftover height, keeping the button row pinned
        // below them.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppText(
                text = "La marca permite identificar el fabricante o línea comercial del producto. Se recomienda usar el nombre oficial sin abreviaturas.",
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
            AppTextField(
                value = nombre,
                onValueChange = { nombre = mayusculaInicialMarca(it).take(255) },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(requester),
                label = "Nombre de la marca",
                leadingIcon = { AppIcon(AppIcons.label, null) },
                enabled = !submitting,
            )
            AppTextField(
                value = descripcion,
                onValueChange = { descripcion = mayusculaPorOracionMarca(it).take(1000) },
                modifier = Modifier.fillMaxWidth(),
                label = "Descripción (opcional)",
                leadingIcon = { AppIcon(AppIcons.label, null) },
                enabled = !submitting,
                singleLine = false,
                minLines = 3,
                maxLines = 6,
            )
            MarcaImagenSeccion(
                texto = "Selecciona una imagen solo si deseas identificar visualmente la marca. Este paso es opcional.",
                textoBoton = "Seleccionar imagen",
                vista = {
                    if (vistaImagen != null) ImagenBitmapCirculo(vistaImagen, it)
                    else Box(
                        modifier = it.background(cs.secondaryContainer),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppIcon(
                            imageVector = AppIcons.image,
                            contentDescription = null,
                            modifier = Modifier.size(32.dp),
                            tint = cs.onSecondaryContainer,
                        )
                    }
                },
                enabled = !submitting,
                onElegida = { porEncuadrar = it },
                onAviso = onAviso,
                onQuitar = if (imagen != null) {
                    { imagen = null }
                } else {
                    null
                },
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Dimens.dialogContentPadding,
                    vertical = Dimens.spaceLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.Top,
        ) {
            // This guard repeats the enabled flag, so a click during submission can never dismiss
            // the overlay.
            AppTextButton(onClick = { if (!submitting) onDismiss() }, enabled = !submitting) {
                AppText("Cancelar")
            }
            AppButton(onClick = crear, enabled = isValid && !submitting) {
                // The spinner replaces the label for as long as isSubmitting stays true.
                if (submitting) {
                    AppCircularProgressIndicator(
                        Modifier.size(16.dp),
                        color = cs.onPrimary,
                        strokeWidth = Dimens.progressStroke,
                    )
                } else {
                    AppText("Crear")
                }
            }
        }
    }

    // Accepting stores the cropped result and clears the bytes, which removes the dialog.
    // Cancelling drops only the bytes, so any earlier imagen stays. subiendo is fixed at false
    // here.
    porEncuadrar?.let { bytes ->
        MarcaEncuadreDialog(
            bytes = bytes,
            textoAceptar = "Usar imagen",
            subiendo = false,
            onAceptar = {
                imagen = it
                porEncuadrar = null
            },
            onCancelar = { porEncuadrar = null },
        )
    }
}
