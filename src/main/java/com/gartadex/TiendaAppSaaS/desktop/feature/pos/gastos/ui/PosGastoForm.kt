/*
 * Builds the POS expense entry form. PosGastoPanel collects the view model's state, resets it once
 * per view model and builds a remembered PosGastoCallbacks bundle that routes every edit and
 * action to view model methods. It then hands state and callbacks to the stateless PosGastoForm,
 * which only reads state and reports changes through callbacks. The account picker dialog is
 * composed whenever mostrarDialogCuenta is true. When registradoOk turns true, the panel notifies
 * the caller through onRegistrado, and backend result dialogs are drawn after the form.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui.PosFormPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui.PosSeccionLabel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui.CampoSelector
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.CuentaContableSelectorDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

/**
 * Preview of the untouched form: default state and NoOp callbacks.
 */
@Preview(name = "PosGastoForm / vacío")
@Composable
private fun PosGastoFormPreview() {
    TiendaAppSaaSTheme {
        PosGastoForm(
            state = PosGastoUiState(),
            callbacks = PosGastoCallbacks.NoOp,
        )
    }
}

/**
 * Preview with the form-level error and every field error set at once, in a fixed 520×760 dp size,
 * to check how the messages stack inside the panel.
 */
@Composable
@Preview
private fun PosGastoFormErrorsPreview() {
    AppSurface(color = AppTheme.colorScheme.background) {
        PosGastoForm(
            state = PosGastoUiState(
                formError = "La caja no tiene una fuente de efectivo activa.",
                descripcionError = "Escribe una descripción",
                cuentaContableError = "Selecciona una categoría",
                montoError = "Ingresa un monto mayor a cero"
            ),
            callbacks = PosGastoCallbacks(),
            modifier = Modifier.size(width = 520.dp, height = 760.dp)
        )
    }
}

/**
 * Contenido del panel de Gasto (POS).
 *
 * - [AppMoneyField] con `align = End`: los importes se alinean a la derecha.
 * - Categoría y Subcuenta usan [CampoSelector] (componente compartido del
 *   feature gastos); la subcuenta muestra el error de cuenta contable.
 */
@Suppress("LongMethod", "CognitiveComplexMethod")
@Composable
internal fun PosGastoForm(
    state: PosGastoUiState,
    callbacks: PosGastoCallbacks,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colorScheme
    // While a submit is in flight, every field and both selectors are disabled. PosFormPanel gets
    // isSubmitting separately, along with the "Registrando…" text for its action.
    val enabled = !state.isSubmitting
    // remember keeps one FocusRequester across recompositions; it is attached to the money field
    // below. The LaunchedEffect(Unit) that focuses it runs only on first composition, and
    // runCatching drops the exception requestFocus throws if the requester is not attached yet.
    val focusDescripcion = remember { FocusRequester() }

    // Autofocus al montar: el monto es el primer campo donde escribe el cajero.
    LaunchedEffect(Unit) { runCatching { focusDescripcion.requestFocus() } }

    // The dialog is composed only while this flag is set. Opening, closing and choosing are all
    // reported through callbacks, so its visibility is owned by whoever updates state.
    if (state.mostrarDialogCuenta) {
        // Si el cajero llegó por "Subcuenta", la categoría ya está elegida:
        // se resuelve por id y se pasa al dialog. En otro caso, null.
        val clasificacionBloqueada = if (state.dialogCuentaDesdeSubcuenta) {
            // firstOrNull also gives null when clasificacionId matches no loaded clasificacion,
            // for example before the list arrives, so the dialog then opens with no locked
            // category.
            state.clasificaciones.firstOrNull { it.clasificacionId == state.clasificacionId }
        } else {
            null
        }
        // Every dialog event goes straight to the callbacks bundle. Retrying, choosing and
        // dismissing change nothing here; they take effect through the next state.
        CuentaContableSelectorDialog(
            clasificaciones = state.clasificaciones,
            isLoading = state.isCargandoCuentas,
            error = state.cuentasError,
            cuentaSeleccionadaId = state.cuentaContableId,
            clasificacionBloqueada = clasificacionBloqueada,
            onReintentar = callbacks.onReintentarCuentas,
            onSeleccionar = callbacks.onSeleccionarCuenta,
            onDismiss = callbacks.onCerrarCuenta,
        )
    }

    // The panel supplies the title, close button and action button. onAccion runs onRegistrar and
    // onCerrar closes the panel, and formError is shown by the panel, not by any field.
    PosFormPanel(
        icono = AppIcons.receiptLong,
        titulo = "Registrar gasto",
        subtitulo = "Turno activo, hoy",
        isSubmitting = state.isSubmitting,
        textoAccion = "Registrar gasto",
        textoEnviando = "Registrando…",
        iconoAccion = AppIcons.checkCircle,
        onAccion = callbacks.onRegistrar,
        onCerrar = callbacks.onCerrar,
        modifier = modifier,
        formError = state.formError,
    ) {
        PosSeccionLabel("MONTO")
        // Zero is shown as an empty field through takeIf, and a cleared field's null is sent as
        // 0L, so montoCents never holds null. For example, state 0 shows empty, and clearing the
        // field calls onMonto(0L).
        AppMoneyField(
            cents = state.montoCents.takeIf { it > 0L },
            onCentsChange = { callbacks.onMonto(it ?: 0L) },
            label = "¿Cuánto se gastó?",
            enabled = enabled,
            modifier = Modifier.fillMaxWidth().focusRequester(focusDescripcion),
            isError = state.montoError != null,
            supportingText = state.montoError,
            textAlign = TextAlign.End,
        )

        PosSeccionLabel("DESCRIPCIÓN")
        // Multi-line description, from 2 to 4 visible lines. It is marked as an error only while
        // descripcionError is non-null.
        AppTextField(
            value = state.descripcion,
            onValueChange = callbacks.onDescripcion,
            label = "¿En qué se gastó?",
            enabled = enabled,
            isError = state.descripcionError != null,
            supportingText = state.descripcionError,
            leadingIcon = { AppIcon(AppIcons.shortText, null, tint = colors.onSurfaceVariant) },
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.fillMaxWidth(),
        )

        PosSeccionLabel("CATEGORÍA")
        // The category selector never shows an error; cuentaContableError is shown on the
        // subcuenta selector instead. The two selectors differ only in their callback, and
        // dialogCuentaDesdeSubcuenta in state decides whether the dialog opens with the category
        // locked.
        CampoSelector(
            label = "Categoría",
            value = state.clasificacionNombre,
            trailingIcon = AppIcons.category,
            error = null,
            enabled = enabled,
            onClick = callbacks.onAbrirCuenta,
            contentDescription = "Seleccionar categoría",
        )
        CampoSelector(
            label = "Subcuenta",
            value = state.cuentaContableNombre,
            trailingIcon = AppIcons.folder,
            error = state.cuentaContableError,
            enabled = enabled,
            onClick = callbacks.onAbrirSubcuenta,
            contentDescription = "Seleccionar subcuenta",
        )

        // These three optional fields have no error state, so nothing entered here can block
        // registration from the form side.
        PosSeccionLabel("DATOS ADICIONALES (OPCIONAL)")
        AppTextField(
            value = state.proveedorDescripcion,
            onValueChange = callbacks.onProveedorDescripcion,
            label = "Proveedor",
            enabled = enabled,
            leadingIcon = { AppIcon(AppIcons.store, null, tint = colors.onSurfaceVariant) },
            modifier = Modifier.fillMaxWidth(),
        )
        AppTextField(
            value = state.observacion,
            onValueChange = callbacks.onObservacion,
            label = "Observación",
            enabled = enabled,
            leadingIcon = { AppIcon(AppIcons.notes, null, tint = colors.onSurfaceVariant) },
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )
        AppTextField(
            value = state.referenciaExterna,
            onValueChange = callbacks.onReferenciaExterna,
            label = "Referencia externa",
            enabled = enabled,
            leadingIcon = { AppIcon(AppIcons.tag, null, tint = colors.onSurfaceVariant) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Wrapper que recibe el ViewModel del gasto, resetea el estado al montarse
 * y observa [PosGastoUiState.registradoOk] para notificar al shell.
 */
@Composable
fun PosGastoPanel(
    viewModel: PosGastoViewModel,
    cajaId: Long,
    aperturaCajaId: Long,
    onCerrar: () -> Unit,
    onRegistrado: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every emission recomposes the form, and the LaunchedEffect below re-keys on registradoOk
    // from this value.
    val uiState by viewModel.uiState.collectAsState()

    // Reset al montar el panel para no arrastrar el estado de la sesión anterior.
    LaunchedEffect(viewModel) {
        // Keyed on viewModel, so the reset runs on first composition and again only if a different
        // view model instance is passed, never on ordinary recomposition.
        viewModel.resetear()
    }

    // Capturamos onRegistrado en el scope de la composición actual. El
    // LaunchedEffect siguiente dispara onRegistrado() al ver el flag en
    // true, pero lee siempre la versión más reciente del callback.
    val onRegistradoActual by rememberUpdatedState(onRegistrado)
    // Keyed on the flag value, so the effect restarts only when registradoOk changes.
    // onRegistradoActual runs once per change to true, not on every recomposition while it stays
    // true.
    LaunchedEffect(uiState.registradoOk) {
        if (uiState.registradoOk) {
            onRegistradoActual()
        }
    }

    // Callbacks memoizados por viewModel, ids y onCerrar para que el record
    // sea estable entre recomposiciones.
    val callbacks = remember(viewModel, cajaId, aperturaCajaId, onCerrar) {
        // The bundle is rebuilt whenever one of the remember keys changes. For example, a new
        // aperturaCajaId makes onRegistrar send the new id instead of keeping a stale one.
        // onRegistrado is not a key because the bundle does not hold it.
        PosGastoCallbacks(
            onDescripcion = viewModel::updateDescripcion,
            onMonto = viewModel::updateMonto,
            onObservacion = viewModel::updateObservacion,
            onProveedorDescripcion = viewModel::updateProveedorDescripcion,
            onReferenciaExterna = viewModel::updateReferenciaExterna,
            onAbrirCuenta = viewModel::abrirDialogCuenta,
            onAbrirSubcuenta = viewModel::abrirDialogSubcuenta,
            onCerrarCuenta = viewModel::cerrarDialogCuenta,
            onReintentarCuentas = viewModel::cargarCuentasContables,
            onSeleccionarCuenta = viewModel::seleccionarCuenta,
            onRegistrar = { viewModel.registrar(cajaId, aperturaCajaId) },
            onCerrar = onCerrar,
        )
    }

    // The form is drawn before the backend dialog, so the dialog appears over it. The dialog reads
    // viewModel.dialogState directly rather than uiState, and cerrarDialogo dismisses it.
    PosGastoForm(state = uiState, callbacks = callbacks, modifier = modifier)

    // Diálogos de respuesta del backend.
    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo,
    )
}

/**
 * Preview with only the three field errors set and no form-level error, using NoOp callbacks.
 */
@Preview(name = "PosGastoForm / con error de campos")
@Composable
private fun PosGastoFormErroresPreview() {
    TiendaAppSaaSTheme {
        PosGastoForm(
            state = PosGastoUiState(
                montoError = "Monto obligatorio",
                descripcionError = "La descripción no puede estar vacía",
                cuentaContableError = "Requerido",
            ),
            callbacks = PosGastoCallbacks.NoOp,
        )
    }
}
