/*
 * Renders the partial sale-return form as a stateless Compose screen. Every value it shows comes
 * from a DevolucionFormUi, and every tap goes out through DevolucionCallbacks; per-line actions
 * are tagged with the line's ventaDetalleId. DevolucionParcialPanel stacks three parts: a header,
 * a scrolling body, and a pinned confirm button. The body holds the reason chips, one card per
 * line, the note, the amount split, the cash-source picker and any error. LineaDevolucionCard and
 * StepperCantidad handle each line's quantity, stock return and consumption reason. The only state
 * kept here is the local mostrarSaldos flag, which masks and blurs source balances; while
 * form.isSubmitting is true most controls are disabled.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

/**
 * Consumption reasons offered as chips when a line's stock is not returned. The chips appear in
 * this list's order, and consumoLabel shows "Otro" for any entry other than DANO and MERMA.
 */
private val CONSUMOS_UI = listOf(
    MotivoConsumoLote.DANO,
    MotivoConsumoLote.MERMA,
    MotivoConsumoLote.OTRO
)

/**
 * Panel de la **devolución parcial**. Es **stateless**: recibe el [form] y traduce cada toque a los
 * [callbacks]. Las fuentes con caja cerrada o sin efectivo suficiente quedan deshabilitadas.
 */
@Composable
fun DevolucionParcialPanel(
    form: DevolucionFormUi,
    callbacks: DevolucionCallbacks,
    modifier: Modifier = Modifier
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Los saldos de las fuentes arrancan ocultos ("Saldo: ••••") y se revelan al togglear.
    // Es estado de UI local: no toca el ViewModel ni se persiste.
    var mostrarSaldos by remember { mutableStateOf(false) }
    // Derived only from isSubmitting. It locks the back button, reason chips, line cards, note
    // field and source cards during a submission. It does not lock the balance toggle or the
    // confirm button; the confirm button uses form.puedeConfirmar instead.
    val enabled = !form.isSubmitting
    Column(modifier = modifier) {
        // Cabecera: volver + título + número de venta.
        Row(
            modifier = Modifier.fillMaxWidth().padding(
                start = Dimens.spaceMedium,
                top = Dimens.spaceMedium,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceMedium
            ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip("Volver (Esc)") {
                // Back goes straight to callbacks.onVolver with no confirmation step in this
                // panel, and it is disabled while a submission is in flight.
                com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton(callbacks.onVolver, enabled = enabled) {
                    com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon(
                        AppIcons.ArrowBack,
                        "Volver a las ventas",
                        tint = cs.onSurfaceVariant
                    )
                }
            }
            // weight(1f) gives the title column all the row width left after the back button, so a
            // long sale number wraps inside it.
            Column(Modifier.weight(1f)) {
                AppText(
                    "Devolución parcial",
                    style = ty.titleMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                // The sale number line is drawn only when numeroVenta is non-null; otherwise only
                // the title shows.
                form.numeroVenta?.let {
                    AppText(
                        "Venta $it",
                        style = ty.labelMedium,
                        color = cs.onSurfaceVariant
                    )
                }
            }
        }

        // weight(1f) gives the scrolling body all the height between the header and the confirm
        // box, so the button stays pinned while the body scrolls. Because verticalScroll comes
        // before padding, the padding scrolls with the content.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            // ── Motivo ──
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                AppText(
                    "Motivo",
                    style = ty.labelLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                ChipsFlow {
                    // One chip per MotivoDevolucion entry, in declaration order. A tap only
                    // reports the tapped reason; which chip appears selected depends entirely on
                    // form.motivo coming back.
                    for (m in MotivoDevolucion.entries) {
                        AppFilterChip(
                            selected = form.motivo == m,
                            onClick = { callbacks.onMotivo(m) },
                            label = { AppText(motivoLabel(m), maxLines = 1) },
                            enabled = enabled
                        )
                    }
                }
                // The reason validation message from the form, drawn under the chips only when it
                // is non-null.
                form.motivoError?.let {
                    AppText(
                        it,
                        style = ty.bodySmall,
                        color = cs.error
                    )
                }
            }

            // Si la venta fue facturada queda un pendiente electrónico: se informa antes de confirmar, no se bloquea.
            if (form.esFacturada) {
                AppText(
                    "Esta venta está facturada. La devolución mueve dinero y stock, pero no modifica el DTE: quedará una nota de crédito pendiente.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                    modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.large)
                        .background(cs.surfaceVariant).padding(Dimens.spaceLarge)
                )
            }

            // ── Qué devolver, línea por línea ──
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(
                    "¿Qué se devuelve?",
                    style = ty.labelLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                // Each card receives lambdas built by the helpers below. They close over the
                // line's ventaDetalleId so the shared callbacks know which sale detail changed,
                // and they are rebuilt on every recomposition.
                for (linea in form.lineas) {
                    LineaDevolucionCard(
                        linea = linea,
                        enabled = enabled,
                        onCantidad = cantidadLineaCallback(callbacks, linea),
                        onReingresa = reingresaLineaCallback(callbacks, linea),
                        onMotivoConsumo = {
                            motivoConsumoSelected(callbacks, linea, it)
                        }
                    )
                }
            }

            // Nota opcional con contador de caracteres (límite 500).
            AppTextField(
                value = form.nota,
                onValueChange = callbacks.onNota,
                label = "Nota (opcional)",
                supportingText = "${form.nota.length}/500",
                enabled = enabled,
                singleLine = false,
                minLines = 2,
                maxLines = 4,
                modifier = Modifier.fillMaxWidth()
            )

            // Reparto del total: la porción a crédito baja la deuda del cliente y la porción en efectivo
            // solo aparece cuando hace falta elegir una fuente.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // The total row is always shown; the credit and cash rows are conditional. All
                // three amounts come from the form and are not computed here.
                RepartoRow("Total a devolver", form.total, cs.onSurface, fuerte = true)
                // A zero or negative porcionCredito hides the credit row; only a strictly positive
                // value shows it.
                if (form.porcionCredito.signum() > 0) {
                    RepartoRow(
                        "A crédito (baja la deuda del cliente)",
                        form.porcionCredito,
                        cs.onSurfaceVariant
                    )
                }
                // The cash row follows requiereFuente, not the sign of porcionEfectivo, so it
                // appears exactly when the source picker below appears.
                if (form.requiereFuente) {
                    RepartoRow("En efectivo", form.porcionEfectivo, cs.onSurface)
                }
            }

            // Fuente: solo si se devuelve efectivo.
            // Los saldos arrancan ocultos; el botón del encabezado los revela/oculta para todos.
            if (form.requiereFuente) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AppText(
                            "¿De dónde sale el efectivo?",
                            style = ty.labelLarge,
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f)
                        )
                        // The tooltip text flips with mostrarSaldos so it always describes what
                        // the next tap will do.
                        com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip(
                            if (mostrarSaldos) "Ocultar montos" else "Mostrar montos"
                        ) {
                            // No enabled flag is passed, so the toggle stays usable during a
                            // submission. It only flips local state and never reaches the
                            // callbacks.
                            com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton(
                                onClick = { mostrarSaldos = !mostrarSaldos },
                                size = 28.dp
                            ) {
                                com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon(
                                    if (mostrarSaldos) AppIcons.visibility else AppIcons.visibilityOff,
                                    if (mostrarSaldos) "Ocultar saldos" else "Mostrar saldos",
                                    size = 18.dp,
                                    tint = cs.onSurfaceVariant
                                )
                            }
                        }
                    }
                    // Sources are listed in the order the form provides them. A source is never
                    // hidden for being unusable; it is shown disabled with a reason instead.
                    for (fuente in form.fuentes) {
                        // A source is short when its known balance minus porcionEfectivo is
                        // negative. For example, saldoActual 50 and porcionEfectivo 70 gives -20,
                        // so saldoInsuficiente is true. A null balance cannot be checked and
                        // counts as sufficient.
                        val saldoInsuficiente = fuente.saldoActual?.let {
                            it.minus(form.porcionEfectivo).signum() < 0
                        } ?: false
                        // A card is clickable only when three gates hold: no submission, till not
                        // closed, and enough balance. seleccionada comes purely from
                        // fuenteSeleccionadaId, so a disabled card still shows as selected if the
                        // form already points at it.
                        FuenteDevolucionCard(
                            seleccionada = form.fuenteSeleccionadaId == fuente.id,
                            enabled = enabled && !fuente.cajaCerrada && !saldoInsuficiente,
                            onClick = { callbacks.onSeleccionarFuente(fuente.id) },
                            header = {
                                Column {
                                    AppText(fuente.nombre, style = ty.bodyMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                                    AppText(fuente.detalle, style = ty.labelSmall, color = cs.onSurfaceVariant)
                                }
                            },
                            saldo = fuente.saldoActual?.let {
                                // Built only for a known balance. For a null saldoActual the let
                                // yields null, no saldo slot is passed, and the card shows no
                                // balance line.
                                @Composable {
                                    // The blur animates between 7.dp (hidden) and 0.dp (shown)
                                    // with a medium-stiffness spring, so toggling eases instead of
                                    // snapping. Each card runs its own animation off the shared
                                    // flag.
                                    val toggleBlur by androidx.compose.animation.core.animateDpAsState(
                                        targetValue = if (mostrarSaldos) 0.dp else 7.dp,
                                        animationSpec = androidx.compose.animation.core.spring(stiffness = androidx.compose.animation.core.Spring.StiffnessMedium),
                                        label = "toggleBlur"
                                    )
                                    Column(horizontalAlignment = Alignment.End) {
                                        // Saldo: ••••. El monto se desenfoca (blur) además de ocultarse.
                                        androidx.compose.foundation.layout.Box(Modifier.blur(toggleBlur)) {
                                            // When shown, the text prints a literal "$" before the
                                            // Decimal's own toString. The error color and bolder
                                            // weight for a short balance apply even while the
                                            // amount is masked.
                                            AppText(
                                                if (mostrarSaldos) "Saldo: ${"$"}$it" else "Saldo: ••••",
                                                style = ty.labelSmall,
                                                color = if (saldoInsuficiente) cs.error else cs.onSurfaceVariant,
                                                fontWeight = if (saldoInsuficiente) FontWeight.SemiBold else null
                                            )
                                        }
                                    }
                                }
                            }
                        ) {
                            // Razón inline de por qué la fuente no se puede elegir; no se condiciona a mostrarSaldos.
                            if (fuente.cajaCerrada) {
                                AppText(
                                    "Caja cerrada",
                                    style = ty.labelSmall,
                                    color = cs.onSurfaceVariant
                                )
                            }
                            // Closed till and short balance are checked independently, so a single
                            // card can show both reason lines at once.
                            if (saldoInsuficiente) {
                                AppText(
                                    "No alcanza el efectivo de esta caja.",
                                    style = ty.labelSmall,
                                    color = cs.error
                                )
                            }
                        }
                    }
                    // The loading row is appended after whatever sources are already listed, so
                    // the spinner can appear beside a partial list or on its own when the list is
                    // empty.
                    if (form.isCargandoFuentes) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                            modifier = Modifier.padding(vertical = Dimens.spaceSmall)
                        ) {
                            com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = Dimens.progressStroke
                            )
                            AppText(
                                "Cargando fuentes…",
                                style = ty.bodySmall,
                                color = cs.onSurfaceVariant
                            )
                        }
                    }
                }
            }

            // Error del ViewModel, inline.
            form.error?.let { AppText(it, style = ty.bodySmall, color = cs.error) }
        }

        // The confirm box sits outside the scrolling column, so it is always visible below the
        // body whatever the scroll position.
        Box(Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge)) {
            // Enablement comes only from form.puedeConfirmar; the local enabled flag derived from
            // isSubmitting is not consulted here.
            com.gartadex.TiendaAppSaaS.ui.common.components.AppButton(
                onClick = callbacks.onConfirmar,
                modifier = Modifier.fillMaxWidth(),
                enabled = form.puedeConfirmar,
                true,
            ) {
                AppIcon(
                    resId = AppIcons.check,
                    contentDescription = "Confirmar",
                    size = 18.dp,
                    tint = cs.onPrimary
                )
                // A Spacer with horizontal padding only, so it adds twice spaceSmall of width
                // between the check icon and the label.
                Spacer(Modifier.padding(horizontal = Dimens.spaceSmall))
                // The label switches to "Procesando…" while submitting; the check icon stays the
                // same.
                AppText(
                    if (form.isSubmitting) "Procesando…" else "Confirmar devolución",
                    color = cs.onPrimary,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * An exhaustive when over MotivoDevolucion with no else, so adding an enum entry stops compilation
 * until it gets a label here.
 */
private fun motivoLabel(m: MotivoDevolucion): String = when (m) {
    MotivoDevolucion.ERROR_STOCK -> "Error de stock"
    MotivoDevolucion.ERROR_CAPTURA -> "Error de captura"
    MotivoDevolucion.PRODUCTO_DANADO -> "Producto dañado"
    MotivoDevolucion.INSATISFACCION -> "Insatisfacción"
    MotivoDevolucion.CAMBIO -> "Cambio"
    MotivoDevolucion.OTRO -> "Otro"
}

/**
 * Uses else, so any entry other than DANO and MERMA, including new ones, silently shows as "Otro".
 */
private fun consumoLabel(m: MotivoConsumoLote): String = when (m) {
    MotivoConsumoLote.DANO -> "Dañado"
    MotivoConsumoLote.MERMA -> "Merma"
    else -> "Otro"
}

/** Texto de la cantidad sin ceros de más (p. ej. `2.000000` → `2`). */
private fun cantidadTexto(d: Decimal): String {
    // Works on the toString text and strips only when a dot is present. So "20" stays "20",
    // "2.500" becomes "2.5", and "2.000000" becomes "2." and then "2".
    val s = d.toString()
    return if (s.contains('.')) s.trimEnd('0').trimEnd('.') else s
}

@Composable
private fun ChipsFlow(content: @Composable FlowRowScope.() -> Unit) {
    // Shared wrapping chip layout: 6.dp between chips in a row and spaceSmall between wrapped
    // rows.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        content = content,
    )
}

@Composable
private fun RepartoRow(label: String, monto: Decimal, color: Color, fuerte: Boolean = false) {
    val ty = AppTheme.typography
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The label takes weight(1f), which pushes the amount to the right edge of the row.
        AppText(label, Modifier.weight(1f), color, if (fuerte) FontWeight.SemiBold else null,
            style = if (fuerte) ty.bodyMedium else ty.bodySmall)
        // The amount goes through formatCurrencyWithSymbol with TNUM merged into the style. It is
        // Bold for the total and SemiBold otherwise.
        AppText(monto.formatCurrencyWithSymbol(), color = color, fontWeight = if (fuerte) FontWeight.Bold else FontWeight.SemiBold,
            style = (if (fuerte) ty.titleMedium else ty.bodyMedium).merge(TNUM))
    }
}

/*
 * Draws one return line: product texts, quantities and amounts,
 * the quantity stepper, the stock-return and consumption-reason chips.
 */
@Composable
private fun LineaDevolucionCard(
    linea: DevolucionLineaUi,
    enabled: Boolean,
    onCantidad: (Decimal) -> Unit,
    onReingresa: (Boolean) -> Unit,
    onMotivoConsumo: (MotivoConsumoLote) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Card chrome: the shape is clipped before the background so the fill follows the rounded
    // corners, and the border uses the same shape.
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
            .padding(Dimens.spaceLarge),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = Dimens.spaceMedium),
            ) {
                // The internal code is prefixed in brackets only when codigoInterno is non-blank.
                // For example, code "A12" and name "Jabón" produce "[A12] Jabón", with the code in
                // a tinted primary color.
                val nombreParcial = buildAnnotatedString {
                    if (!linea.codigoInterno.isNullOrBlank()) {
                        withStyle(SpanStyle(color = cs.primary.copy(alpha = 0.8f), fontWeight = FontWeight.SemiBold)) { append("[${linea.codigoInterno}] ") }
                    }
                    withStyle(SpanStyle(color = cs.onSurface, fontWeight = FontWeight.SemiBold)) { append(linea.nombreProducto) }
                }
                // The annotated name goes to material3 Text, capped at two lines with an ellipsis.
                androidx.compose.material3.Text(nombreParcial, maxLines = 2, overflow = TextOverflow.Ellipsis, style = ty.bodyMedium)
                if (!linea.presentacionNombre.isNullOrBlank()) {
                    AppText(text = linea.presentacionNombre, color = cs.onSurfaceVariant, style = ty.labelSmall)
                }
                // Presentation-based lines show no unit; otherwise the abbreviation gets a leading
                // space. For example, vendido 2.000 with "kg" reads "2 kg × " followed by the
                // formatted unit price.
                val unidadTexto = if (linea.esPorPresentacion) "" else linea.unidadMedidaAbreviatura?.let { " $it" } ?: ""
                AppText(
                    text = "${cantidadTexto(linea.vendido)}$unidadTexto × ${formatCurrencyWithSymbol(linea.precioUnitario)}",
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                )
                // The already-returned quantity is shown in the error color only when it is
                // strictly positive.
                if (linea.yaDevuelto.signum() > 0) {
                    AppText(text = "Ya devuelto ${cantidadTexto(linea.yaDevuelto)}", color = cs.error, style = ty.labelSmall)
                }
            }
            // The sold subtotal is right-aligned beside the product texts, whatever quantity is
            // being returned.
            AppText(formatCurrencyWithSymbol(linea.subtotalVendido), color = cs.onSurface, fontWeight = FontWeight.SemiBold, style = ty.bodySmall.merge(TNUM))
        }
        // A zero cantidad collapses the card to a single "Devolver 1" button. The stepper, amount
        // and stock chips appear only once the quantity is non-zero, and stepping back to 0 with
        // the minus button returns the card to this state.
        if (linea.cantidad.signum() == 0) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.End,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Always requests exactly 1; no comparison against neto happens before sending.
                AppTonalButton(onClick = { onCantidad(Decimal("1")) }, enabled = enabled) { AppText("Devolver 1") }
            }
        } else {
            // The unit has no leading space here; StepperCantidad adds one when the unit is
            // non-blank.
            val unidadStepper = if (linea.esPorPresentacion) "" else (linea.unidadMedidaAbreviatura ?: "")
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                AppText("Devolver", color = cs.onSurfaceVariant, style = ty.bodySmall)
                // neto is passed as the stepper's maximum, so the plus button turns off once
                // cantidad reaches it.
                StepperCantidad(linea.cantidad, linea.neto, enabled, unidadStepper, onCantidad)
                // The shortcut appears only while cantidad is below neto and controls are enabled,
                // and it jumps straight to neto. For example, cantidad 1 and neto 3 sends 3 and
                // then the shortcut disappears.
                if (linea.cantidad.minus(linea.neto).signum() < 0 && enabled) {
                    AppTextButton(onClick = { onCantidad(linea.neto) }) {
                        devolverTodoTexto(linea, ty)
                    }
                }
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The label takes weight(1f) so subtotalDevolver sits at the right edge in the
                // primary color.
                AppText("Se devuelve", color = cs.primary, style = ty.labelLarge, modifier = Modifier.weight(1f))
                AppText(formatCurrencyWithSymbol(linea.subtotalDevolver), color = cs.primary, fontWeight = FontWeight.Bold, style = ty.titleSmall.merge(TNUM))
            }
            // Reingresar al stock; si no, elegir el motivo de consumo.
            ChipsFlow { chipsReingresa(linea, onReingresa, enabled) }
            // Consumption-reason chips appear only when the stock is not returned. Switching
            // reingresaStock back to true hides them; whatever motivoConsumo the line held is not
            // cleared here.
            if (!linea.reingresaStock) {
                ChipsFlow { chipsMotivoConsumo(linea, onMotivoConsumo, enabled) }
            }
        }
    }
}

// Excerpt: part of DevolucionParcialPanel.kt. This part holds the StepperCantidad
// composable, which draws the minus button, the quantity text and the plus button.
// Members used here but declared in other parts:
//   private fun cantidadTexto(d: Decimal): String
@Composable
private fun StepperCantidad(
    valor: Decimal,
    maximo: Decimal,
    enabled: Boolean,
    unidad: String,
    onCambio: (Decimal) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val uno = Decimal("1")
    // Minus is allowed while valor is above zero, so a step from 1 to 0 is possible.
    val puedeRestar = enabled && valor.signum() > 0
    // Plus is allowed while valor is below maximo, and the step is not clamped. For example, valor
    // 2.5 with maximo 3 enables plus, which sends valor.mas(uno).
    val puedeSumar = enabled && (valor - maximo).signum() < 0
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Botón menos.
        Box(
            modifier = Modifier
                .size(Dimens.minimumInteractiveSize)
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // The click lambda is remembered with onCambio and valor among the keys, so it is
            // rebuilt whenever the value changes. It sends valor - uno with no lower clamp and
            // relies on puedeRestar to stop at zero.
            AppIconButton(
                onClick = remember(onCambio, valor, uno) { { onCambio(valor - uno) } },
                enabled = puedeRestar,
                content = { stepperCantidadIconoRestar(cs) },
            )
        }

        // Cantidad devuelta.
        AppText(
            text = "${cantidadTexto(valor)}${if (unidad.isBlank()) "" else " $unidad"}",
            color = cs.onSurface,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.titleSmall.merge(TNUM),
            fontWeight = FontWeight.Bold,
            modifier = Modifier.widthIn(min = 36.dp),
        )

        // Botón más.
        Box(
            modifier = Modifier
                .size(Dimens.minimumInteractiveSize)
                .clip(AppTheme.shapes.large)
                .background(if (puedeSumar) cs.primary else cs.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // Plus sends valor.mas(uno). The box background and icon tint both follow puedeSumar,
            // so a disabled plus button looks neutral.
            AppIconButton(
                onClick = remember(onCambio, valor, uno) { { onCambio(valor.mas(uno)) } },
                enabled = puedeSumar,
                content = { stepperCantidadIconoSumar(puedeSumar, cs) },
            )
        }
    }
}

@Composable
private fun stepperCantidadIconoRestar(cs: ColorScheme) {
    // A vector minus icon at 20.dp, always tinted onSurface; its contentDescription is null.
    Image(
        painter = androidx.compose.ui.graphics.vector.rememberVectorPainter(AppIcons.remove),
        contentDescription = null,
        colorFilter = ColorFilter.tint(cs.onSurface),
        modifier = Modifier.size(20.dp),
    )
}

@Composable
private fun stepperCantidadIconoSumar(puedeSumar: Boolean, cs: ColorScheme) {
    // The tint switches between onPrimary and onSurfaceVariant to contrast with the plus box
    // background, which is primary or surfaceVariant by the same flag.
    Image(
        painter = androidx.compose.ui.graphics.vector.rememberVectorPainter(AppIcons.add),
        contentDescription = null,
        colorFilter = ColorFilter.tint(if (puedeSumar) cs.onPrimary else cs.onSurfaceVariant),
        modifier = Modifier.size(20.dp),
    )
}

/** Botón de volver de la cabecera del panel. */
@Composable
private fun VolverButton(callbacks: DevolucionCallbacks, enabled: Boolean, cs: ColorScheme) {
    // Calls onVolver directly, gated by the given enabled flag, with the shorter "Volver"
    // description.
    AppIconButton(onClick = callbacks.onVolver, enabled = enabled) {
        AppIcon(AppIcons.ArrowBack, "Volver", tint = cs.onSurfaceVariant)
    }
}

/** Un chip por cada motivo de devolución; el seleccionado es el del formulario. */
@Composable
private fun FlowRowScope.MotivoChips(form: DevolucionFormUi, callbacks: DevolucionCallbacks, enabled: Boolean) {
    // One chip per reason, with each onClick remembered per callbacks and reason pair; selection
    // compares against form.motivo.
    MotivoDevolucion.entries.forEach { m ->
        AppFilterChip(
            selected = form.motivo == m,
            onClick = remember(callbacks, m) { { callbacks.onMotivo(m) } },
            label = { AppText(motivoLabel(m)) },
            enabled = enabled
        )
    }
}

/**
 * Binds the line's ventaDetalleId to the shared onCantidad. A fresh lambda is created on every
 * call.
 */
private fun cantidadLineaCallback(callbacks: DevolucionCallbacks, linea: DevolucionLineaUi): (Decimal) -> Unit =
    { callbacks.onCantidad(linea.ventaDetalleId, it) }

/**
 * Binds the line's ventaDetalleId to the shared onReingresa, forwarding the chosen boolean
 * unchanged.
 */
private fun reingresaLineaCallback(callbacks: DevolucionCallbacks, linea: DevolucionLineaUi): (Boolean) -> Unit =
    { callbacks.onReingresa(linea.ventaDetalleId, it) }

/**
 * Forwards the chosen consumption reason together with the line's ventaDetalleId.
 */
private fun motivoConsumoSelected(callbacks: DevolucionCallbacks, linea: DevolucionLineaUi, motivo: MotivoConsumoLote) {
    callbacks.onMotivoConsumo(linea.ventaDetalleId, motivo)
}

@Composable
private fun visibilityIcon(mostrarSaldos: MutableState<Boolean>, cs: ColorScheme) {
    // While balances are shown this picks visibilityOff with "Ocultar montos"; while hidden it
    // picks visibility with "Mostrar montos".
    AppIcon(
        imageVector = if (mostrarSaldos.value) AppIcons.visibilityOff else AppIcons.visibility,
        contentDescription = if (mostrarSaldos.value) "Ocultar montos" else "Mostrar montos",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun toggleSaldosButton(mostrarSaldos: MutableState<Boolean>, cs: ColorScheme) {
    // The click lambda is remembered with no keys, so it keeps the first MutableState passed in.
    // It reads and writes .value at click time.
    AppIconButton(
        onClick = remember { { mostrarSaldos.value = !mostrarSaldos.value } },
    ) {
        visibilityIcon(mostrarSaldos, cs)
    }
}

@Composable
private fun fuenteInitial(fuente: FuenteDevolucionOption, ty: Typography, cs: ColorScheme) {
    // Shows the first character of the name in uppercase, or "?" when the name is empty.
    AppText(
        fuente.nombre.firstOrNull()?.toString()?.uppercase() ?: "?",
        color = cs.onTertiaryContainer,
        fontWeight = FontWeight.Bold,
        style = ty.titleMedium,
    )
}

@Composable
private fun saldoText(
    monto: Decimal,
    ty: Typography,
    saldoInsuficiente: Boolean,
    cs: ColorScheme,
    mostrarSaldos: MutableState<Boolean>,
) {
    // Shows the formatted amount only while the flag is true, otherwise a fixed masked text. The
    // error color applies in both cases when the balance is short.
    AppText(
        if (mostrarSaldos.value) monto.formatCurrencyWithSymbol() else "Q ***.**",
        color = if (saldoInsuficiente) cs.error else cs.onSurfaceVariant,
        style = ty.labelMedium.merge(TNUM),
    )
}

@Composable
private fun ColumnScope.fuenteDetails(
    fuente: FuenteDevolucionOption,
    ty: Typography,
    cs: ColorScheme,
    saldoInsuficiente: Boolean,
) {
    // The name is single-line with an ellipsis so a long source name cannot push the subtitle
    // down.
    AppText(
        fuente.nombre,
        color = cs.onSurface,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = ty.titleSmall,
    )
    // First match wins: closed till, then short balance, then cashier, then till name, otherwise
    // no subtitle. For example, a closed till with a known cashier still shows "Caja sin turno
    // abierto".
    val subtitulo = when {
        fuente.cajaCerrada -> "Caja sin turno abierto"
        saldoInsuficiente -> "Saldo insuficiente para la devolución"
        fuente.nombreCajero != null -> "Turno abierto - Cajero: ${fuente.nombreCajero}"
        fuente.nombreCaja != null -> "Caja ${fuente.nombreCaja}"
        else -> null
    }
    subtitulo?.let {
        AppText(
            it,
            color = if (fuente.cajaCerrada || saldoInsuficiente) cs.error else cs.onSurfaceVariant,
            style = ty.bodySmall,
        )
    }
}

@Composable
private fun RowScope.registerButtonContent(form: DevolucionFormUi, cs: ColorScheme) {
    // A spinner tinted onError replaces the label while submitting, so the button keeps its place
    // without showing text.
    if (form.isSubmitting) {
        AppCircularProgressIndicator(Modifier.size(18.dp), cs.onError, Dimens.progressStroke)
    } else {
        AppText("Registrar devolución")
    }
}

@Composable
private fun RowScope.devolverTodoTexto(linea: DevolucionLineaUi, ty: Typography) {
    AppText("Devolver todo (${cantidadTexto(linea.neto)})", style = ty.labelMedium)
}

@Composable
private fun FlowRowScope.chipsReingresa(
    linea: DevolucionLineaUi,
    onReingresa: (Boolean) -> Unit,
    enabled: Boolean,
) {
    // Two chips driven by one boolean, so exactly one is selected at any time. Tapping the chip
    // that is already selected reports the same value again.
    AppFilterChip(
        linea.reingresaStock,
        { onReingresa(true) },
        { AppText("Reingresa stock") },
        enabled = enabled,
    )
    AppFilterChip(
        !linea.reingresaStock,
        { onReingresa(false) },
        { AppText("No reingresa") },
        enabled = enabled,
    )
}

@Composable
private fun FlowRowScope.chipsMotivoConsumo(
    linea: DevolucionLineaUi,
    onMotivoConsumo: (MotivoConsumoLote) -> Unit,
    enabled: Boolean,
) {
    // One chip per CONSUMOS_UI entry. If motivoConsumo is null or not in that list, no chip shows
    // as selected.
    CONSUMOS_UI.forEach { m ->
        AppFilterChip(
            linea.motivoConsumo == m,
            { onMotivoConsumo(m) },
            { AppText(consumoLabel(m)) },
            enabled = enabled,
        )
    }
}

@Composable
private fun restarIcon(cs: ColorScheme) {
    // Minus icon at smallIconSize, always tinted onSurfaceVariant.
    AppIcon(AppIcons.remove, "Restar", Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
}

@Composable
private fun sumarIcon(puedeSumar: Boolean, cs: ColorScheme) {
    // Plus icon at smallIconSize; the tint follows puedeSumar in the same way as the stepper's
    // plus box.
    AppIcon(
        AppIcons.add, "Sumar", Modifier.size(Dimens.smallIconSize),
        if (puedeSumar) cs.onPrimary else cs.onSurfaceVariant,
    )
}

/**
 * Builds a Decimal from its text form through the Decimal(String) constructor, with no extra
 * validation here.
 */
private fun formEjemploParser(v: String) = Decimal(v)
