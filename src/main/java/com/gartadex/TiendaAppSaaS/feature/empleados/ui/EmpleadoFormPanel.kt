package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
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
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EmpleadoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.datetime.LocalDate

/**
 * Formulario de registrar/editar empleado. Ctrl/Cmd+S dispara el guardado.
 */
@Composable
fun EmpleadoFormPanel(
    state: EmpleadosUiState,
    callbacks: EmpleadoFormCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    val form = state.form
    val esEdicion = state.panelMode == EmpleadoPanelMode.EDITAR
    val bloqueado = state.isSubmitting
    val update = callbacks.onUpdate

    // Foco al primer campo una vez que termina la carga de edición.
    val foco = remember { FocusRequester() }
    // Holds the date field whose picker is open; null means no dialog is shown.
    val eligiendoFecha = remember { mutableStateOf<FechaEmpleado?>(null) }
    LaunchedEffect(state.isLoadingEdicion) {
        // requestFocus throws when the requester is not attached, which happens when the error
        // view is shown instead of the form fields, so a failure is ignored. With no loading
        // (register mode) this runs on first composition.
        if (!state.isLoadingEdicion) runCatching { foco.requestFocus() }
    }
    // The handler is rebuilt only when the callbacks instance changes. Returning true consumes
    // Ctrl/Cmd+S so the focused field never receives it; any other key returns false and passes
    // through.
    val onKey = remember(callbacks) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown &&
                event.key == Key.S &&
                (event.isCtrlPressed || event.isMetaPressed)
            ) {
                callbacks.onGuardar()
                true
            } else {
                false
            }
        }
    }

    // A preview handler on the outer Column sees key events before the child text fields, so the
    // shortcut works whichever field has focus.
    Column(modifier = modifier.onPreviewKeyEvent(onKey)) {
        // ── Header (título + descripción + cerrar) ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f)) {
                AppText(
                    text = if (esEdicion) "Editar empleado" else "Registrar empleado",
                    style = ty.titleLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                )
                AppText(
                    text = "Completa los datos del empleado. Los campos marcados con * son obligatorios." +
                        " El resto puede dejarse en blanco y completarse más adelante.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            AppTooltip("Cerrar (Esc)") {
                // Closing is disabled while a save is in progress.
                IconButton(onClick = callbacks.onCancelar, enabled = !bloqueado) {
                    Icon(
                        imageVector = AppIcons.close,
                        contentDescription = "Cerrar",
                        tint = cs.onSurfaceVariant,
                    )
                }
            }
        }

        // ── Body (scrollable) — shimmer/error de edición o secciones ──────────────────
        when {
            state.isLoadingEdicion -> Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                ShimmerBlock(300.dp)
                ShimmerBlock(240.dp)
            }

            // Checked only after loading has finished, so the shimmer takes precedence over an
            // edit-load error.
            state.edicionError != null -> ErrorStateView(
                message = state.edicionError,
                onRetry = callbacks.onReintentar,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            )

            else -> Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                // The save error is shown above the sections while the entered values stay in the
                // form.
                state.formError?.let { ErrorGuardado(it) }
                SeccionCliente(
                    icon = AppIcons.person,
                    titulo = "Datos personales",
                    descripcion = "Identificación y datos de contacto",
                ) { CamposDatosPersonales(form, bloqueado, update, foco, cs, eligiendoFecha) }
                SeccionCliente(
                    icon = AppIcons.work,
                    titulo = "Datos laborales",
                    descripcion = "Puesto, tipo de empleado, contrato e ingreso",
                ) { CamposDatosLaborales(form, bloqueado, update, cs, eligiendoFecha) }
                Spacer(Modifier.height(Dimens.spaceMedium))
            }
        }

        // ── Footer — acción secundaria sin fondo y primaria a la derecha ───
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(
                onClick = callbacks.onCancelar,
                enabled = !bloqueado,
            ) {
                AppText(text = "Cancelar")
            }
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = !bloqueado && !state.isLoadingEdicion && state.edicionError == null,
            ) {
                // The spinner replaces the label for as long as the submission runs.
                if (bloqueado) {
                    CircularProgressIndicator(
                        color = cs.onPrimary,
                        modifier = Modifier.size(16.dp),
                    )
                } else {
                    AppText(
                        text = if (esEdicion) "Guardar cambios" else "Guardar",
                        color = cs.onPrimary,
                    )
                }
            }
        }
    }

    // Selector de fecha del campo que se está eligiendo.
    eligiendoFecha.value?.let { campo ->
        val valor = if (campo == FechaEmpleado.NACIMIENTO) form.fechaNacimiento else form.fechaIngreso
        // Dates are stored as text. A blank or unparseable value falls back to today so the dialog
        // always has a valid initial date.
        val actual = runCatching { LocalDate.parse(valor) }.getOrNull() ?: state.hoy
        // Only the birth date is capped at today; the hire date has no upper bound.
        AppDatePickerDialog(
            initialDate = actual,
            maxDate = if (campo == FechaEmpleado.NACIMIENTO) state.hoy else null,
            onDismiss = remember { { eligiendoFecha.value = null } },
            onDateChange = remember(update, campo) {
                { fecha: LocalDate ->
                    when (campo) {
                        // LocalDate.toString writes ISO yyyy-MM-dd (for example 1990-05-03), the
                        // same format LocalDate.parse reads back above.
                        FechaEmpleado.NACIMIENTO -> update { copy(fechaNacimiento = fecha.toString()) }
                        FechaEmpleado.INGRESO -> update { copy(fechaIngreso = fecha.toString()) }
                    }
                    // Clearing the field after the update closes the dialog once per chosen date.
                    eligiendoFecha.value = null
                }
            },
        )
    }
}

private const val MAX_NOMBRE = 50

private const val MAX_DPI = 13

private const val MAX_TELEFONO = 20

private const val MAX_EMAIL = 100

private const val MAX_CARGO = 50
