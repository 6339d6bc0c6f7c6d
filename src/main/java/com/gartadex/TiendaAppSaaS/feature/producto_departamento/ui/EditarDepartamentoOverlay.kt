/*
 * Loads one department through the view model, fills a local form (name, description, icon) once
 * the matching record arrives, and sends an update request on save. Loading, error and submitting
 * flags come from the collected `uiState` and are folded into `dep`, `submitting` and `bloqueado`,
 * which gate both the fields and the save path. The form text lives in remembered state owned by
 * this composable. One effect triggers the load; a second effect copies the record into the form
 * when it appears. The Save button and the Ctrl/Cmd+Enter shortcut both go through `guardar`, and
 * the icon picker dialog is driven by `selectorIcono`.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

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
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.ActualizarDepartamentoRequest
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
 * Overlay contextual del departamento — no es dialog genérico.
 *
 * Responsabilidades:
 * - Cargar y mostrar el departamento a editar
 * - Formulario: nombre, descripción e ícono
 * - Informativos: estado activo/inactivo y fecha de creación
 * - Action bar sticky con Cancelar y Guardar cambios
 * - Atajo de teclado Ctrl+Enter / Cmd+Enter para guardar
 */
@Composable
fun EditarDepartamentoOverlay(
    departamentoId: Long,
    viewModel: DepartamentoViewModel,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // `collectAsState` recomposes this composable on each new `uiState` emission, so every derived
    // value below is recomputed from the latest state.
    val uiState by viewModel.uiState.collectAsState()

    // The form fields start empty and stay empty until the effect keyed on `dep` copies the loaded
    // record into them. They are remembered across recompositions but are not keyed on
    // `departamentoId`.
    var nombre by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    var icono by remember { mutableStateOf("") }
    // When true, the icon picker dialog at the end of the composable is shown. Both of the
    // dialog's callbacks set it back to false.
    var selectorIcono by remember { mutableStateOf(false) }

    // A record whose id differs from the requested one is treated as absent. For example, leftover
    // edit state for id 7 while opening id 9 gives `dep == null`, so the form stays blocked until
    // record 9 arrives.
    val dep = uiState.departamentoEnEdicion?.takeIf { it.id == departamentoId }
    val submitting = uiState.isSubmitting
    // Disables the fields and saving while loading, while a save is in flight, or while no
    // matching record exists yet.
    val bloqueado = uiState.isLoadingEdicion || submitting || dep == null

    // Only the name is required. A name of only spaces such as "   " is invalid, because
    // `isNotBlank` ignores whitespace.
    val isValid = nombre.isNotBlank()

    // Carga inicial al montar
    LaunchedEffect(departamentoId) {
        // Keyed on `departamentoId`, so the load runs once on first composition and again only if
        // the id changes.
        viewModel.cargarDepartamentoParaEditar(departamentoId)
    }

    // Pre-llena formulario al llegar los datos
    LaunchedEffect(dep) {
        // This runs each time the `dep` key changes, and each run overwrites whatever the user has
        // typed. Null description or icon become "" so the text fields and the picker always get a
        // non-null string.
        if (dep != null) {
            nombre      = dep.nombre
            descripcion = dep.descripcion  ?: ""
            icono       = dep.icono        ?: ""
        }
    }

    // This local function reads the state of the current composition. Both the Save button and the
    // keyboard shortcut call it.
    fun guardar() {
        // The guard is repeated here because the keyboard shortcut does not pass through the
        // button's `enabled` flag. Without it, Ctrl+Enter could save while loading or while a save
        // is already submitting.
        if (!isValid || bloqueado) return
        // The name and description are trimmed, and a blank description or icon is sent as null.
        // For example, a description of "  " becomes null. The icon key is not trimmed.
        viewModel.actualizarDepartamento(
            id   = departamentoId,
            request = ActualizarDepartamentoRequest(
                nombre      = nombre.trim(),
                descripcion = descripcion.trim().ifBlank { null },
                icono       = icono.ifBlank { null }
            )
        )
    }

    fun cancelar() {
        // The view model's edit state is cleared before the caller closes the overlay.
        viewModel.cancelarEdicion()
        onDismiss()
    }

    // `onPreviewKeyEvent` sees key events before the child text fields do. So Ctrl+Enter inside
    // the multiline description saves the form instead of reaching the field, and returning true
    // consumes the event. Only `KeyDown` is matched, so one press triggers one save attempt.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown &&
                    event.key == Key.Enter &&
                    (event.isCtrlPressed || event.isMetaPressed)
                ) { guardar(); true } else false
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DepartamentoDialogHeader(title = "Editar Departamento")

        // ── Cuerpo ────────────────────────────────────────────────────────────────
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // The branches are checked in order: loading first, then error, then a missing record,
            // and finally the form. An error therefore only shows once loading has finished.
            when {
                uiState.isLoadingEdicion -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                    }
                }
                uiState.errorEdicion != null -> {
                    // Retry calls the same loader as the initial effect, so a successful retry
                    // fills `dep` and the prefill effect runs again.
                    ErrorSeccionView(
                        message = uiState.errorEdicion!!,
                        onRetry = { viewModel.cargarDepartamentoParaEditar(departamentoId) },
                        false,
                        modifier = Modifier.padding(Dimens.dialogContentPadding)
                    )
                }
                // With no load running, no error and no matching record, the body is left empty.
                // Only the header and the action bar remain visible.
                dep == null -> Unit
                else -> {
                    // The name field uppercases and caps its input on every change: typing "abc"
                    // shows "ABC", and a 101-character paste keeps the first 100 characters. The
                    // description passes through `mayusculaPorOracion` and is then capped at 500
                    // characters.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceMedium),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                        horizontalAlignment = Alignment.Start
                    ) {

                        // ── Card informativo (avatar + estado + fecha) ─────────────
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(AppTheme.shapes.large)
                                .background(cs.surfaceVariant)
                                .padding(Dimens.spaceMedium),
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Avatar icono read-only
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clip(AppTheme.shapes.large)
                                    .background(cs.primary.copy(alpha = 0.15f)),
                                contentAlignment = Alignment.Center
                            ) {
                                // This avatar always shows the generic category icon, not the
                                // department's own icon key.
                                AppIcon(
                                    icon = AppIcons.category,
                                    contentDescription = null,
                                    tint = cs.primary
                                )
                            }

                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Chip estado
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // `dep.activo` selects both the icon and its tint: primary
                                    // colour for an active department, error colour for an
                                    // inactive one.
                                    AppIcon(
                                        icon = if (dep.activo) AppIcons.checkCircle else AppIcons.cancel,
                                        contentDescription = null,
                                        tint = if (dep.activo) cs.primary else cs.error,
                                        modifier = Modifier.size(16.dp)
                                    )
                                    AppText(
                                        text  = if (dep.activo) "Departamento activo" else "Departamento inactivo",
                                        color = cs.onSurface,
                                        style = AppTheme.typography.labelMedium
                                    )
                                }
                                // Fecha de creación
                                AppText(
                                    text  = "Creado el ${fechaCorta(dep.fechaCreacion ?: "—")}",
                                    color = cs.onSurfaceVariant,
                                    style = AppTheme.typography.bodySmall
                                )
                            }
                        }

                        // Texto descriptivo
                        AppText(
                            text  = "El nombre del departamento se usa para organizar productos y propiedades comunes.",
                            color = cs.onSurfaceVariant,
                            style = AppTheme.typography.bodySmall
                        )

                        // ── Campo: Nombre ──────────────────────────────────────────
                        AppTextField(
                            value          = nombre,
                            onValueChange  = { nombre = it.uppercase().take(100) },
                            label          = "Nombre del departamento",
                            supportingText = "${nombre.length}/100",
                            leadingIcon    = { AppIcon(icon = AppIcons.category, contentDescription = null) },
                            enabled        = !bloqueado,
                            modifier       = Modifier.fillMaxWidth()
                        )

                        // ── Campo: Descripción ─────────────────────────────────────
                        AppTextField(
                            value          = descripcion,
                            onValueChange  = { descripcion = mayusculaPorOracion(it).take(500) },
                            label          = "Descripción",
                            singleLine     = false,
                            maxLines       = 6,
                            minLines       = 3,
                            enabled        = !bloqueado,
                            leadingIcon    = { AppIcon(icon = AppIcons.category, contentDescription = null) },
                            modifier       = Modifier.fillMaxWidth()
                        )

                        // ── Campo: Icono ───────────────────────────────────────────
                        IconoSelectorField(
                            clave = icono.ifBlank { null },
                            onClick = { selectorIcono = true },
                            enabled = !bloqueado,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }

        // ── Action bar sticky ─────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.Top
        ) {
            // Cancel stays enabled while the record is loading and is disabled only while a save
            // is submitting.
            AppTextButton(
                onClick = ::cancelar,
                enabled = !submitting
            ) {
                // Pressing Cancel clears the view model's edit state and then calls `onDismiss`.
                AppText("Cancelar")
            }
            // The button's enabled condition repeats the guard in `guardar`, so clicking and the
            // keyboard shortcut follow the same rule.
            AppButton(
                onClick = ::guardar,
                enabled = isValid && !bloqueado
            ) {
                // While submitting, a small spinner replaces the label inside the button. The
                // button is disabled during that time because `bloqueado` is true.
                if (submitting) {
                    AppCircularProgressIndicator(
                        color       = cs.onPrimary,
                        modifier    = Modifier.size(16.dp),
                        strokeWidth = Dimens.progressStroke
                    )
                } else {
                    // The label is shown whenever no save is in flight.
                    AppText("Guardar cambios")
                }
            }
        }
    }

    // The dialog is declared after the Column, so it is not part of the column's layout.
    if (selectorIcono) {
        // A blank icon is passed as null to mean "none selected". On select, a null result is
        // stored as "", which clears the icon, and the dialog closes.
        IconoSelectorDialog(
            iconoActual = icono.ifBlank { null },
            onDismiss = { selectorIcono = false },
            onSelect = { seleccionado ->
                icono = seleccionado ?: ""
                selectorIcono = false
            },
            titulo = "Ícono de departamento",
            grupoInicial = "Departamentos de negocio"
        )
    }
}
