/*
 * Shows a client's credit and, when allowed, the operations on it, all driven by a ClienteUiState
 * passed in from outside. User actions leave only through ClienteCreditoCallbacks, and the only
 * state these composables hold is the scroll position. Form edits go through callbacks.onUpdate,
 * which receives a function from the current ClienteCreditoFormState to a new one; each edit also
 * clears the error field that belongs to it. The form shown is picked from permiteCredito and the
 * TipoAjusteCredito parsed from the response, and the same flag and type also decide the colours
 * of the summary card.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteCreditoResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.model.TipoAjusteCredito
import com.gartadex.TiendaAppSaaS.feature.cliente.model.TipoCliente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Renders a fixed header, then one of three bodies: a full-screen error when no credit data exists
 * and creditoError is set, shimmer placeholders when no data exists and there is no error, or the
 * scrollable summary plus the operation form. puedeEditarCredito only hides or shows the form. It
 * does not change what the summary displays.
 */
@Composable
fun ClienteCreditoPanel(
    state: ClienteUiState,
    callbacks: ClienteCreditoCallbacks,
    puedeEditarCredito: Boolean,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val credito = state.credito
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header (con acciones de toolbar: Volver + Recargar)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.spaceSmall, top = Dimens.spaceLarge, end = Dimens.spaceMedium, bottom = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back is disabled while isSubmittingCredito is true, so the user cannot leave the
            // screen while a credit operation is pending.
            AppTooltip("Volver (Esc)") {
                AppIconButton(
                    onClick = callbacks.onVolver,
                    enabled = !state.isSubmittingCredito,
                ) {
                    AppIcon(AppIcons.arrowBack, "Volver", tint = cs.onSurfaceVariant)
                }
            }
            AppIcon(AppIcons.accountBalance, null, modifier = Modifier.size(28.dp), tint = cs.primary)
            // weight(1f) makes this column take the free width, which pushes the reload button to
            // the end of the row. The name shown below it falls back to state.detalle while
            // credito has not loaded yet.
            Column(
                modifier = Modifier.weight(1f).padding(start = Dimens.spaceSmall),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppText("Gestión de crédito", color = cs.onSurface, fontWeight = FontWeight.Bold, style = ty.titleLarge)
                (credito?.nombreCompleto ?: state.detalle?.nombreCompleto)
                    ?.let { AppText(it, color = cs.onSurfaceVariant, style = ty.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
            // Disabled while loading or submitting, so a reload cannot be started on top of a
            // request that is already in flight.
            AppToolbarButton(
                label = "Recargar",
                icon = AppIcons.refresh,
                onClick = callbacks.onRecargar,
                enabled = !state.isCreditoLoading && !state.isSubmittingCredito,
            )
        }

        // The progress bar appears only when data already exists. On the first load credito is
        // null, so the shimmer branch shows instead, and on a reload the old data stays visible
        // under the bar.
        if (state.isCreditoLoading && credito != null) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        // If a load fails with nothing loaded before (credito null, creditoError "timeout"), the
        // whole body becomes the error view with a retry. If the same error arrives while old data
        // exists, the else branch shows it inline instead.
        if (credito == null && state.creditoError != null) {
            ErrorStateView(
                description = state.creditoError,
                onRefresh = callbacks.onRecargar,
                modifier = Modifier.fillMaxSize(),
            )
        } else if (credito == null) {
            // Placeholder shapes stand in for the summary and form cards while the first load runs
            // without an error.
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                ShimmerBlock(height = 180.dp)
                ShimmerBlock(height = 240.dp)
            }
        } else {
            // Both earlier branches cover credito == null, so this value is non-null for every use
            // below.
            val value = credito
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge * 2),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                // A load error with older data still on screen appears as a section above the
                // stale summary. Its retry shows progress while isCreditoLoading is true.
                state.creditoError?.let { ErrorSeccionView(mensaje = it, onReintentar = callbacks.onRecargar, isLoading = state.isCreditoLoading) }

                CreditoResumen(value)

                if (puedeEditarCredito) {
                    // creditoOperacionError is kept apart from creditoError. It reports a failed
                    // assign, adjust, reactivate or block, and only users who can edit see it.
                    state.creditoOperacionError?.let { ErrorGuardado(mensaje = it) }
                    CreditoOperacion(
                        credito = value,
                        form = state.creditoForm,
                        isSubmitting = state.isSubmittingCredito,
                        callbacks = callbacks,
                    )
                }
            }
        }
    }
}

/**
 * Picks a status card, then lists amounts only for clients allowed credit. The conditions are
 * checked in order, so permiteCredito = false wins over a BLOQUEO adjustment type and the card
 * reads "Sin crédito asignado".
 */
@Composable
private fun CreditoResumen(credito: ClienteCreditoResponse) {
    val cs = AppTheme.colorScheme
    val ajuste = TipoAjusteCredito.from(credito.tipoAjusteCredito)
    val (bg, fg, estado) = when {
        !credito.permiteCredito -> Triple(cs.surfaceVariant, cs.onSurfaceVariant, "Sin crédito asignado")
        ajuste == TipoAjusteCredito.BLOQUEO -> Triple(cs.errorContainer, cs.error, "Crédito bloqueado")
        else -> Triple(cs.getSuccessGreenContainer(), cs.getSuccessGreen(), "Crédito activo")
    }
    SeccionCliente(icon = AppIcons.accountBalance, titulo = "Estado actual", subtitulo = "Resumen del crédito del cliente") {
        Row(
            modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.large).background(bg).padding(Dimens.spaceExtraLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(AppIcons.accountBalance, null, modifier = Modifier.size(32.dp), tint = fg)
            Column {
                AppText(estado, color = fg, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.titleSmall)
                // Shows the enum constant name that TipoCliente.from returns for the raw
                // tipoCliente string.
                AppText(
                    TipoCliente.from(credito.tipoCliente).name,
                    color = fg.copy(alpha = 0.75f),
                    style = AppTheme.typography.bodySmall,
                )
            }
        }
        // The limit, balances and last-adjustment details are hidden when permiteCredito is false.
        if (credito.permiteCredito) {
            InfoFila(icon = AppIcons.creditCard, label = "Límite actual", value = credito.limiteCredito.formatCurrencyWithSymbol(), destacado = true)
            InfoFila(icon = AppIcons.accountBalanceWallet, label = "Saldo disponible", value = credito.saldoDisponible.formatCurrencyWithSymbol(), destacado = true)
            // The pending balance is listed only when it is above zero. For example, 1250.00
            // appears in error colour, while 0.00 is left out.
            if (credito.saldoPendiente.signum() > 0) {
                InfoFila(
                    icon = AppIcons.accountBalance,
                    label = "Saldo pendiente",
                    value = credito.saldoPendiente.formatCurrencyWithSymbol(),
                    valueColor = cs.error,
                    destacado = true,
                )
            }
            // A null or blank reason or adjuster name produces no row at all rather than an empty
            // value.
            credito.motivoAjusteCredito?.takeIf { it.isNotBlank() }?.let {
                InfoFila(icon = AppIcons.notes, label = "Motivo del último ajuste", value = it)
            }
            credito.nombreAjustador?.takeIf { it.isNotBlank() }?.let {
                InfoFila(icon = AppIcons.accountCircle, label = "Ajustado por", value = it)
            }
        }
    }
}

/**
 * Chooses one form from the credit state, checking in this order. No credit or SIN_AJUSTE gives
 * the assign form. BLOQUEO gives reactivation. Any other type gives both the adjust section and
 * the block section. Because of this order, permiteCredito = false with BLOQUEO still shows the
 * assign form.
 */
@Composable
private fun CreditoOperacion(
    credito: ClienteCreditoResponse,
    form: ClienteCreditoFormState,
    isSubmitting: Boolean,
    callbacks: ClienteCreditoCallbacks,
) {
    val ajuste = TipoAjusteCredito.from(credito.tipoAjusteCredito)
    // Each field handler passes a copy function to onUpdate rather than a whole new form, so the
    // owner of the state applies the change to its current form.
    val onChange = callbacks.onUpdate
    when {
        !credito.permiteCredito || ajuste == TipoAjusteCredito.SIN_AJUSTE -> {
            SeccionCliente(icon = AppIcons.addCard, titulo = "Asignar crédito", subtitulo = "Establece el límite inicial de crédito") {
                // The amount is held in cents as form.monto. Editing it clears montoError, so an
                // earlier validation message disappears as soon as the user types.
                AppMoneyField(
                    cents = form.monto,
                    onCentsChange = { v -> onChange { f -> f.copy(monto = v, montoError = null) } },
                    label = "Límite de crédito *",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSubmitting,
                    isError = form.montoError != null,
                    supportingText = form.montoError,
                )
                MotivoCredito(form.motivo, form.motivoError, enabled = !isSubmitting) { v -> onChange { f -> f.copy(motivo = v, motivoError = null) } }
                BotonOperacion("Asignar crédito", "Asignando...", AppIcons.addCard, isSubmitting, onClick = callbacks.onAsignar)
            }
        }
        ajuste == TipoAjusteCredito.BLOQUEO -> {
            SeccionCliente(icon = AppIcons.lock, titulo = "Reactivar crédito", subtitulo = "Restaura el acceso al crédito del cliente") {
                // Reactivation writes to nuevoLimiteReactivar, a different field from monto, but
                // it shares montoError with the other amount fields. ClearBehavior.SET_NULL fits
                // the optional label of this field.
                AppMoneyField(
                    cents = form.nuevoLimiteReactivar,
                    onCentsChange = { v -> onChange { f -> f.copy(montoError = null, nuevoLimiteReactivar = v) } },
                    label = "Nuevo límite (opcional)",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSubmitting,
                    isError = form.montoError != null,
                    supportingText = form.montoError,
                    clearBehavior = ClearBehavior.SET_NULL,
                )
                MotivoCredito(form.motivo, form.motivoError, enabled = !isSubmitting) { v -> onChange { f -> f.copy(motivo = v, motivoError = null) } }
                BotonOperacion("Reactivar crédito", "Reactivando...", AppIcons.checkCircle, isSubmitting, onClick = callbacks.onReactivar)
            }
        }
        else -> {
            SeccionCliente(icon = AppIcons.swapVert, titulo = "Ajustar crédito", subtitulo = "Modifica el límite actual") {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Top) {
                    // The chip keys are raw strings compared with form.tipoAjuste. Tapping
                    // "Reducción" stores "REDUCCION", which selects that chip and deselects the
                    // other, since only one key can match.
                    listOf("AUMENTO" to "Aumento", "REDUCCION" to "Reducción").forEach { (key, label) ->
                        AppFilterChip(
                            selected = form.tipoAjuste == key,
                            onClick = { onChange { f -> f.copy(tipoAjuste = key) } },
                            enabled = !isSubmitting,
                            label = { AppText(label) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // Uses the same form.monto as the assign field. Whatever the user typed carries
                // over if the credit state changes while the panel is shown.
                AppMoneyField(
                    cents = form.monto,
                    onCentsChange = { v -> onChange { f -> f.copy(monto = v, montoError = null) } },
                    label = "Nuevo límite *",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSubmitting,
                    isError = form.montoError != null,
                    supportingText = form.montoError,
                )
                MotivoCredito(form.motivo, form.motivoError, enabled = !isSubmitting) { v -> onChange { f -> f.copy(motivo = v, motivoError = null) } }
                BotonOperacion("Ajustar crédito", "Ajustando...", AppIcons.swapVert, isSubmitting, onClick = callbacks.onAjustar)
            }
            // Blocking uses its own motivoBloqueo and motivoBloqueoError, so the reason typed for
            // blocking and the reason typed for adjusting do not overwrite each other, even though
            // both sections are visible together.
            SeccionCliente(icon = AppIcons.lock, titulo = "Bloquear crédito", subtitulo = "Suspende temporalmente el acceso al crédito") {
                MotivoCredito(form.motivoBloqueo, form.motivoBloqueoError, enabled = !isSubmitting) { v -> onChange { f -> f.copy(motivoBloqueo = v, motivoBloqueoError = null) } }
                BotonOperacion("Bloquear crédito", "Bloqueando...", AppIcons.lock, isSubmitting, destructiva = true, onClick = callbacks.onBloquear)
            }
        }
    }
}

/**
 * The input is cut to 300 characters before it reaches onChange. Pasting 350 characters keeps the
 * first 300. The supporting text shows a counter such as "42/300" unless an error message takes
 * its place.
 */
@Composable
private fun MotivoCredito(valor: String, error: String?, enabled: Boolean, onChange: (String) -> Unit) {
    AppTextField(
        value = valor,
        onValueChange = { onChange(it.take(300)) },
        modifier = Modifier.fillMaxWidth(),
        label = "Motivo *",
        enabled = enabled,
        singleLine = false,
        minLines = 2,
        maxLines = 4,
        isError = error != null,
        supportingText = error ?: "${valor.length}/300",
    )
}

/**
 * Every operation button turns off while any submission is running, because isSubmitting comes
 * from the single isSubmittingCredito flag. The destructive style is only visual; the action still
 * goes to onClick.
 */
@Composable
private fun BotonOperacion(texto: String, enCurso: String, icono: ImageVector, isSubmitting: Boolean, destructiva: Boolean = false, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        AppButton(onClick = onClick, enabled = !isSubmitting, destructive = destructiva) {
            // While submitting, the icon and label are swapped for a small spinner and the
            // in-progress text. The spinner uses onError or onPrimary to match the destructive or
            // normal background of the button.
            if (isSubmitting) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = if (destructiva) cs.onError else cs.onPrimary,
                    strokeWidth = Dimens.progressStroke,
                )
                Spacer(Modifier.width(Dimens.spaceMedium))
                AppText(enCurso)
            } else {
                AppIcon(icono, null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                AppText(texto)
            }
        }
    }
}

// ── Previews ──────────────────────────────────────────────────────────────

private fun creditoEjemplo(ajuste: String = "AUMENTO", permite: Boolean = true) = ClienteCreditoResponse(
    id = 1,
    nombreCompleto = "Andrés Molina Ruiz",
    tipoCliente = "MAYORISTA",
    tipoAjusteCredito = ajuste,
    permiteCredito = permite,
    limiteCredito = Decimal("5000.00"),
    saldoPendiente = Decimal("1250.00"),
    saldoDisponible = Decimal("3750.00"),
    motivoAjusteCredito = "Buen historial de pago",
    nombreAjustador = "Tomás Vega",
)

/**
 * Previews use a 520dp width with the app theme wrapped around an empty content lambda.
 */
@Preview(name = "Crédito activo", widthDp = 520, heightDp = 1000)
@Composable
private fun ClienteCreditoActivoPreview() {
    TiendaAppSaaSTheme {}
}

/**
 * Same preview setup as the one above, but with ThemeMode.DARK passed to the theme.
 */
@Preview(name = "Asignar crédito", widthDp = 520, heightDp = 800)
@Composable
private fun ClienteCreditoAsignarPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {}
}
