/*
 * Edits an existing product category inside an overlay. On open it asks the view model to load the
 * category by id, copies the loaded values into local editable state once they arrive, and on save
 * sends an update request built from those fields. The view model's uiState decides what the body
 * shows (spinner, error with retry, or form) and whether inputs are locked. The save button and
 * Ctrl/Cmd+Enter both go through one guarded lambda, and the icon picker dialog is drawn over the
 * form while selectorIcono is set.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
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
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ActualizarCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.ui.common.components.fechaCorta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorField

/**
 * Needs a CategoriaViewModel that exposes uiState and provides the load, update and cancel calls
 * used below. onDismiss is called only from Cancel, right after the view model's edit state is
 * cleared.
 */
@Composable
fun EditarCategoriaOverlay(
    categoriaId: Long,
    viewModel: CategoriaViewModel,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme

    val uiState by viewModel.uiState.collectAsState()
    // Field values start empty and are remembered so typing survives recomposition. Whenever cat
    // changes to a different value, the effect below overwrites them, replacing any unsaved edits.
    var nombre by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    var codigoInterno by remember { mutableStateOf("") }
    var icono by remember { mutableStateOf("") }
    // True while the icon picker dialog at the end of this function is showing.
    var selectorIcono by remember { mutableStateOf(false) }

    // Filters out a category loaded for another id. For example, if categoriaEnEdicion holds id 7
    // and this overlay was opened for 9, cat is null, so the form stays hidden and saving stays
    // blocked until id 9 loads.
    val cat = uiState.categoriaEnEdicion?.takeIf { it.id == categoriaId }
    val submitting = uiState.isSubmitting
    // Locks every field and the save button while loading, while a save is in flight, or while no
    // matching category is loaded.
    val bloqueado = uiState.isLoadingEdicion || submitting || cat == null
    // Only the name is required, and a name of only spaces fails because isNotBlank ignores
    // whitespace.
    val isValid = nombre.isNotBlank()

    // Keyed on categoriaId, so the category is loaded again if the same overlay is reused with
    // another id.
    LaunchedEffect(categoriaId) {
        viewModel.cargarCategoriaParaEditar(categoriaId)
    }

    // Fills the fields from the server copy only after it arrives. A null cat leaves the current
    // values as they are.
    LaunchedEffect(cat) {
        if (cat != null) {
            nombre = cat.nombre
            descripcion = cat.descripcion.orEmpty()
            codigoInterno = cat.codigoInterno.orEmpty()
            icono = cat.icono.orEmpty()
        }
    }

    // Checks validity and lock state again because the keyboard shortcut bypasses the button's
    // enabled flag. Name and description are trimmed, and blank optional fields are sent as null.
    // For example, a description of "   " becomes null and a name of "  ABC " becomes "ABC". icono
    // is sent without trimming.
    val guardar = {
        if (isValid && !bloqueado) {
            viewModel.actualizarCategoria(
                categoriaId = categoriaId,
                request = ActualizarCategoriaProductoRequest(
                    nombre = nombre.trim(),
                    descripcion = descripcion.trim().takeIf { it.isNotBlank() },
                    icono = icono.takeIf { it.isNotBlank() },
                    codigoInterno = codigoInterno.trim().takeIf { it.isNotBlank() }
                )
            )
        }
    }

    // Ctrl/Cmd + Enter guarda los cambios
    val keyHandler: (KeyEvent) -> Boolean = { event: KeyEvent ->
        if (event.type == KeyEventType.KeyDown && event.key == Key.Enter && (event.isCtrlPressed || event.isMetaPressed)) {
            // Reacts only to KeyDown, so one press saves once. Returning true consumes the event,
            // so Ctrl/Cmd+Enter never reaches the focused text field and inserts no newline into
            // the description.
            guardar()
            true
        } else false
    }

    // A preview handler on the root column sees key events before the focused child field does, so
    // the shortcut works from any input.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(keyHandler)
    ) {
        CategoriaDialogHeader(
            title = "Editar Categoría"
        )

        // weight(1f) gives the body all leftover height, keeping the header at the top and the
        // action row at the bottom while the form scrolls.
        Box(modifier = Modifier
            .fillMaxWidth()
            .weight(1f)) {
            // Branch order matters: loading wins over a stale error, and an error wins over a
            // cached category. If none apply, for example before loading has started, the body
            // stays empty.
            when {
                uiState.isLoadingEdicion -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(28.dp)
                        )
                    }
                }

                // Retry runs the same load call as the initial effect.
                uiState.errorEdicion != null -> {
                    ErrorSeccionView(
                        uiState.errorEdicion!!,
                        { viewModel.cargarCategoriaParaEditar(categoriaId) },
                        false,
                        modifier = Modifier.padding(Dimens.dialogContentPadding)
                    )
                }

                // The form is shown only for a category whose id matches categoriaId.
                cat != null -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(
                                horizontal = Dimens.dialogContentPadding,
                                vertical = Dimens.spaceMedium
                            ),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
                    ) {
                        // Resumen
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(AppTheme.shapes.large)
                                .background(cs.surfaceVariant)
                                .padding(Dimens.spaceMedium),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clip(AppTheme.shapes.large)
                                    .background(
                                        cs.primary.copy(alpha = 0.15f)
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                AppIcon(
                                    imageVector = AppIcons.category,
                                    contentDescription = null,
                                    tint = cs.primary
                                )
                            }

                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                                ) {
                                    // Icon and tint switch together on the activo flag: a primary
                                    // check when active, an error-coloured cancel when inactive.
                                    AppIcon(
                                        imageVector = if (cat.activo) AppIcons.checkCircle else AppIcons.cancel,
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp),
                                        tint = if (cat.activo) cs.primary else cs.error
                                    )
                                    AppText(
                                        text = if (cat.activo) "Categoría activa" else "Categoría inactiva",
                                        typography =AppTheme.typography.labelMedium,
                                        color = cs.onSurface
                                    )
                                }
                                // A missing creation date passes a dash to fechaCorta instead of
                                // null.
                                AppText(
                                    text = "Creada el ${fechaCorta(cat.fechaCreacion ?: "—")}",
                                    typography =AppTheme.typography.bodySmall,
                                    color = cs.onSurfaceVariant
                                )
                            }
                        }

                        AppText(
                            text = "La categoría pertenece a un departamento y permite clasificar productos de forma más específica.",
                            typography =AppTheme.typography.bodySmall,
                            color = cs.onSurfaceVariant
                        )

                        // Input is uppercased and cut to 100 characters, so pasting 120 characters
                        // keeps the first 100 and the counter reads 100/100.
                        AppTextField(
                            value = nombre,
                            onValueChange = { nombre = it.uppercase().take(100) },
                            label = "Nombre de la categoría",
                            modifier = Modifier.fillMaxWidth(),
                            supportingText = "${nombre.length}/100",
                            leadingIcon = {
                                AppIcon(imageVector = AppIcons.category, contentDescription = null)
                            },
                            enabled = !bloqueado
                        )

                        // Each edit goes through mayusculaPorOracionCategoria before it is stored.
                        // The field has no length cap. Plain Enter inserts a newline, while
                        // Ctrl/Cmd+Enter is consumed by the save shortcut.
                        AppTextField(
                            value = descripcion,
                            onValueChange = { descripcion = mayusculaPorOracionCategoria(it) },
                            label = "Descripción",
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = {
                                AppIcon(imageVector = AppIcons.category, contentDescription = null)
                            },
                            enabled = !bloqueado,
                            singleLine = false,
                            minLines = 3,
                            maxLines = 6
                        )

                        // Uppercased with no length cap. It is sent as null when left blank.
                        AppTextField(
                            value = codigoInterno,
                            onValueChange = { codigoInterno = it.uppercase() },
                            label = "Código interno (opcional)",
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = {
                                AppIcon(imageVector = AppIcons.category, contentDescription = null)
                            },
                            enabled = !bloqueado
                        )

                        // A blank icono is passed as null so the field shows no selection. Tapping
                        // it only opens the picker dialog below.
                        IconoSelectorField(
                            clave = icono.ifBlank { null },
                            onClick = { selectorIcono = true },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !bloqueado
                        )
                    }
                }

                else -> {}
            }
        }

        // Acciones
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Dimens.dialogContentPadding,
                    vertical = Dimens.spaceLarge
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.Top
        ) {
            // Disabled only while submitting, so the user can still cancel during loading or after
            // an error. It clears the view model's edit state before closing.
            AppTextButton(
                onClick = {
                    viewModel.cancelarEdicionCategoria()
                    onDismiss()
                },
                enabled = !submitting
            ) {
                AppText("Cancelar")
            }

            // Uses the same condition as the guard in guardar, so the button and the shortcut
            // agree on when saving is allowed.
            AppButton(
                onClick = guardar,
                enabled = isValid && !bloqueado
            ) {
                // While a save is in flight, a small spinner replaces the label.
                if (submitting) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = cs.onPrimary,
                        strokeWidth = Dimens.progressStroke
                    )
                } else {
                    AppText("Guardar cambios")
                }
            }
        }
    }

    // Drawn outside the column so it overlays the whole form. A null choice is stored as "", which
    // guardar later sends as a null icon.
    if (selectorIcono) {
        IconoSelectorDialog(
            iconoActual = icono.ifBlank { null },
            onSelect = { icono = it ?: ""; selectorIcono = false },
            onDismiss = { selectorIcono = false },
            titulo = "Ícono de categoría"
        )
    }
}
