package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// ═════════════════════════════════════════════════════════════════════
// Panel principal
// ═════════════════════════════════════════════════════════════════════

/**
 * Panel lateral para construir el plan de pagos de una compra.
 *
 * Sub-dialogos internos (modo local, sin nav):
 * - [PagoDialogState]            -> pick de tipo de pago y formulario especifico.
 * - [AnularPagoDialogState]      -> confirmacion de anulacion.
 */
@Composable
fun CompraPagosPanel(
    state: CompraUiState,
    puedePagar: Boolean,
    puedeAnular: Boolean,
    callbacks: CompraPagosCallbacks,
    modifier: Modifier = Modifier,
    puedeEditar: Boolean = true
) {
    // The proposed-payments section is shown when editing is allowed, or when the estado string
    // equals "BORRADOR" exactly. The comparison is case-sensitive.
    val mostrarEnBorrador = puedeEditar || state.estado == "BORRADOR"
    val ctx = LocalViewportContext.current
    val ancho = when {
        // Compact viewports pass Dp.Unspecified, so AppSidePanel decides the width. Medium and
        // wider viewports get a fixed width from Dimens.
        ctx.isCompact -> androidx.compose.ui.unit.Dp.Unspecified
        ctx.isMedium  -> Dimens.sidePanelWidthMedium
        else          -> Dimens.sidePanelWidth
    }
    val border = AppTheme.getBorders()
    val semanticColors = AppTheme.getSemanticColors()
    val ty = AppTheme.getTypography()
    val cs = AppTheme.getColors()

    var dialogState by remember { mutableStateOf<PagoDialogState?>(null) }
    var anularDialogState by remember { mutableStateOf<AnularPagoDialogState?>(null) }

    var pendienteCerrar by remember { mutableStateOf(false) }
    // Any proposed payment, or a montoInicial above zero, counts as unsaved work. It decides
    // whether the close action asks for confirmation and whether the save footer appears.
    val hayPropuesta = state.pagosPropuestos.isNotEmpty() || state.montoInicial > 0
    // This is true while a save or an annulment is in flight, or while either dialog is
    // submitting. It disables close, add and row actions, so a second action cannot start while
    // one is pending.
    val bloqueado = state.guardando || state.anulando ||
            dialogState?.isSubmitting == true || anularDialogState?.isSubmitting == true

    // Dismissing the panel always opens the close confirmation. The close action asks only when
    // hayPropuesta is true, and otherwise calls onCerrar directly.
    AppSidePanel(
        visible = true,
        titulo = "Pagos",
        onDismiss = {
            pendienteCerrar = true
        },
        onClose = {
            if (hayPropuesta) pendienteCerrar = true else callbacks.onCerrar()
        },
        closeEnabled = !bloqueado,
        modifier = modifier,
        ancho = ancho,
        accion1 = {
            if (puedePagar) {
                // The tint is passed explicitly, so it is dimmed to 40% alpha by hand to match the
                // disabled button.
                val iconColor = if (bloqueado) cs.onSurfaceVariant.copy(alpha = 0.4f)
                else cs.onSurfaceVariant
                AppIconButton(
                    onClick = { dialogState = PagoDialogState() },
                    enabled = !bloqueado
                ) { AppIcon(AppIcons.add, contentDescription = "Registrar pago", tint = iconColor) }
            }
        },
        accion2 = {
            AppIconButton(
                onClick = callbacks.onCerrar,
                enabled = !bloqueado
            ) { AppIcon(AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant) }
        },
        footer = {
            // Footer con botón Guardar cuando hay propuesta sin persistir
            if (hayPropuesta && (state.esBorrador || state.estado == "PENDIENTE")) {
                // When finalized payments already exist, the label reads "Guardar cambios" instead
                // of "Guardar".
                val guardada = state.pagosFinalizados.isNotEmpty()
                Row(modifier = Modifier.fillMaxWidth()) {
                    Spacer(Modifier.weight(1f))
                    // Saving needs at least one proposed payment with esValido. It is also blocked
                    // while guardando or finalizando.
                    FilledTonalButton(
                        onClick = callbacks.onGuardarBorrador,
                        enabled = !state.guardando && !state.finalizando &&
                                state.pagosPropuestos.any { it.esValido },
                        colors = ButtonDefaults.filledTonalButtonColors(
                            containerColor = cs.primary,
                            contentColor = cs.onPrimary
                        )
                    ) {
                        // The spinner appears only while guardando. The button is disabled during
                        // the same period.
                        if (state.guardando) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp), strokeWidth = 2.dp,
                                color = cs.onPrimary
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        AppIcon(AppIcons.save, "Guardar", modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        AppText(
                            if (guardada) "Guardar cambios" else "Guardar",
                            style = ty.labelLarge
                        )
                    }
                }
            }
        }
    ) {
        // The empty state needs all three conditions at once. A proposed payment, or a
        // montoInicial above zero, still shows the panel even when totalAPagar is zero.
        if (state.totalAPagar <= 0 && state.montoInicial <= 0.0 && state.pagosPropuestos.isEmpty()) {
            AppEmptyState(
                title = "Total a pagar aún no calculado",
                subtitle = "Agregá productos con cantidad y precio mayores a $0.",
                icon = AppIcons.moneyOff,
                modifier = Modifier.fillMaxSize()
            )
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) {
                // ─── Resumen de totales ─
                Surface(
                    color = cs.surfaceVariant,
                    border = BorderStroke(border.hairline, cs.outlineVariant),
                    shape = AppTheme.getShapes().medium,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // At most three items fit in each row, so Total, Pagado and Saldo share one
                    // line when there is room. The FlowRow wraps them on narrow widths.
                    FlowRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(Dimens.spaceMedium),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        maxItemsInEachRow = 3
                    ) {
                        // One weight modifier is shared by the three columns, so each gets an
                        // equal share of the row.
                        val pesoWeight = androidx.compose.ui.Modifier.weight(1f)
                        Column(modifier = pesoWeight) {
                            AppText("Total", style = ty.labelSmall, color = cs.onSurfaceVariant)
                            AppText(
                                Formatters.formatCurrency(state.totalAPagar),
                                style = ty.titleMediumBold, color = cs.onSurface
                            )
                        }
                        Column(modifier = pesoWeight) {
                            AppText("Pagado", style = ty.labelSmall, color = cs.onSurfaceVariant)
                            AppText(
                                Formatters.formatCurrency(state.totalPagado),
                                style = ty.titleMediumBold, color = semanticColors.success
                            )
                        }
                        // Saldo destacado visualmente
                        Column(
                            modifier = pesoWeight
                                .clip(AppTheme.getShapes().small)
                                .background(
                                    if (state.diferenciaSaldo > 0.01)
                                        semanticColors.warning.copy(alpha = 0.12f)
                                    else semanticColors.success.copy(alpha = 0.08f)
                                )
                                .padding(horizontal = Dimens.spaceXSmall, vertical = 2.dp)
                        ) {
                            AppText("Saldo", style = ty.labelSmall, color = cs.onSurfaceVariant)
                            // The value shown is saldoRestante, but the warning color depends on
                            // diferenciaSaldo. Any difference of 0.01 or less counts as settled,
                            // so 0.005 keeps the normal color and the success background.
                            AppText(
                                Formatters.formatCurrency(state.saldoRestante),
                                style = ty.titleMediumBold,
                                color = if (state.diferenciaSaldo > 0.01) semanticColors.warning
                                else cs.onSurface
                            )
                        }
                    }
                }

                // ─── Pagos en consolidación (BORRADOR) ──────────────
                // Degradación explícita para compras con muchos pagos
                if (mostrarEnBorrador && state.pagosPropuestos.isNotEmpty()) {
                    // Only the first 50 proposals are rendered. With 120 proposals, 50 rows appear
                    // and the notice reads "Mostrando 50 de 120".
                    val pagosMostrados = if (state.pagosPropuestos.size <= 50)
                        state.pagosPropuestos
                    else
                        state.pagosPropuestos.take(50)
                    if (state.pagosPropuestos.size > 50) {
                        AppText(
                            "Mostrando 50 de ${state.pagosPropuestos.size} pagos. Guarde como borrador para ver todos.",
                            style = ty.labelSmall,
                            color = semanticColors.warning
                        )
                    }
                    // Removal is passed as an updater over the list held by the callback owner,
                    // not over pagosMostrados. A uid beyond the first 50 would still be matched.
                    // Limpiar replaces the whole list with an empty one.
                    SeccionPagosPropuestos(
                        pagos = pagosMostrados,
                        montoInicialFormateado = Formatters.formatCurrency(state.montoInicial),
                        onEliminar = { id -> callbacks.onEliminarPagoPropuesto { list -> list.filterNot { it.localUid == id } } },
                        onLimpiar = { callbacks.onEliminarPagoPropuesto { emptyList() } },
                        onFinalizar = callbacks.onFinalizar,
                        bloqueado = bloqueado,
                        puedePagar = puedePagar
                    )
                }

                // ─── Pagos finalizados ──────────────────────────────
                val finalizadosCompactos = if (!ctx.isCompact) remember(state.pagosFinalizados) {
                    androidx.compose.runtime.mutableStateOf(true)
                } else remember { androidx.compose.runtime.mutableStateOf(false) }
                // Users who can pay see the section even when it is empty, so its empty-state hint
                // appears. Other users see it only when there is something to list.
                if (puedePagar || state.pagosFinalizados.isNotEmpty()) {
                    SeccionPagosFinalizados(
                        pagos = state.pagosFinalizados,
                        onVer = callbacks.onVerPago,
                        onAnular = {
                            if (puedeAnular) anularDialogState = AnularPagoDialogState(pagoId = it.id)
                        },
                        bloqueado = bloqueado,
                        puedePagar = puedePagar,
                        puedeAnular = puedeAnular,
                        compacto = finalizadosCompactos.value
                    )
                }
                // Aviso de persistencia
                if (puedePagar && !state.finalizando && state.pagosPropuestos.isNotEmpty()) {
                    AppText(
                        "Los cambios en el plan de pagos solo se persisten" +
                                " al guardar el borrador.",
                        style = ty.labelSmall,
                        color = semanticColors.warning
                    )
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // AppDialog: pick de tipo + formulario especifico
    // ═══════════════════════════════════════════════════════════════════

    dialogState?.let { state ->
        AppDialog(
            open = true,
            titulo = state.tituloDialog,
            size = com.gartadex.TiendaAppSaaS.core.designsystem.DialogSize.Md,
            onDismissRequest = { if (!state.isSubmitting) dialogState = null },
            saveState = if (state.isInFormulario) AppDialogSaveState.Saving
                        else AppDialogSaveState.Idle,
            confirmLabel = if (state.isInFormulario) "Registrar" else "",
            onConfirm = {
                when (state.step) {
                    // Here state is the PagoDialogState from let, which shadows the panel's
                    // CompraUiState. On Pick, confirm does nothing, and the type is chosen through
                    // a tile instead.
                    PagoDialogStep.Pick -> { /* handled by tile click */ }
                    PagoDialogStep.Efectivo -> {
                        // Each form step hands its form to the matching callback and closes the
                        // dialog right away, without waiting for a result.
                        callbacks.onAgregarEfectivo(state.form)
                        dialogState = null
                    }
                    PagoDialogStep.Transferencia -> {
                        callbacks.onAgregarTransferencia(state.form)
                        dialogState = null
                    }
                    PagoDialogStep.Crypto -> {
                        callbacks.onAgregarCrypto(state.form)
                        dialogState = null
                    }
                    PagoDialogStep.CuentaCorriente -> {
                        callbacks.onAgregarCuentaCorriente(state.form)
                        dialogState = null
                    }
                    PagoDialogStep.Canje -> {
                        callbacks.onAgregarCanje(state.form)
                        dialogState = null
                    }
                    PagoDialogStep.BilleteraVirtual -> {
                        callbacks.onAgregarBilleteraVirtual(state.form)
                        dialogState = null
                    }
                }
            }
        ) {
            // Efectivo, Transferencia and Crypto forms can also submit through their own confirm
            // buttons. Those call the callbacks directly and do not clear dialogState here.
            PagoDialogBody(
                state = state,
                onSelectTipoPago = callbacks.onSelectTipoPago,
                onUpdate = callbacks.onUpdate,
                onSubmitEfectivo = callbacks.onAgregarEfectivo,
                onSubmitTransferencia = callbacks.onAgregarTransferencia,
                onSubmitCrypto = callbacks.onAgregarCrypto,
                onSubmitCuentaCorriente = callbacks.onAgregarCuentaCorriente,
                onSubmitCanje = callbacks.onAgregarCanje,
                onSubmitBilleteraVirtual = callbacks.onAgregarBilleteraVirtual
            )
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // Diálogo: anular pago
    // ═══════════════════════════════════════════════════════════════════

    anularDialogState?.let {
        // Dismissing is ignored while submitting. Confirming acts only when canSubmit is true,
        // then sends the pagoId and closes the dialog.
        AccionCompraDialog(
            titulo = "Anular pago",
            confirmLabel = "Confirmar",
            submitting = it.isSubmitting,
            onDismiss = { if (!it.isSubmitting) anularDialogState = null },
            onConfirm = {
                if (it.canSubmit) {
                    callbacks.onConfirmarAnular(it.pagoId)
                    anularDialogState = null
                }
            }
        ) {
            AppText(
                "Esta acción revertirá los efectos del pago en el saldo de la compra y del proveedor.",
                color = cs.onSurfaceVariant,
                style = ty.bodyMedium
            )
            // Motivo edits go to onMotivoAnular and are not stored in this state. The field shows
            // motivoError when it is non-null and is locked while submitting.
            AppTextField(
                value = it.motivo,
                onValueChange = callbacks.onMotivoAnular,
                modifier = Modifier.fillMaxWidth(),
                label = "Motivo *",
                error = it.motivoError,
                enabled = !it.isSubmitting,
                isError = it.motivoError != null,
                singleLine = false,
                minLines = 2,
                maxLines = 4
            )
        }
    }

    // === Confirmación de pérdida de cambios al cerrar ===
    AppConfirmDialog(
        open = pendienteCerrar,
        title = "¿Cerrar sin guardar?",
        message = "Tenés cambios sin guardar. Si cerrás, perderás la propuesta actual.",
        confirmLabel = "Cerrar igual",
        cancelLabel = "Seguir editando",
        destructive = true,
        danger = true,
        onConfirm = {
            pendienteCerrar = false
            callbacks.onCerrar()
        },
        onCancel = { pendienteCerrar = false }
    )
}
// ─── Subcomponentes internos ────────────────────────────────────────

@Composable
private fun SeccionPagosPropuestos(
    pagos: List<PagoCompraPropuesto>,
    montoInicialFormateado: String,
    onEliminar: (String) -> Unit,
    onLimpiar: () -> Unit,
    onFinalizar: () -> Unit,
    bloqueado: Boolean,
    puedePagar: Boolean
) {
    val ty = AppTheme.getTypography()
    val cs = AppTheme.getColors()
    // This holds the localUid waiting for delete confirmation. A null value means no dialog is
    // shown.
    var pendienteEliminar by remember { mutableStateOf<String?>(null) }
    var mostrandoLimpiar by remember { mutableStateOf(false) }

    AppSectionCard(
        icon = AppIcons.paymentsOutlined,
        title = "Pagos por consolidar",
        subtitle = "Edítalos acá o con el botón (+) arriba — los cambios se guardan al confirmar la compra",
        actions = {
            if (puedePagar && pagos.isNotEmpty()) {
                // Limpiar and Finalizar appear only for users who can pay and only when there are
                // rows.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppButton(
                        text = "Limpiar",
                        variant = AppButtonVariant.Outlined,
                        size = AppButtonSize.Sm,
                        onClick = { mostrandoLimpiar = true },
                        enabled = !bloqueado
                    )
                    AppButton(
                        text = "Finalizar",
                        variant = AppButtonVariant.Primary,
                        size = AppButtonSize.Sm,
                        onClick = onFinalizar,
                        enabled = !bloqueado
                    )
                }
            }
        }
    ) {
        // Loading and error are fixed, so only an empty list changes what this container shows.
        AppContentStateContainer(
            loading = false,
            error = null,
            empty = pagos.isEmpty(),
            onRetry = null,
            emptyTitle = "Sin pagos propuestos",
            emptySubtitle = if (puedePagar)
                "Agregá un pago desde el botón (+) de arriba."
            else
                null
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                pagos.forEach { pago ->
                    FilaPagoMoldeado(
                        pago = pago,
                        onEliminar = { pendienteEliminar = pago.localUid },
                        bloqueado = bloqueado,
                        puedeEliminar = puedePagar
                    )
                }
            }
        }
    }

    if (pendienteEliminar != null) {
        // The uid is captured before the dialog, so a later recomposition cannot change which
        // payment gets deleted.
        val uid = pendienteEliminar!!
        // The lookup only feeds the message text. If the uid is not found, the text falls back to
        // "pago" and the delete still uses the uid.
        val pago = pagos.find { it.localUid == uid }
        AppConfirmDialog(
            open = true,
            title = "Eliminar pago propuesto",
            message = "¿Eliminar \"${pago?.tipoPago?.displayName ?: "pago"}\"?",
            confirmLabel = "Eliminar",
            cancelLabel = "Cancelar",
            destructive = true,
            danger = true,
            onConfirm = {
                pendienteEliminar = null
                onEliminar(uid)
            },
            onCancel = { pendienteEliminar = null }
        )
    }

    // The count in the message is the size of the list given to this section.
    if (mostrandoLimpiar) {
        AppConfirmDialog(
            open = true,
            title = "Limpiar todos los pagos propuestos",
            message = "Se eliminarán ${pagos.size} pagos propuestos.",
            confirmLabel = "Limpiar",
            cancelLabel = "Cancelar",
            destructive = true,
            danger = true,
            onConfirm = {
                mostrandoLimpiar = false
                onLimpiar()
            },
            onCancel = { mostrandoLimpiar = false }
        )
    }
}

@Composable
private fun FilaPagoMoldeado(
    pago: PagoCompraPropuesto,
    onEliminar: () -> Unit,
    bloqueado: Boolean,
    puedeEliminar: Boolean
) {
    val ty = AppTheme.getTypography()
    val cs = AppTheme.getColors()
    // The delete button needs both the caller's permission and the per-payment capability from
    // forMoldeado.
    val caps = CompraBorradorCapabilities.forMoldeado(pago)
    val sub = pago.subtitulo
    Surface(
        color = cs.surface,
        border = BorderStroke(AppTheme.getBorders().hairline, cs.outlineVariant),
        shape = AppTheme.getShapes().small,
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // The title is kept to one line and ellipsized, so the amount at the end of the
                // row keeps its space.
                AppText(pago.titulo, style = ty.titleSmall, maxLines = 1,
                    overflow = TextOverflow.Ellipsis)
                // The subtitle line is left out when the subtitle is blank, so rows without one
                // stay short.
                if (sub.isNotBlank()) {
                    AppText(sub, style = ty.labelSmall, color = cs.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis)
                }
            }
            AppText(Formatters.formatCurrency(pago.monto), style = ty.titleSmall)
            if (puedeEliminar && caps.permiteEliminar) {
                Spacer(Modifier.width(6.dp))
                AppIconButton(onClick = onEliminar, enabled = !bloqueado) {
                    AppIcon(AppIcons.delete, contentDescription = "Eliminar",
                        tint = cs.onSurfaceVariant)
                }
            }
        }
    }
}

@Composable
private fun SeccionPagosFinalizados(
    pagos: List<Pago>,
    onVer: (Pago) -> Unit,
    onAnular: (Pago) -> Unit,
    bloqueado: Boolean,
    puedePagar: Boolean,
    puedeAnular: Boolean,
    compacto: Boolean = false
) {
    val ty = AppTheme.getTypography()
    val cs = AppTheme.getColors()
    // The formatter is remembered to avoid rebuilding the pattern on every recomposition. It
    // prints day/month/year with 24-hour time.
    val formatoFecha = remember {
        java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
    }

    AppSectionCard(
        icon = AppIcons.paymentsOutlined,
        title = "Pagos finalizados",
        actions = {
            if (!compacto || pagos.size > 3) {
                // The toggle is disabled and ignores changes, so it only reflects the current
                // mode. It is hidden in compact mode when there are three payments or fewer.
                AppToggle(
                    checked = !compacto,
                    onCheckedChange = {},
                    label = "Compacto",
                    enabled = false
                )
            }
        }
    ) {
        // Mostrar máx. 3 pagos en compacto
        val pagosVisibles = if (compacto && pagos.size > 3) pagos.take(3) else pagos
        // Emptiness is judged on the full list, not on the visible slice.
        AppContentStateContainer(
            loading = false, error = null, empty = pagos.isEmpty(),
            emptyTitle = "No hay pagos finalizados",
            emptySubtitle = if (puedePagar) "Los cobros confirmados aparecerán acá." else null,
            onRetry = null
        ) {
            // Aviso para listas muy largas
            if (pagos.size > 30 && !compacto) {
                // The long-list notice appears only above 30 payments, and only when not compact.
                AppText(
                    "Mostrando ${pagos.size} pagos finalizados.",
                    style = ty.labelSmall,
                    color = cs.info
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // Rows for payments already annulled never offer Anular. A null anulado counts as
                // not annulled.
                pagosVisibles.forEach { pago ->
                    FilaPagoFinalizado(
                        pago = pago,
                        onVer = { onVer(pago) },
                        onAnular = { onAnular(pago) },
                        bloqueado = bloqueado,
                        puedeAnular = puedeAnular && pago.anulado != true,
                        formatoFecha = formatoFecha
                    )
                }
                // With 7 payments in compact mode, 3 rows are shown followed by "y 4 más".
                if (compacto && pagos.size > 3) {
                    // Indicador de más pagos
                    AppText(
                        "y ${pagos.size - 3} más — guardá el borrador para ver todos",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant
                    )
                }
            }
        }
    }
}

@Composable
private fun FilaPagoFinalizado(
    pago: Pago,
    onVer: () -> Unit,
    onAnular: () -> Unit,
    bloqueado: Boolean,
    puedeAnular: Boolean,
    formatoFecha: java.time.format.DateTimeFormatter
) {
    val ty = AppTheme.getTypography()
    val cs = AppTheme.getColors()
    val sc = AppTheme.getSemanticColors()
    Surface(
        color = cs.surface,
        border = BorderStroke(AppTheme.getBorders().hairline, cs.outlineVariant),
        shape = AppTheme.getShapes().small,
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Surface(
                        color = cs.surfaceVariant,
                        shape = AppTheme.getShapes().extraSmall
                    ) {
                        // The label falls back from tipoClasificacion to the tipo enum name, then
                        // to "PAGO".
                        AppText(
                            pago.tipoClasificacion ?: pago.tipo?.name ?: "PAGO",
                            style = ty.labelSmall,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp)
                        )
                    }
                    // A null anulado shows the ACTIVO badge.
                    if (pago.anulado == true) {
                        Surface(color = cs.errorContainer,
                            shape = AppTheme.getShapes().extraSmall) {
                            AppText("ANULADO", style = ty.labelSmall,
                                color = cs.onErrorContainer,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp))
                        }
                    } else {
                        Surface(color = sc.successContainer,
                            shape = AppTheme.getShapes().extraSmall) {
                            AppText("ACTIVO", style = ty.labelSmall,
                                color = sc.onSuccessContainer,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp))
                        }
                    }
                }
                AppText(Formatters.formatCurrency(pago.monto), style = ty.titleSmall)
                AppText(
                    Formatters.formatDate(pago.fechaHora, formatoFecha),
                    style = ty.labelSmall, color = cs.onSurfaceVariant
                )
            }
            // Ver is always offered and is disabled only while blocked.
            AppIconButton(onClick = onVer, enabled = !bloqueado) {
                AppIcon(AppIcons.eye, contentDescription = "Ver",
                    tint = cs.onSurfaceVariant)
            }
            if (puedeAnular) {
                AppIconButton(onClick = onAnular, enabled = !bloqueado) {
                    AppIcon(AppIcons.anularMovimiento, contentDescription = "Anular",
                        tint = cs.error)
                }
            }
        }
    }
}

@Composable
private fun PagoDialogBody(
    state: PagoDialogState,
    onSelectTipoPago: (TipoPago) -> Unit,
    onUpdate: ((PagoCompraFormState) -> PagoCompraFormState) -> Unit,
    onSubmitEfectivo: (PagoCompraFormState) -> Unit,
    onSubmitTransferencia: (PagoCompraFormState) -> Unit,
    onSubmitCrypto: (PagoCompraFormState) -> Unit,
    onSubmitCuentaCorriente: (PagoCompraFormState) -> Unit,
    onSubmitCanje: (PagoCompraFormState) -> Unit,
    onSubmitBilleteraVirtual: (PagoCompraFormState) -> Unit
) {
    // Aqui solo dibujamos el body del diálogo.
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // The Pick step shows one tile per TipoPago. Each tile reports its type through
            // onSelectTipoPago.
            if (state.step == PagoDialogStep.Pick) {
                AppText("Tipos de pago disponibles:",
                    style = AppTheme.getTypography().titleSmall)
                AppTileGrid {
                    tipoPagoAppPickerItems(
                        onEfectivo = { onSelectTipoPago(TipoPago.EFECTIVO) },
                        onTransferencia = { onSelectTipoPago(TipoPago.TRANSFERENCIA) },
                        onCrypto = { onSelectTipoPago(TipoPago.CRYPTO) },
                        onCuentaCorriente = { onSelectTipoPago(TipoPago.CUENTA_CORRIENTE) },
                        onCanje = { onSelectTipoPago(TipoPago.CANJE) },
                        onBilleteraVirtual = { onSelectTipoPago(TipoPago.BILLETERA_VIRTUAL) }
                    )
                }
            } else {
                // Form concreto por tipo de pago
                val step = state.step
                when (step) {
                    PagoDialogStep.Efectivo -> {
                        // The currency for Efectivo and Transferencia comes from the principal
                        // currency of state.cuentas.
                        FormularioEfectivoCompra(
                            form = state.form,
                            cuentas = state.cuentas,
                            moneda = com.gartadex.TiendaAppSaaS.feature.settings.data.MonedaHelper.getMonedaPrincipal(
                                state.cuentas
                            ),
                            onUpdate = onUpdate,
                            onConfirmar = { onSubmitEfectivo(state.form) }
                        )
                    }
                    PagoDialogStep.Transferencia -> FormularioTransferenciaCompra(
                        form = state.form,
                        cuentas = state.cuentas,
                        moneda = com.gartadex.TiendaAppSaaS.feature.settings.data.MonedaHelper.getMonedaPrincipal(
                            state.cuentas
                        ),
                        onUpdate = onUpdate,
                        onConfirmar = { onSubmitTransferencia(state.form) }
                    )
                    PagoDialogStep.Crypto -> {
                        FormularioCryptoCompra(
                            form = state.form,
                            billeteras = state.billeteras,
                            onUpdate = onUpdate,
                            onConfirmar = { onSubmitCrypto(state.form) }
                        )
                    }
                    // CuentaCorriente, Canje and BilleteraVirtual forms get no confirm callback,
                    // so they are submitted only through the dialog's Registrar action.
                    PagoDialogStep.CuentaCorriente -> FormularioCuentaCorrienteCompra(
                        form = state.form,
                        clienteNombre = state.clienteNombre,
                        onSeleccionarCliente = callbacksSelectCliente@{
                        },
                        onLimpiarCliente = {},
                        onUpdate = onUpdate
                    )
                    PagoDialogStep.Canje -> FormularioCanjeCompra(
                        form = state.form,
                        productosCatalogo = state.productosCatalogo,
                        productosProveedor = state.productosProveedor,
                        onProductoSelected = {},
                        productoNombre = state.productoCanjeNombre,
                        onBuscarProductoCanje = {},
                        onUpdate = onUpdate
                    )
                    PagoDialogStep.BilleteraVirtual -> FormularioBilleteraVirtual(
                        form = state.form,
                        onUpdate = onUpdate
                    )
                    // The branch above already handles Pick. This case only keeps the when
                    // exhaustive.
                    PagoDialogStep.Pick -> Unit // exhaustivo, ya cubierto arriba
                }
            }

            // Errors are shown only when non-blank, below whichever step is active.
            if (state.error.isNotBlank()) {
                AppText(state.error, style = AppTheme.getTypography().bodySmall,
                    color = AppTheme.getColors().error)
            }
        }
    }
}

// Fila resaltada con rótulo a la izquierda y valor en negrita a la derecha.
@Composable
private fun FilaDestacada(rotulo: String, valor: String, fondo: Color, color: Color) {
    // The label takes the remaining width, so the bold value stays at the right edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.getShapes().medium)
            .background(fondo)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppText(
            rotulo,
            modifier = Modifier.weight(1f),
            color = color,
            style = AppTheme.getTypography().bodySmall
        )
        AppText(
            valor,
            color = color,
            fontWeight = FontWeight.Bold,
            style = AppTheme.getTypography().bodyMedium.merge(TNUM)
        )
    }
}

// ═════════════════════════════════════════════════════════════════════
// Contenido del panel
// ═════════════════════════════════════════════════════════════════════

/**
 * Wrapper del panel. Usa el mismo panel internamente.
 */
@Composable
fun CompraPagosPanelContent(
    state: CompraUiState,
    puedePagar: Boolean,
    puedeAnular: Boolean,
    callbacks: CompraPagosCallbacks,
    puedeEditar: Boolean,
    modifier: Modifier = Modifier
) {
    // Delega al panel completo reutilizando la misma lógica
    CompraPagosPanel(
        state = state,
        puedePagar = puedePagar,
        puedeAnular = puedeAnular,
        callbacks = callbacks,
        modifier = modifier,
        puedeEditar = puedeEditar
    )
}


// ═════════════════════════════════════════════════════════════════════
// Preview
// ═════════════════════════════════════════════════════════════════════

@Preview(name = "Pagos de compra", widthDp = 560, heightDp = 1100)
@Composable
private fun CompraPagosPreview() {
    TiendaAppSaaSTheme {
        CompraPagosPanel(
            state = CompraUiState(),
            puedePagar = true,
            puedeAnular = true,
            callbacks = CompraPagosCallbacks()
        )
    }
}

/**
 * The steps are closed: Pick is the chooser, and each other object has one form. Both when blocks
 * are exhaustive, so a new step must be handled in each.
 */
private sealed class PagoDialogStep {
    object Pick : PagoDialogStep()
    object Efectivo : PagoDialogStep()
    object Transferencia : PagoDialogStep()
    object Crypto : PagoDialogStep()
    object CuentaCorriente : PagoDialogStep()
    object Canje : PagoDialogStep()
    object BilleteraVirtual : PagoDialogStep()
}
