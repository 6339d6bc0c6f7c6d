package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTimePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// ─────────────────────────────────────────────────────────────────────────────
//  PANEL FORMULARIO
// ─────────────────────────────────────────────────────────────────────────────

private const val MAX_OBSERVACION = 500

/**
 * Seven day initials starting on Monday. X stands for Wednesday so it does not clash with M for
 * Tuesday.
 */
private val DIAS_LABELS = listOf("L", "M", "X", "J", "V", "S", "D")

@Composable
fun ProveedorFormPanel(
    state: ProveedorUiState,
    callbacks: ProveedorFormCallbacks,
    usaFel: Boolean,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val form           = state.form
    // Any mode other than EDITAR is treated as creating a new supplier.
    val esEdicion      = state.panelMode == ProveedorPanelMode.EDITAR
    val isSubmitting   = state.isSubmitting
    val onUpdate       = callbacks.onUpdate

    // Null means no time picker is open. The value "visita" edits the visit time, and any other
    // non-null value edits the delivery time.
    var horaPickerField by remember { mutableStateOf<String?>(null) }

    val firstFocus = remember { FocusRequester() }
    // Runs again whenever loading flips. Focus is requested only once the edit data has loaded and
    // the form fields are composed. runCatching is there because requestFocus throws while
    // firstFocus is not attached to any field, as in the error branch where DatosGeneralesSeccion
    // is not shown.
    LaunchedEffect(state.isLoadingEdicion) {
        if (!state.isLoadingEdicion) runCatching { firstFocus.requestFocus() }
    }
    // Keyed on callbacks, so the handler is rebuilt only when a new callbacks instance arrives. It
    // matches KeyDown only, so one press saves once and the KeyUp does not trigger a second save.
    // Returning true consumes the event, so the field never receives the "s".
    val onPreviewKey = remember(callbacks) {
        { ev: KeyEvent ->
            if (ev.type == KeyEventType.KeyDown &&
                ev.key == Key.S &&
                (ev.isCtrlPressed || ev.isMetaPressed)) {
                callbacks.onGuardar(); true
            } else false
        }
    }

    // The preview handler sits on the outermost Column, so it sees key events before the focused
    // text field does. This lets Ctrl+S or Cmd+S save from any field.
    Column(modifier.onPreviewKeyEvent(onPreviewKey)) {
        // ── Header ──
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = Dimens.spaceExtraLarge, top = Dimens.spaceLarge, end = Dimens.spaceMedium, bottom = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment     = Alignment.Top,
        ) {
            Column(Modifier.weight(1f)) {
                AppText(
                    text  = if (esEdicion) "Editar proveedor" else "Nuevo proveedor",
                    color = cs.onSurface, fontWeight = FontWeight.Bold,
                    style = ty.titleLarge
                )
                AppText(
                    text  = "Los campos marcados con * son obligatorios.",
                    color = cs.onSurfaceVariant, style = ty.bodySmall
                )
            }
            AppTooltip("Cerrar (Esc)") {
                CerrarIcono(callbacks, isSubmitting, cs)
            }
        }

        // ── Cuerpo scrollable ──
        when {
            state.isLoadingEdicion -> {
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    ShimmerBlock(220.dp)
                    ShimmerBlock(160.dp)
                }
            }
            // Checked only after loading, so the shimmer wins while a retry is still in progress.
            state.edicionError != null -> {
                ErrorStateView(
                    error    = state.edicionError,
                    onAction = callbacks.onReintentar,
                    modifier = Modifier.weight(1f).fillMaxWidth()
                )
            }
            else -> {
                // weight(1f) gives the scrollable body the remaining height. This keeps the header
                // and the footer buttons fixed while the sections scroll between them.
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                ) {
                    // Error general
                    state.formError?.let { msg -> ErrorGuardado(msg) }

                    // Foto
                    if (esEdicion) {
                        // The photo section is shown only when editing an existing supplier.
                        SeccionCliente(AppIcons.image, "Foto del proveedor", "Logo o imagen representativa") {
                            FotoProveedorSeccion(state, form, isSubmitting, callbacks)
                        }
                    }

                    // Datos generales
                    SeccionCliente(AppIcons.business, "Datos generales", "Nombre, razón social y nombre comercial") {
                        // firstFocus is attached inside this section, so it receives the initial
                        // focus.
                        DatosGeneralesSeccion(form, onUpdate, isSubmitting, firstFocus)
                    }

                    // Identificación
                    SeccionCliente(AppIcons.badge, "Identificación", "Documentos fiscales") {
                        IdentificacionSeccion(form, onUpdate, isSubmitting)
                    }

                    // Facturación
                    SeccionCliente(AppIcons.receipt, "Facturación", "Factura y régimen fiscal") {
                        FacturacionSeccion(form, isSubmitting, onUpdate, usaFel, ty, cs)
                    }

                    // Contacto
                    SeccionCliente(AppIcons.contactPhone, "Contacto", "Teléfonos, correo y dirección") {
                        ContactoSeccion(form, onUpdate, isSubmitting)
                    }

                    // Ubicación
                    SeccionCliente(AppIcons.myLocation, "Ubicación", "Mapa y coordenadas geográficas") {
                        UbicacionSeccion(cs, form, ty)
                    }

                    // Crédito
                    SeccionCliente(AppIcons.accountBalance, "Crédito (opcional)", "Configura si el proveedor permite compras a crédito") {
                        CreditoSeccion(form, isSubmitting, onUpdate)
                    }

                    // Visita
                    SeccionCliente(AppIcons.directionsWalk, "Visita (opcional)", "Días y horario de visita del proveedor") {
                        // The section reports which time field it wants, and the dialog below
                        // opens for that key.
                        VisitaSeccion(form, isSubmitting, onUpdate) { horaPickerField = it }
                    }

                    // Entrega
                    SeccionCliente(AppIcons.localShipping, "Entrega (opcional)", "Días y horario de entrega de pedidos") {
                        EntregaSeccion(form, isSubmitting, onUpdate) { horaPickerField = it }
                    }

                    // Etiquetas y observación
                    SeccionCliente(AppIcons.notes, "Etiquetas y observación (opcional)", "Palabras clave y notas internas") {
                        EtiquetasSeccion(form, onUpdate, isSubmitting)
                    }

                    Spacer(Modifier.height(Dimens.spaceMedium))
                }
            }
        }

        // ── Footer: acciones ──
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            AppTextButton(
                onClick  = callbacks.onCancelar,
                enabled  = !isSubmitting
            ) { cancelarLabel() }

            // Saving is blocked while a submit is in flight, while edit data is loading, or after
            // that load failed. This stops a save from running on an incomplete form.
            AppButton(
                onClick          = callbacks.onGuardar,
                enabled          = !isSubmitting && !state.isLoadingEdicion && state.edicionError == null
            ) { GuardarLabel(isSubmitting, cs, esEdicion) }
        }
    }

    // El time picker se renderiza aquí cuando hay un campo de hora seleccionado
    horaPickerField?.let { campo ->
        AppTimePickerDialog(
            initialTime = if (campo == "visita") form.horaVisita else form.horaEntrega,
            title = if (campo == "visita") "Hora de visita" else "Hora de entrega",
            onDismiss = { horaPickerField = null },
            onTimeSelected = { formateada ->
                onHoraSeleccionada(onUpdate, campo == "visita", { horaPickerField = it }, formateada)
            }
        )
    }
}
