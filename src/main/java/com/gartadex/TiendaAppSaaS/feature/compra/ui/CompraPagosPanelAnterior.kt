/*
 * Draws the payment panels of a purchase screen: a card of proposed payments waiting to be
 * consolidated, a card of finalized payments, the body of the add-payment dialog, and a
 * label/value summary row. The parent holds all the data and receives events through callbacks;
 * these functions read that data and report what the user does. The proposed-payments card keeps
 * two pieces of local state, the uid waiting for a delete confirmation and a clear-all flag, so
 * onEliminar and onLimpiar run only after the user confirms. The dialog body switches on a
 * PagoDialogStep: Pick shows a grid of payment types, and every other step shows the form for its
 * type, fed with state.form and the shared onUpdate transform.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AccionBloqueadaBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSimpleOutlinedTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import kotlin.math.abs

// Piezas de CompraPagosPanel.kt escritas contra otra versión del programa (TipoPago, PagoCompraPropuesto,
// PagoDialogState, Formatters, AppSectionCard… no existen en este): nada las llama. Este archivo queda
// fuera del build (README).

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
    // Holds the localUid of the payment whose delete icon was tapped; null means no confirmation
    // is open. remember keeps it across recompositions, but it resets if this card leaves the
    // composition.
    var pendienteEliminar by remember { mutableStateOf<String?>(null) }
    // The Limpiar button only sets this flag, so onLimpiar is reached only through the
    // confirmation dialog further down.
    var mostrandoLimpiar by remember { mutableStateOf(false) }

    AppSectionCard(
        icon = AppIcons.paymentsOutlined,
        title = "Pagos por consolidar",
        subtitle = "Edítalos acá o con el botón (+) arriba — los cambios se guardan al confirmar la compra",
        actions = {
            if (puedePagar && pagos.isNotEmpty()) {
                // The action buttons appear only when the user may pay and at least one proposal
                // exists. With an empty list or no permission, the card shows no actions at all.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both buttons are disabled while bloqueado. Limpiar only opens the
                    // confirmation, while Finalizar calls onFinalizar directly.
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
        // Loading and error are fixed, so the container switches only on an empty list. The hint
        // about the (+) button appears only when puedePagar is true; otherwise the empty state has
        // no subtitle.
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
                // A row's delete does not remove anything. It records pago.localUid, which opens
                // the confirmation below. puedeEliminar is the same puedePagar flag for every row.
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

    // The payment is looked up again by uid in the current list. If it is no longer there, the
    // message falls back to the word "pago", but confirming still sends the stored uid to
    // onEliminar.
    if (pendienteEliminar != null) {
        // The null check just above guarantees a value. Copying it into uid binds the dialog
        // lambdas to this uid and not to the mutable state.
        val uid = pendienteEliminar!!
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

    // The message counts the list as it is when drawn. For example, three proposals give "Se
    // eliminarán 3 pagos propuestos." The flag is cleared before onLimpiar runs, so the dialog
    // closes either way.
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
    // The delete icon needs two things: the parent's puedeEliminar and caps.permiteEliminar, which
    // is derived from this particular payment.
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
            // The weighted column takes the width left over, so the amount and the icon keep their
            // natural size. A long title is cut to one line with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                AppText(pago.titulo, style = ty.titleSmall, maxLines = 1,
                    overflow = TextOverflow.Ellipsis)
                // A blank subtitle adds no second line, so those rows stay a single line tall.
                if (sub.isNotBlank()) {
                    AppText(sub, style = ty.labelSmall, color = cs.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis)
                }
            }
            AppText(Formatters.formatCurrency(pago.monto), style = ty.titleSmall)
            // The spacer comes only together with the icon, so the amount sits at the right edge
            // when deleting is not allowed.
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
    // The formatter is built once and kept across recompositions, then handed to every row. It
    // prints day/month/year with 24-hour time.
    val formatoFecha = remember {
        java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
    }

    AppSectionCard(
        icon = AppIcons.paymentsOutlined,
        title = "Pagos finalizados",
        actions = {
            if (!compacto || pagos.size > 3) {
                AppToggle(
                    checked = compacto,
                    onCheckedChange = {},
                    label = "Compacto",
                    enabled = false
                )
            }
        }
    ) {
        // Mostrar máx. 3 pagos en compacto
        val pagosVisibles = if (compacto && pagos.size > 3) pagos.take(3) else pagos
        // The empty check uses the full list, not pagosVisibles. For example, in compact mode with
        // five payments, only the first three rows render.
        AppContentStateContainer(
            loading = false, error = null, empty = pagos.isEmpty(),
            emptyTitle = "No hay pagos finalizados",
            emptySubtitle = if (puedePagar) "Los cobros confirmados aparecerán acá." else null,
            onRetry = null
        ) {
            // Aviso para listas muy largas
            if (pagos.size > 30 && !compacto) {
                // This notice shows only outside compact mode when there are more than 30
                // payments. With 31, it reads "Mostrando 31 pagos finalizados." and all 31 rows
                // still render.
                AppText(
                    "Mostrando ${pagos.size} pagos finalizados.",
                    style = ty.labelSmall,
                    color = cs.info
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // A row can be voided when the section allows voiding and anulado is not true. A
                // payment whose anulado is null is treated as active and keeps the void button.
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
                // The count is taken from the full list. Five payments in compact mode show three
                // rows followed by "y 2 más".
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
                        // The badge text falls back in order: tipoClasificacion, then the enum
                        // name of tipo, then "PAGO".
                        AppText(
                            pago.tipoClasificacion ?: pago.tipo?.name ?: "PAGO",
                            style = ty.labelSmall,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp)
                        )
                    }
                    // Only anulado == true shows the error-colored ANULADO chip. Both false and
                    // null show ACTIVO in the semantic success colors.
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
            // The view button is always present and disabled only while bloqueado. The void button
            // appears only when the caller's puedeAnular allows it.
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
            // In the Pick step, each tile maps to one TipoPago through onSelectTipoPago. This body
            // only reports the choice; moving state.step on is up to whoever owns state.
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
                // Every form receives state.form and onUpdate. The argument of onUpdate is a
                // function from the old form to the new one, so forms describe an edit instead of
                // passing a whole replacement.
                when (step) {
                    // The cash form shows the main currency derived from state.cuentas. Its
                    // confirm button submits state.form as this dialog received it.
                    PagoDialogStep.Efectivo -> {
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
                    // Transferencia is wired the same way as Efectivo: the same accounts, the same
                    // main-currency lookup, and a submit of state.form.
                    PagoDialogStep.Transferencia -> FormularioTransferenciaCompra(
                        form = state.form,
                        cuentas = state.cuentas,
                        moneda = com.gartadex.TiendaAppSaaS.feature.settings.data.MonedaHelper.getMonedaPrincipal(
                            state.cuentas
                        ),
                        onUpdate = onUpdate,
                        onConfirmar = { onSubmitTransferencia(state.form) }
                    )
                    // Crypto gets state.billeteras instead of accounts, and no currency is
                    // resolved for it.
                    PagoDialogStep.Crypto -> {
                        FormularioCryptoCompra(
                            form = state.form,
                            billeteras = state.billeteras,
                            onUpdate = onUpdate,
                            onConfirmar = { onSubmitCrypto(state.form) }
                        )
                    }
                    // The selected client's name comes from state.clienteNombre, and edits still
                    // flow through onUpdate.
                    PagoDialogStep.CuentaCorriente -> FormularioCuentaCorrienteCompra(
                        form = state.form,
                        clienteNombre = state.clienteNombre,
                        onSeleccionarCliente = callbacksSelectCliente@{
                        },
                        onLimpiarCliente = {},
                        onUpdate = onUpdate
                    )
                    // Canje receives both the catalog products and the supplier's products, plus
                    // the name of the product already chosen for the exchange.
                    PagoDialogStep.Canje -> FormularioCanjeCompra(
                        form = state.form,
                        productosCatalogo = state.productosCatalogo,
                        productosProveedor = state.productosProveedor,
                        onProductoSelected = {},
                        productoNombre = state.productoCanjeNombre,
                        onBuscarProductoCanje = {},
                        onUpdate = onUpdate
                    )
                    // BilleteraVirtual gets only the form and onUpdate, with no account, wallet or
                    // currency data.
                    PagoDialogStep.BilleteraVirtual -> FormularioBilleteraVirtual(
                        form = state.form,
                        onUpdate = onUpdate
                    )
                    // The if above already handles Pick. It is listed here so the when covers
                    // every PagoDialogStep object.
                    PagoDialogStep.Pick -> Unit // exhaustivo, ya cubierto arriba
                }
            }

            // The error text sits under whichever step is active and is drawn only when it is
            // non-blank.
            if (state.error.isNotBlank()) {
                AppText(state.error, style = AppTheme.getTypography().bodySmall,
                    color = AppTheme.getColors().error)
            }
        }
    }
}


/**
 * Defines one object per dialog screen: Pick plus one for each payment type. Because they are
 * objects, the step == Pick check and the when branches match by identity.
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


/**
 * Returns a copy with etiqueta set to null and descripcion set to an empty string. valor and every
 * other field are kept.
 */
private fun FuentePagoLinea.vaciar() = copy(etiqueta = null, descripcion = "")

/**
 * Returns a copy in which only valor is replaced.
 */
private fun FuentePagoLinea.cambiarValor(valor: String) = copy(valor = valor)


// Otra versión de FilaResumenPago (CompraPagosPanel.kt construye la de fila a todo el ancho).
@Composable
private fun FilaResumenPago(rotulo: String, valor: String) {
    // Colors and type come from AppTheme's colorScheme and typography properties, not from the
    // getColors()/getTypography() calls used by the other composables here.
    val scheme = AppTheme.colorScheme
    val type = AppTheme.typography
    // The label has weight(1f, fill = false), so it can shrink and wrap when long but never
    // stretches. With short texts, the value sits right after the spacer instead of being pushed
    // to the far edge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Rótulo a la izquierda y valor a la derecha.
        AppText(
            rotulo,
            modifier = Modifier.weight(1f, fill = false),
            style = type.bodySmall,
            color = scheme.onSurfaceVariant,
        )
        // This fixed gap keeps the label and the value apart even when the label is squeezed to
        // its minimum.
        Spacer(Modifier.width(Dimens.spaceSmall))
        // The value uses bodySmall merged with TNUM, while the label stays plain bodySmall in
        // onSurfaceVariant.
        AppText(valor, style = type.bodySmall.merge(TNUM))
    }
}
