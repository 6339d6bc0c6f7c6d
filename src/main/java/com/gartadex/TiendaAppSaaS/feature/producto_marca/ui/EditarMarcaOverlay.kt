/*
 * Composable overlay that edits one brand's name and description, and separately its image. It
 * asks the view model to load the brand for marcaId and copies the loaded values into local text
 * state. On save it sends an update request. The view model's uiState flags for loading, error,
 * submitting and uploading decide what the body shows and which controls are locked. A picked
 * image is kept as raw bytes until the framing dialog confirms it, then uploaded through its own
 * view model call. The dialog closes when the upload flag returns to false, and Cancel clears the
 * view model's edit state before calling onDismiss.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.ActualizarMarcaRequest
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Edicion de una marca en un overlay. La imagen se gestiona ahi mismo (boton
 * "Actualizar imagen") y se sube tras el encuadre. El guardado de los datos
 * tambien puede hacerse con Ctrl+Enter (o Cmd+Enter).
 */
@Composable
fun EditarMarcaOverlay(
    marcaId: Long,
    viewModel: MarcaViewModel,
    onDismiss: () -> Unit,
    onAviso: (String) -> Unit
) {
    val colors = AppTheme.colorScheme
    val uiState by viewModel.uiState.collectAsState()
    // Editable copies of the brand fields, filled from the loaded brand by the effect below; they
    // survive recomposition but start empty again if the overlay leaves composition.
    var nombre by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    // Bytes of an image the user picked but has not yet framed and uploaded; while non-null, the
    // framing dialog at the end of this function is shown.
    var porEncuadrar by remember { mutableStateOf<ByteArray?>(null) }

    // takeIf ignores a marcaEnEdicion left over from another id: if state still holds brand 7
    // while marcaId is 9, marca is null, so the form stays hidden and locked until brand 9
    // arrives.
    val marca = uiState.marcaEnEdicion?.takeIf { it.id == marcaId }
    val isSubmitting = uiState.isSubmitting
    val subiendoImagen = uiState.subiendoImagen
    // One lock flag used both by the fields' enabled state and inside guardar, so the keyboard
    // shortcut obeys the same rule as the save button.
    val bloqueado = uiState.isLoadingEdicion || isSubmitting || subiendoImagen || marca == null
    // Only a non-blank name counts as valid: "   " is rejected, while " A " passes and is trimmed
    // on save.
    val isValid = nombre.isNotBlank()
    // False when marca is null or its urlImagen is null or blank; this drives both the summary
    // avatar and the image section texts.
    val tieneImagen = !marca?.urlImagen.isNullOrBlank()

    // Runs on first composition and again whenever marcaId changes, reloading the brand to edit.
    LaunchedEffect(marcaId) { viewModel.cargarMarcaParaEditar(marcaId) }
    // Keyed on marca, so each time the view model emits a brand that is not equal to the previous
    // one, the fields are overwritten, including any unsaved typing; a null description becomes
    // "".
    LaunchedEffect(marca) { marca?.let { nombre = it.nombre; descripcion = it.descripcion.orEmpty() } }
    // trasSubir holds the previous value of subiendoImagen so the effect can detect the end of an
    // upload.
    var trasSubir by remember { mutableStateOf(false) }
    // Trace: on the first run both values are false and nothing happens. When an upload starts
    // (false to true), trasSubir becomes true. When it ends (true to false), porEncuadrar is
    // cleared, closing the dialog; the code does not check whether the upload succeeded.
    LaunchedEffect(subiendoImagen) {
        if (trasSubir && !subiendoImagen) porEncuadrar = null
        trasSubir = subiendoImagen
    }

    // Checks validity and the lock again, so a call from the shortcut while disabled does nothing;
    // the trailing Unit makes the lambda's result Unit so it can be passed as onClick.
    val guardar = {
        if (isValid && !bloqueado) {
            // The name is trimmed, and a blank description is sent as null: "  Acme " becomes
            // "Acme", and "   " becomes null.
            viewModel.actualizarMarca(
                marcaId,
                ActualizarMarcaRequest(nombre.trim(), descripcion.trim().ifBlank { null })
            )
        }
        Unit
    }

    // Ctrl+Enter (o Cmd+Enter) guarda los cambios.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent {
                // Preview handling on the Column sees the key before the focused text field does,
                // so Ctrl/Cmd+Enter saves instead of adding a line to the multi-line description;
                // only KeyDown is matched, so one press saves once.
                if (it.type == KeyEventType.KeyDown && it.key == Key.Enter &&
                    (it.isCtrlPressed || it.isMetaPressed)
                ) {
                    guardar()
                    // Returning true consumes the Enter press.
                    true
                } else {
                    // Every other key is passed on to the focused field.
                    false
                }
            }
    ) {
        AppSelectorEncabezado(
            icono = AppIcons.label,
            titulo = "Editar Marca"
        )

        // weight(1f) gives the body all the height left over, keeping the header at the top and
        // the button row at the bottom.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Branch order matters: loading wins over error, and error wins over the form; if none
            // applies (no brand yet, no loading, no error), the body stays empty.
            when {
                uiState.isLoadingEdicion -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                }

                // Retry repeats the same load call that the first effect makes.
                uiState.errorEdicion != null -> ErrorSeccionView(
                    message = uiState.errorEdicion!!,
                    onRetry = { viewModel.cargarMarcaParaEditar(marcaId) },
                    loading = false,
                    modifier = Modifier.padding(Dimens.dialogContentPadding)
                )

                // Inside this branch marca is smart-cast to non-null, so its fields are read
                // directly below.
                marca != null -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(
                            horizontal = Dimens.dialogContentPadding,
                            vertical = Dimens.spaceMedium
                        ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
                ) {
                    // Read-only summary card showing the avatar and the active or inactive status;
                    // it has no edit controls.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(AppTheme.shapes.large)
                            .background(colors.surfaceVariant)
                            .padding(Dimens.spaceMedium),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Without a usable image URL, a tinted box with the label icon stands in
                        // for the avatar.
                        if (tieneImagen) {
                            MarcaImagenCirculo(marca.urlImagen, marca.nombre, Modifier.size(40.dp))
                        } else {
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clip(AppTheme.shapes.large)
                                    .background(colors.primary.copy(alpha = 0.15f)),
                                contentAlignment = Alignment.Center
                            ) {
                                AppIcon(icon = AppIcons.label, tint = colors.primary)
                            }
                        }
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The boolean estado picks the icon, tint and text together, so
                                // all three always agree.
                                AppIcon(
                                    icon = if (marca.estado) AppIcons.checkCircle else AppIcons.cancel,
                                    modifier = Modifier.size(16.dp),
                                    tint = if (marca.estado) colors.primary else colors.error
                                )
                                AppText(
                                    text = if (marca.estado) "Marca activa" else "Marca inactiva",
                                    style = AppTheme.typography.labelMedium,
                                    color = colors.onSurface
                                )
                            }
                            AppText(
                                text = "La imagen de la marca se gestiona desde la opción de imagen.",
                                style = AppTheme.typography.bodySmall,
                                color = colors.onSurfaceVariant
                            )
                        }
                    }
                    AppText(
                        text = "Nombre oficial de la marca. Evita abreviaturas o nombres informales.",
                        style = AppTheme.typography.bodySmall,
                        color = colors.onSurfaceVariant
                    )
                    AppTextField(
                        value = nombre,
                        onValueChange = { nombre = mayusculaInicialMarca(it).take(255) },
                        modifier = Modifier.fillMaxWidth(),
                        label = "Nombre de la marca",
                        leadingIcon = { AppIcon(icon = AppIcons.label) },
                        enabled = !bloqueado
                    )
                    AppTextField(
                        value = descripcion,
                        onValueChange = { descripcion = mayusculaPorOracionMarca(it).take(1000) },
                        modifier = Modifier.fillMaxWidth(),
                        label = "Descripción",
                        leadingIcon = { AppIcon(icon = AppIcons.label) },
                        enabled = !bloqueado,
                        singleLine = false,
                        minLines = 3,
                        maxLines = 6
                    )
                    // Image changes are separate from the save button: onElegida only stores the
                    // picked bytes, which opens the framing dialog; uploading happens from that
                    // dialog.
                    MarcaImagenSeccion(
                        texto = if (tieneImagen)
                            "Puedes actualizar o eliminar la imagen sin guardar cambios de los datos de la marca."
                        else
                            "Agregar una imagen es opcional y no guarda los cambios de los datos de la marca.",
                        textoBoton = if (tieneImagen) "Actualizar imagen" else "Agregar imagen",
                        vista = { modifier ->
                            if (tieneImagen) {
                                MarcaImagenCirculo(marca.urlImagen, marca.nombre, modifier)
                            } else {
                                Box(
                                    modifier = modifier.background(colors.secondaryContainer),
                                    contentAlignment = Alignment.Center
                                ) {
                                    AppIcon(
                                        icon = AppIcons.image,
                                        modifier = Modifier.size(32.dp),
                                        tint = colors.onSecondaryContainer
                                    )
                                }
                            }
                        },
                        enabled = !bloqueado,
                        onElegida = { porEncuadrar = it },
                        onAviso = onAviso
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Dimens.dialogContentPadding,
                    vertical = Dimens.spaceLarge
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            // Cancel stays usable while loading or on error, but not while a save or upload is in
            // progress; cancelarEdicion runs before onDismiss so the view model drops the edited
            // brand.
            AppTextButton(
                onClick = { viewModel.cancelarEdicion(); onDismiss() },
                enabled = !isSubmitting && !subiendoImagen
            ) {
                AppIcon(icon = AppIcons.close)
                Spacer(Modifier.width(6.dp))
                AppText("Cancelar")
            }
            // The enabled condition matches the check inside guardar.
            AppButton(onClick = guardar, enabled = isValid && !bloqueado) {
                // While submitting, a small spinner replaces the label; the button stays disabled
                // because isSubmitting makes bloqueado true.
                if (isSubmitting) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = colors.onPrimary,
                        strokeWidth = Dimens.progressStroke
                    )
                } else {
                    AppText("Guardar cambios")
                }
            }
        }
    }

    // Previa con encuadre al actualizar la imagen; al confirmar sube y cierra la previa.
    porEncuadrar?.let { bytes ->
        MarcaEncuadreDialog(
            bytes = bytes,
            textoAceptar = "Subir",
            subiendo = subiendoImagen,
            onAceptar = { viewModel.actualizarImagenMarca(marcaId, it) },
            onCancelar = { if (!subiendoImagen) porEncuadrar = null }
        )
    }
}
