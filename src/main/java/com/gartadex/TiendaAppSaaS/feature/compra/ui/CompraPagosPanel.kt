/*
 * Renders the payment screen for one purchase: a header with total and balance, a summary card,
 * the payment history with void buttons, a form that registers a new payment, and two dialogs for
 * confirming or voiding. All data comes from CompraUiState, and every user action is handed to
 * CompraPagosCallbacks instead of changing anything locally, so the caller owns the form and
 * dialog state and feeds the updates back in. Form amounts are held as Long cents, while the
 * loaded detail carries Decimal values; aCentavos and centavosADecimal convert between the two.
 * The confirm dialog appears while state.confirmarPago is set, and while it is submitting, its
 * isSubmitting flag disables the close action and every form input.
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import kotlin.math.abs
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.PagoCompraResumenResponse

// Lays out the purchase header, the scrollable payment sections, the payment form and the dialogs.
// Nothing is shown unless the loaded detail belongs to the selected purchase.
@Composable
fun CompraPagosPanel(
    state: CompraUiState,
    puedePagar: Boolean,
    puedeAnular: Boolean,
    callbacks: CompraPagosCallbacks,
    modifier: Modifier = Modifier,
    puedeEditar: Boolean = false,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Both early returns also skip the two dialogs at the bottom, so a set confirmarPago or
    // anularPago shows nothing while the detail is missing, selectedId is null, or the detail
    // still belongs to another purchase.
    val detalle = state.detalle ?: return
    if (state.selectedId == null || detalle.id != state.selectedId) {
        return
    }

    val form = state.pagoForm
    val saldo = detalle.saldoPendiente
    // Blocked only while a confirm dialog exists and reports isSubmitting; a null dialog compares
    // as not true, so the form stays editable. This one flag disables the close icon, the
    // adjustment button, every form field and both footer buttons.
    val bloqueado = state.confirmarPago?.isSubmitting == true
    // The form needs all three conditions: estadoCompra exactly "APLICADA", a strictly positive
    // balance (signum() > 0), and puedePagar. For example, a balance of 0.00 hides the adjustment
    // button, the form section and the footer row even when the user may pay.
    val mostrarFormulario = detalle.estadoCompra == "APLICADA" && saldo.signum() > 0 && puedePagar

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start
    ) {
        // The title column takes the remaining width through weight(1f), so the close icon stays
        // pinned at the end however long the amounts get.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceMedium,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    "Pagos de compra",
                    color = cs.onSurface,
                    style = ty.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
                ) {
                    EtiquetaValor(
                        rotulo = "Total",
                        valor = detalle.total.formatCurrencyWithSymbol()
                    )
                    EtiquetaValor(
                        rotulo = "Saldo",
                        valor = saldo.formatCurrencyWithSymbol()
                    )
                }
            }
            // Disabled while submitting so the panel cannot be left in the middle of a payment
            // request.
            AppTooltip(text = "Volver al detalle (Esc)") {
                AppIconButton(
                    icon = AppIcons.close,
                    contentDescription = "Cerrar",
                    onClick = callbacks.onCerrar,
                    enabled = !bloqueado
                )
            }
        }

        // The bar is drawn above the content rather than in place of it, because the current
        // detalle is still rendered while a reload runs.
        if (state.isDetalleLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // weight(1f) makes this scrolling column fill the space between the header and the footer
        // row. The footer sits outside the scroll, so its buttons stay visible on long histories.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceMedium,
                    end = Dimens.spaceExtraLarge,
                    bottom = Dimens.spaceExtraLarge * 2,
                ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start
        ) {
            // The summary card is always shown, even when the form is hidden because the purchase
            // is not applied or is already paid.
            ResumenPagoCompra(detalle = detalle)

            if (mostrarFormulario) {
                // Both branches receive callbacks.onAgregarAjuste. Without puedeEditar it is
                // passed as onBloqueado to AccionBloqueadaBoton, so the same callback is reached
                // in either case.
                if (puedeEditar) {
                    AppOutlinedButton(
                        onClick = callbacks.onAgregarAjuste,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !bloqueado
                    ) {
                        AppIcon(AppIcons.add, contentDescription = null)
                        Spacer(Modifier.width(Dimens.spaceSmall))
                        AppText("Agregar ajuste del proveedor")
                    }
                } else {
                    AccionBloqueadaBoton(
                        texto = "Agregar ajuste del proveedor",
                        iconoAccion = AppIcons.add,
                        onBloqueado = callbacks.onAgregarAjuste,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            TituloSeccion("Historial de pagos")
            // An empty list shows a placeholder line instead of leaving the section blank under
            // its title.
            if (detalle.pagos.isEmpty()) {
                AppText("Sin pagos registrados.", style = ty.bodySmall, color = cs.onSurfaceVariant)
            } else {
                detalle.pagos.forEach { pago ->
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        PagoResumen(pago)
                        // The void button needs puedeAnular and a payment state of exactly
                        // "APLICADO". Only the payment id is sent; the dialog below looks the
                        // payment up again by that id.
                        if (puedeAnular && pago.estadoPagoCompra == "APLICADO") {
                            AppTextButton(
                                onClick = { callbacks.onAnular(pago.id) },
                                modifier = Modifier.align(Alignment.End)
                            ) { AppText("Anular") }
                        }
                    }
                }
            }

            if (mostrarFormulario) {
                TituloSeccion("Registrar pago")
                FormularioPago(form, saldo, bloqueado, callbacks)
            }
        }

        // The action row is drawn outside the scrolling column, under the same mostrarFormulario
        // condition as the form itself.
        if (mostrarFormulario) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Dimens.spaceExtraLarge,
                        vertical = Dimens.spaceMedium,
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                AppTextButton(onClick = callbacks.onCerrar, enabled = !bloqueado) {
                    AppText("Cerrar")
                }
                // Enabled only when nothing is submitting, the gross amount is above zero (a null
                // amount counts as 0), and form.fuentesCompletas holds. The fuller form.esValido()
                // check is applied later, on the confirm dialog's buttons.
                AppButton(
                    onClick = callbacks.onRegistrar,
                    enabled = !bloqueado &&
                        (form.montoBrutoCents ?: 0L) > 0L &&
                        form.fuentesCompletas,
                ) {
                    AppText("Registrar pago")
                }
            }
        }
    }

    // The panel's Decimal balance is converted to cents here, so the dialog does all of its
    // arithmetic on Long values, in the same units as the form.
    state.confirmarPago?.let { dialog ->
        ConfirmarPagoCompraDialog(
            form = form,
            saldoCents = saldo.aCentavos(),
            proveedor = detalle.nombreProveedor,
            dialog = dialog,
            callbacks = callbacks,
        )
    }

    // The void dialog is driven entirely by state.anularPago. The reason text lives in
    // dialog.motivo, and any error both shows in the dialog and marks the reason field.
    state.anularPago?.let { dialog ->
        AccionCompraDialog(
            titulo = "Anular pago",
            confirmarTexto = "Anular",
            isSubmitting = dialog.isSubmitting,
            error = dialog.error,
            onConfirmar = callbacks.onConfirmarAnular,
            onDismiss = callbacks.onCerrarAnular,
            destructiva = true,
        ) {
            AppText("Se revertirá el efecto contable y de caja del pago.")
            // If pagoId no longer matches a payment in the current detail, the safe call yields
            // null and orEmpty() shows an empty line instead of failing.
            AppText(
                detalle.pagos.firstOrNull { it.id == dialog.pagoId }?.montoBruto?.formatCurrencyWithSymbol().orEmpty(),
                fontWeight = FontWeight.SemiBold
            )
            AppTextField(
                value = dialog.motivo,
                onValueChange = callbacks.onMotivoAnular,
                modifier = Modifier.fillMaxWidth(),
                label = "Motivo *",
                isError = dialog.error != null,
                singleLine = false,
                minLines = 3,
            )
        }
    }
}

/**
 * Keeps no form data of its own. Every edit goes through callbacks.onUpdate with a copy lambda, so
 * values show up here only after the caller applies the update and passes the new form back.
 */
@Composable
private fun FormularioPago(
    form: PagoCompraFormState,
    saldo: Decimal,
    bloqueado: Boolean,
    callbacks: CompraPagosCallbacks,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // In cancellation mode the gross field is locked, and a hint explains that the full balance is
    // being settled.
    val esCancelacion = form.tipoPagoCompra == "CANCELACION"

    // Solo pedimos foco en el monto cuando el usuario elige el tipo ABONO.
    val montoFocus = remember { FocusRequester() }
    // Set only from the ABONO menu option. The effect, keyed on this flag, requests focus and then
    // resets the flag to false, so picking ABONO again triggers it anew. runCatching absorbs the
    // exception requestFocus throws when the requester is not attached to a composed node.
    var pedirFocoMontoLadoAAbono by remember { mutableStateOf(false) }
    LaunchedEffect(pedirFocoMontoLadoAAbono) {
        if (pedirFocoMontoLadoAAbono) {
            runCatching { montoFocus.requestFocus() }
            pedirFocoMontoLadoAAbono = false
        }
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        // TIPOS_PAGO_COMPRA holds (code, label) pairs. A code missing from that list is shown raw
        // instead of leaving the field blank.
        val etiquetaTipo = TIPOS_PAGO_COMPRA.firstOrNull { it.first == form.tipoPagoCompra }?.second ?: form.tipoPagoCompra
        // Every option calls onTipo with its code. "AJUSTE" is listed but disabled, so it is shown
        // without being selectable from this menu.
        DesplegableLinea(
            label = "Tipo de pago",
            valor = etiquetaTipo,
            icono = AppIcons.Payments,
            enabled = !bloqueado,
            error = null,
            vacio = false,
            opciones = TIPOS_PAGO_COMPRA.map { (codigo, label) ->
                AppMenuOption(
                    label = label,
                    onClick = {
                        callbacks.onTipo(codigo)
                        if (codigo == "ABONO") pedirFocoMontoLadoAAbono = true
                    },
                    selected = codigo == form.tipoPagoCompra,
                    enabled = codigo != "AJUSTE",
                )
            },
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // Monto bruto y descuento financiero en la misma fila.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each change also clears montoError, so a validation message disappears as soon
                // as the user edits. SET_NULL stores null when the field is cleared, and the
                // checks elsewhere treat that as 0.
                AppMoneyField(
                    cents = form.montoBrutoCents,
                    onCentsChange = { c -> callbacks.onUpdate { it.copy(montoBrutoCents = c, montoError = null) } },
                    label = "Monto bruto *",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(montoFocus),
                    enabled = !bloqueado,
                    locked = esCancelacion,
                    isError = form.montoError != null,
                    supportingText = form.montoError,
                    clearBehavior = ClearBehavior.SET_NULL,
                    textAlign = TextAlign.End,
                )
                if (esCancelacion) {
                    AppText(
                        text = "Salda el saldo completo. Para pagar una parte, elige Abono.",
                        color = cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                }
            }
            // The discount is optional and also becomes null when cleared. The confirm dialog
            // shows its row only when the value is above 0.
            AppMoneyField(
                cents = form.descuentoFinancieroCents,
                onCentsChange = { c -> callbacks.onUpdate { it.copy(descuentoFinancieroCents = c) } },
                label = "Descuento financiero (opcional)",
                modifier = Modifier.weight(1f),
                enabled = !bloqueado,
                clearBehavior = ClearBehavior.SET_NULL,
                textAlign = TextAlign.End,
            )
        }

        // Neto a desembolsar. Se muestra destacado solo si hay monto bruto.
        if ((form.montoBrutoCents ?: 0L) > 0L) {
            // montoNetoCents comes from the form state and is not computed here. It is shown only
            // while the gross amount is positive.
            FilaDestacada(
                rotulo = "Monto neto a desembolsar",
                valor = centavosADecimal(form.montoNetoCents).formatCurrencyWithSymbol(),
                fondo = cs.primaryContainer.copy(alpha = 0.5f),
                color = cs.onPrimaryContainer,
            )
        }

        // Desglose por medio de pago.
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = "Fuentes de pago *",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = ty.labelLarge,
            )
            // Adds a source row through the caller; the new row appears when the updated form is
            // passed back.
            AppTextButton(
                onClick = callbacks.onAgregarFuente,
                enabled = !bloqueado,
            ) {
                AppText(text = "Agregar fuente")
            }
        }
        // A divider goes between rows but not before the first. puedeQuitar is true only with two
        // or more rows, so the remove control never empties the list.
        form.fuentes.forEachIndexed { indice, linea ->
            if (indice > 0) AppDivider()
            FuentePagoFila(
                linea = linea,
                bloqueado = bloqueado,
                puedeQuitar = form.fuentes.size > 1,
                callbacks = callbacks,
            )
        }
        // Shown only when both the gross amount and the source total are positive. Inside, a
        // non-null redondeoMensaje takes priority. The run branch is reached only when that
        // message is null, because the let block returns Unit; it then shows the rounding card
        // only for a nonzero redondeoCents.
        if ((form.montoBrutoCents ?: 0L) > 0L && form.sumaFuentesCents > 0L) {
            FilaDestacada(
                rotulo = "Suma de fuentes",
                valor = centavosADecimal(form.sumaFuentesCents).formatCurrencyWithSymbol(),
                fondo = cs.surfaceVariant.copy(alpha = 0.5f),
                color = cs.onSurfaceVariant,
            )
            form.redondeoMensaje?.let { msg ->
                AppText(
                    text = msg,
                    color = cs.error,
                    style = ty.labelSmall,
                )
            } ?: run {
                if (form.redondeoCents != 0L) {
                    RedondeoResumen(
                        redondeoCents = form.redondeoCents,
                        montoBrutoCents = form.montoBrutoCents ?: 0L,
                        desembolsoCents = form.sumaFuentesCents,
                    )
                }
            }
        }

        // Free-text reference stored exactly as typed; unlike the note field below, it has no
        // length cap here.
        AppTextField(
            value = form.referenciaExterna,
            onValueChange = { v -> callbacks.onUpdate { it.copy(referenciaExterna = v) } },
            modifier = Modifier.fillMaxWidth(),
            label = "Referencia externa (opcional)",
            leadingIcon = {
                Icon(
                    imageVector = AppIcons.Payments,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                )
            },
            enabled = !bloqueado,
        )
        // Edits go through actualizarNotas, which cuts the text to 300 characters, so the counter
        // below never reads more than 300/300.
        AppTextField(
            value = form.observacion,
            onValueChange = { actualizarNotas(callbacks, it) },
            modifier = Modifier.fillMaxWidth(),
            label = "Observación (opcional)",
            supportingText = "${form.observacion.length}/300",
            leadingIcon = {
                Icon(
                    imageVector = AppIcons.Payments,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                )
            },
            enabled = !bloqueado,
            singleLine = false,
            minLines = 2,
            maxLines = 4,
        )
    }
}

// Fila de una fuente de pago: selector de fuente (con quitar opcional), m\u00e9todo de pago
// y monto entregado. Todo queda deshabilitado cuando la fila est\u00e1 bloqueada.
@Composable
private fun FuentePagoFila(
    linea: FuentePagoLinea,
    bloqueado: Boolean,
    puedeQuitar: Boolean,
    callbacks: CompraPagosCallbacks,
) {
    // Every control in the row uses the linea.uid from the row, so the callbacks can tell which
    // source the edit is meant for.
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Box(Modifier.weight(1f)) {
                CampoLinea(
                    "Fuente de dinero *", linea.nombreFuente, AppIcons.AccountBalanceWallet, null, !bloqueado,
                    remember(callbacks, linea) { { callbacks.onSeleccionarFuente(linea.uid) } },
                    "Seleccionar fuente",
                    onLimpiar = if (linea.fuenteDineroId != null) {
                        remember(callbacks, linea) {
                            { callbacks.onUpdateFuente(linea.uid) { it.copy(fuenteDineroId = null) } }
                        }
                    } else {
                        null
                    },
                )
            }
            // The remove button is hidden on the last remaining row; see puedeQuitar in the
            // caller.
            if (puedeQuitar) {
                AppTooltip("Quitar fuente") {
                    IconButton(onClick = { callbacks.onQuitarFuente(linea.uid) }, enabled = !bloqueado) {
                        Icon(AppIcons.Close, contentDescription = "Quitar fuente", tint = cs.error)
                    }
                }
            }
        }
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Box(Modifier.weight(1f)) {
            // METODOS_PAGO_INTENCION holds (value, label) pairs. The option lambda is remembered
            // with valor as an extra key, so each option writes its own method into this row.
            DesplegableLinea(
                "M\u00e9todo",
                metodoPagoLabel(linea.metodoPago),
                AppIcons.CreditCard,
                null, !bloqueado,
                METODOS_PAGO_INTENCION.map { (valor, etiqueta) ->
                    AppMenuOption(
                        etiqueta,
                        remember(callbacks, linea, valor) {
                            { callbacks.onUpdateFuente(linea.uid) { it.copy(metodoPago = valor) } }
                        },
                        valor == linea.metodoPago,
                    )
                },
                false,
            )
            }
            // Arguments are positional: cents, change handler, label, modifier, enabled. Clearing
            // the field stores null in montoCents.
            AppMoneyField(
                linea.montoCents, remember(callbacks, linea) { { c -> callbacks.onUpdateFuente(linea.uid) { it.copy(montoCents = c) } } },
                "Monto entregado *",
                Modifier.weight(1f),
                !bloqueado,
                supportingText = "Lo que sale de esta fuente",
                clearBehavior = ClearBehavior.SET_NULL,
                textAlign = TextAlign.End,
            )
        }
    }
}

/**
 * Shows the figures from the server detail as they are. The final balance is
 * detalle.saldoPendiente itself and is not rebuilt from the rows above it, so the rows are
 * informative and need not add up here.
 */
@Composable
private fun ResumenPagoCompra(detalle: CompraDetalleResponse) {
    val scheme = AppTheme.colorScheme
    val type = AppTheme.typography
    val montoPagado = detalle.montoPagado
    val saldo = detalle.saldoPendiente
    val ajustes = detalle.montoAjustes
    val neto = detalle.total
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(scheme.surfaceVariant.copy(alpha = 0.4f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Desglose de la bonificación comercial (solo si la hubo): factura (subtotal),
        // descuento, y el neto a pagar queda como "Total de la compra".
        if (detalle.descuentoComercial.signum() > 0) {
            FilaResumenPago("Factura", detalle.subtotal.formatCurrencyWithSymbol())
            FilaResumenPago(
                "Descuento comercial",
                "- ${detalle.descuentoComercial.formatCurrencyWithSymbol()}",
            )
        }
        // Total de la compra (neto a pagar, ya con bonificación); siempre visible.
        FilaResumenPago("Total de la compra", neto.formatCurrencyWithSymbol())
        // Provider adjustments and the amount already paid each get a row only when strictly
        // positive; zero or negative values are left out.
        if (ajustes.signum() > 0) {
            FilaResumenPago(
                "Ajustes del proveedor",
                "- ${ajustes.formatCurrencyWithSymbol()}",
            )
        }
        if (montoPagado.signum() > 0) {
            FilaResumenPago("Pagado", "- ${montoPagado.formatCurrencyWithSymbol()}")
        }
        AppDivider(modifier = Modifier.padding(vertical = 2.dp))
        // Saldo final: la etiqueta cambia según quede algo por pagar o la compra ya esté cubierta.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A balance of zero or less is labeled "Pagada" and colored successGreen. Anything
            // above zero reads "A pagar" in the primary color.
            AppText(
                text = if (saldo.signum() > 0) "A pagar" else "Pagada",
                modifier = Modifier.weight(1f),
                style = type.titleSmall,
                color = scheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            AppText(
                text = saldo.formatCurrencyWithSymbol(),
                style = type.titleMedium.merge(TNUM),
                fontWeight = FontWeight.Bold,
                color = if (saldo.signum() > 0) scheme.primary else scheme.successGreen,
            )
        }
    }
}

@Composable
private fun FilaResumenPago(rotulo: String, valor: String) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(rotulo, Modifier.weight(1f), color = cs.onSurfaceVariant, style = ty.bodySmall)
        AppText(valor,
            color = cs.onSurface, style = ty.bodySmall.merge(TNUM),
            fontWeight = FontWeight.SemiBold)
    }
}

// Shows the rounding difference of a purchase payment and the settled amounts
// in a tinted card.
@Composable
private fun RedondeoResumen(redondeoCents: Long, montoBrutoCents: Long, desembolsoCents: Long) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A positive redondeoCents means "en contra" and uses the error color with a "+" sign; zero or
    // negative means "a favor" with successGreen and a "−" sign. For example, -5 shows "−"
    // followed by the currency of 0.05, since only abs(redondeoCents) is formatted.
    val enContra = redondeoCents > 0
    val color = if (enContra) cs.error else cs.successGreen
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(color.copy(alpha = 0.08f))
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = if (enContra) "Redondeo en contra (pagaste de más)"
                else "Redondeo a favor (pagaste de menos)",
                modifier = Modifier.weight(1f),
                style = ty.bodySmall,
                color = color,
            )
            val signo = if (enContra) "+" else "−"
            AppText(
                text = "$signo${formatCurrencyWithSymbol(centavosADecimal(abs(redondeoCents)))}",
                style = ty.bodySmall.merge(TNUM),
                color = color,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The closing sentence reports the gross amount the purchase is settled for and the source
        // total, both passed in by the caller as cents.
        AppText(
            text = "La compra se salda por ${formatCurrencyWithSymbol(centavosADecimal(montoBrutoCents))} " +
                "y de la fuente salen ${formatCurrencyWithSymbol(centavosADecimal(desembolsoCents))}.",
            style = ty.labelSmall,
            color = cs.onSurfaceVariant,
        )
    }
}

@Composable
private fun ConfirmarPagoCompraDialog(
    form: PagoCompraFormState,
    saldoCents: Long,
    proveedor: String,
    dialog: ConfirmarPagoDialogState,
    callbacks: CompraPagosCallbacks,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A null gross amount is treated as 0 for every figure that follows.
    val brutoCents = form.montoBrutoCents ?: 0L
    // A payment that settles the whole balance counts as a cancellation
    val esCancelacion = form.tipoPagoCompra == "CANCELACION" || saldoCents - brutoCents == 0L
    val descuentoCents = form.descuentoFinancieroCents ?: 0L
    // Can turn negative when the gross exceeds the balance; the content shows "Compra pagada" for
    // any value of zero or less.
    val saldoDespues = saldoCents - brutoCents
    // When true, the content disables the main confirm button and shows a warning with its own
    // button, which confirms with true.
    val bloqueadoAbono = form.abonoDejaSoloRedondeo(saldoCents)
    val enviando = dialog.isSubmitting
    // The dialog cannot be dismissed while the payment is being submitted
    val onDismiss = remember(enviando, callbacks) {
        {
            if (!enviando) {
                callbacks.onCerrarConfirmar()
            }
        }
    }
    // Arguments are positional: dismiss handler, modifier, width 460.dp, then two flags that are
    // both false while sending.
    AppDialog(onDismiss, Modifier, 460.dp, !enviando, !enviando) {
        ConfirmarPagoCompraDialogContent(
            esCancelacion, ty, cs, bloqueadoAbono, form, dialog, proveedor,
            saldoCents, brutoCents, descuentoCents, saldoDespues, callbacks, enviando,
        )
    }
}

/**
 * Section heading: a title followed by a divider, used for the history and form sections.
 */
@Composable
private fun TituloSeccion(texto: String) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            texto,
            style = AppTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = AppTheme.colorScheme.onSurface
        )
        AppDivider()
    }
}

// Un pago del historial: fecha y tipo con su monto neto, las fuentes de donde salió y su estado.
@Composable
private fun PagoResumen(pago: PagoCompraResumenResponse) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Only the first ten characters of fechaPago are shown, and the amount is the net amount
        // paid, not the gross.
        FilaResumenPago("${pago.fechaPago.take(10)} · ${tipoPagoCompraLabel(pago.tipoPagoCompra)}", pago.montoNetoPagado.formatCurrencyWithSymbol())
        // A source without a name shows the generic "Fuente", followed by its method label and
        // amount.
        pago.fuentes.forEach { f ->
            AppText(
                "${f.nombreFuenteDinero ?: "Fuente"} · ${metodoPagoLabel(f.metodoPago)} · ${f.monto.formatCurrencyWithSymbol()}",
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
            )
        }
        // Payments that are not "APLICADO" also show their raw state string in the error color, so
        // voided entries stay visible in the list.
        if (pago.estadoPagoCompra != "APLICADO") {
            AppText(pago.estadoPagoCompra, style = AppTheme.typography.labelSmall, color = cs.error)
        }
    }
}

@Composable
fun EtiquetaValor(rotulo: String, valor: String) {
    val cs = AppTheme.colorScheme
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
        AppText(rotulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        AppText(valor, style = AppTheme.typography.bodySmall.merge(TNUM), fontWeight = FontWeight.SemiBold, color = cs.onSurface)
    }
}

// Fila resaltada con rótulo a la izquierda y valor en negrita a la derecha.
@Composable
private fun FilaDestacada(rotulo: String, valor: String, fondo: Color, color: Color) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(fondo)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppText(
            rotulo,
            modifier = Modifier.weight(1f),
            color = color,
            style = AppTheme.typography.bodySmall
        )
        AppText(
            valor,
            color = color,
            fontWeight = FontWeight.Bold,
            style = AppTheme.typography.bodyMedium.merge(TNUM)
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
    // The panel returns early unless state.detalle is set and matches selectedId, so the preview
    // draws content only if the default CompraUiState provides such a detail.
    TiendaAppSaaSTheme {
        CompraPagosPanel(
            state = CompraUiState(),
            puedePagar = true,
            puedeAnular = true,
            callbacks = CompraPagosCallbacks()
        )
    }
}

// Notes are capped at 300 characters.
private fun actualizarNotas(callbacks: CompraPagosCallbacks, v: String) =
    callbacks.onUpdate { it.copy(observacion = v.take(300)) }

// ── Panel de fuentes multi-pago ─────────────────────────────

private fun CompraPagosCallbacks.cambiarMonto(linea: FuentePagoLinea, c: Long?) =
    onUpdateFuente(linea.uid) { it.copy(montoCents = c) }

/**
 * Tag icon tinted onSurfaceVariant, for use as a leading icon.
 */
@Composable
private fun FormularioPagoTagIcon(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(AppIcons.tag, contentDescription = null, tint = cs.onSurfaceVariant)
}

/**
 * Notes icon with the same tint as the tag icon above.
 */
@Composable
private fun FormularioPagoNotesIcon(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(AppIcons.notes, contentDescription = null, tint = cs.onSurfaceVariant)
}

/**
 * Inside callbacks.apply, onQuitarFuente resolves to the callbacks instance, and the click sends
 * the row's uid. The icon is drawn in a faded error color.
 */
@Composable
private fun FuentePagoFilaQuitarButton(
    callbacks: CompraPagosCallbacks, linea: FuentePagoLinea, bloqueado: Boolean, cs: androidx.compose.material3.ColorScheme
) {
    callbacks.apply {
        AppIconButton(onClick = { onQuitarFuente(linea.uid) }, enabled = !bloqueado) {
            AppIcon(AppIcons.deleteOutline,
                contentDescription = "Quitar fuente",
                tint = cs.error.copy(alpha = 0.7f))
        }
    }
}

/**
 * The RowScope receiver lets the spinner and "Registrando…" sit side by side inside a button. When
 * not sending, it shows a label chosen by esCancelacion.
 */
@Composable
private fun RowScope.ConfirmarPagoCompraDialogTexto(
    enviando: Boolean, esCancelacion: Boolean, cs: androidx.compose.material3.ColorScheme
) {
    if (enviando) {
            AppCircularProgressIndicator(Modifier.size(18.dp), color = cs.onPrimary)
        Spacer(Modifier.width(6.dp)); AppText("Registrando…")
        } else AppText(if (esCancelacion) "Saldar compra" else "Registrar abono")
}

@Composable
private fun ConfirmarPagoCompraDialogContent(
    esCancelacion: Boolean,
    ty: Typography,
    cs: ColorScheme,
    bloqueadoAbono: Boolean,
    form: PagoCompraFormState,
    dialog: ConfirmarPagoDialogState,
    proveedor: String,
    saldoCents: Long,
    brutoCents: Long,
    descuentoCents: Long,
    saldoDespues: Long,
    callbacks: CompraPagosCallbacks,
    enviando: Boolean,
) {
    // The outer column is capped at dialogMaxHeight. The inner column, with weight(1f, fill =
    // false), shrinks to its content but scrolls once that cap is reached, so the button row stays
    // visible.
    Column(modifier = Modifier.heightIn(max = Dimens.dialogMaxHeight)) {
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The title follows esCancelacion, so it also reads as settling when an ABONO happens
            // to cover the full balance.
            AppText(if (esCancelacion) "Saldar la compra" else "Registrar abono", style = ty.titleLarge, color = cs.onSurface)

            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                AppText(proveedor, style = ty.bodyMedium, color = cs.onSurfaceVariant)
                // The large figure is the form's net amount, not the gross, matching the "Neto a
                // desembolsar" caption under it.
                AppText(
                    formatCurrencyWithSymbol(centavosADecimal(form.montoNetoCents)),
                    style = ty.headlineSmall.merge(TNUM),
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                )
                AppText("Neto a desembolsar", style = ty.labelSmall, color = cs.onSurfaceVariant)
            }

            // Desglose: saldo, bruto, descuento si hay, redondeo si hay, después.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.surfaceVariant.copy(alpha = 0.4f))
                    .padding(Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The first row is the balance before this payment, from the saldoCents passed in.
                FilaResumenPago("Saldo actual", formatCurrencyWithSymbol(centavosADecimal(saldoCents)))
                FilaResumenPago(
                    if (esCancelacion) "Monto bruto (saldo completo)" else "Monto bruto",
                    formatCurrencyWithSymbol(centavosADecimal(brutoCents)),
                )
                // The discount row appears only for a positive discount; null was already mapped
                // to 0.
                if (descuentoCents > 0L) {
                    FilaResumenPago("Descuento financiero", "- ${formatCurrencyWithSymbol(centavosADecimal(descuentoCents))}")
                }
                // Uses the same sign rule as RedondeoResumen: positive is "en contra" with "+",
                // negative is "a favor" with "−", and only the magnitude is formatted.
                if (form.redondeoCents != 0L) {
                    val enContra = form.redondeoCents > 0L
                    FilaResumenPago(
                        if (enContra) "Redondeo en contra" else "Redondeo a favor",
                        (if (enContra) "+" else "−") + formatCurrencyWithSymbol(centavosADecimal(abs(form.redondeoCents))),
                    )
                }
                // Any result of zero or below, overpayment included, reads "Compra pagada" instead
                // of a negative amount.
                FilaResumenPago(
                    "Saldo después",
                    if (saldoDespues <= 0L) "Compra pagada" else formatCurrencyWithSymbol(centavosADecimal(saldoDespues)),
                )
            }

            // Origen del dinero: cada fuente con su monto.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                AppText("Sale de", style = ty.labelMedium, color = cs.onSurfaceVariant)
                // Lists every source row from the form. A blank name shows "Fuente", and a null
                // amount shows as 0.
                form.fuentes.forEach { fuente ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            AppText(
                                fuente.nombreFuente.ifBlank { "Fuente" },
                                style = ty.bodyMedium,
                                color = cs.onSurface,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            AppText(
                                metodoPagoLabel(fuente.metodoPago),
                                style = ty.bodySmall,
                                color = cs.onSurfaceVariant,
                            )
                        }
                        AppText(
                            formatCurrencyWithSymbol(centavosADecimal(fuente.montoCents ?: 0L)),
                            style = ty.bodyMedium.merge(TNUM),
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }

            // Abono que deja un saldo mínimo: el botón principal queda bloqueado y solo se
            // confirma con el botón dedicado de este aviso.
            if (bloqueadoAbono) {
                // Tinted warning block, drawn only when abonoDejaSoloRedondeo is true for this
                // balance.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.large)
                        .background(cs.tertiaryContainer.copy(alpha = 0.5f))
                        .padding(Dimens.spaceMedium),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        verticalAlignment = Alignment.Top,
                    ) {
                        AppIcon(AppIcons.info, null, Modifier.size(16.dp), cs.onTertiaryContainer)
                        // The amount quoted is saldoDespues, the balance that would remain after
                        // this payment.
                        AppText(
                            "Este abono deja solo ${formatCurrencyWithSymbol(centavosADecimal(saldoDespues))} " +
                                "pendientes. Puede ser un error de digitación. Revisa el monto, o vuelve y elige " +
                                "Cancelación si quieres saldar la compra.",
                            style = ty.bodySmall,
                            color = cs.onTertiaryContainer,
                        )
                    }
                    // This button confirms with true, while the main button sends false. It still
                    // needs form.esValido() and no submission in progress.
                    AppTextButton(
                        { callbacks.onConfirmar(true) },
                        Modifier.align(Alignment.End),
                        !enviando && form.esValido(),
                    ) {
                        AppText("Registrar abono incompleto de todos modos")
                    }
                }
            }

            // The form's rounding message and the submission error can both show at once, one
            // under the other.
            form.redondeoMensaje?.let {
                AppText(it, style = ty.labelSmall, color = cs.error)
            }
            dialog.error?.let { msg ->
                AppText(msg, style = ty.bodySmall, color = cs.error)
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back closes only the confirm dialog, through onCerrarConfirmar, and is disabled
            // while sending.
            AppTextButton(callbacks.onCerrarConfirmar, enabled = !enviando) {
                AppText("Volver")
            }
            // Disabled while sending, while the short-payment warning is active, or when
            // form.esValido() fails. In the warning case, the only way forward is the button
            // inside the warning.
            AppButton(
                onClick = { callbacks.onConfirmar(false) },
                enabled = !enviando && !bloqueadoAbono && form.esValido(),
                content = {
                    if (enviando) {
                        // The spinner goes before the label inside the button while sending, with
                        // the same onPrimary color used by ConfirmarPagoCompraDialogTexto.
                        CircularProgressIndicator(Modifier.size(16.dp), color = cs.onPrimary, strokeWidth = 2.dp)
                        Spacer(Modifier.size(Dimens.spaceSmall))
                    }
                    AppText(if (esCancelacion) "Confirmar cancelación" else "Confirmar abono")
                },
            )
        }
    }
}
