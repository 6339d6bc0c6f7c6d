/*
 * Renders the sections of the daily consolidation screen in Compose: a sales summary with cash
 * reconciliation, an expenses section, a per-shift table and purchase cards. Each section reads
 * one ConsolidadoDia and, where it takes a `columnas` flag, lays its cards out in two columns or
 * stacks them. SeccionGastos builds an ordered list of card lambdas and hands it to SeccionCards,
 * which places each card by the parity of its index. The shift table's header and each FilaTurno
 * row look up their widths in the same PESOS_TURNOS list by column position, so the columns line
 * up only while both use the same nine positions.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoTurno
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTableRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDateTime

/**
 * Nine width weights, one per shift-table column from "Turno" to "Estado", used by the header and
 * by every row through a column index; a new column needs a weight here, a header label and a cell
 * in FilaTurno, or an index falls out of range.
 */
private val PESOS_TURNOS = listOf(1.1f, 0.7f, 0.9f, 1f, 0.85f, 0.9f, 0.9f, 0.95f, 0.8f)

// Columnas con monto en el detalle por turno.
private val COLUMNAS_MONTO = setOf(4, 5, 6, 7)

/**
 * Shows the sales KPIs first, then the method, cash-flow, cashier and reconciliation cards, either
 * split into two weighted columns or stacked in a different order.
 */
@Composable
fun SeccionResumen(
    data: ConsolidadoDia, columnas: Boolean
) {
    // Counts only closed shifts; the per-cashier card needs at least two, so one closed and three
    // open shifts gives 1 and hides it.
    val cerrados = data.turnos.count { it.cerrado }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)) {
        KpisVentas(data, columnas)
        if (columnas) {
            // 2 columnas. Izquierda = caja + cuadre; derecha = de dónde vienen las ventas + quién vendió.
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)) {
                // The Row splits its width 0.58 to 0.42, so the cash column gets the wider side.
                Column(Modifier.weight(0.58f), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)) {
                    CuadreEfectivoCard(data)
                    TarjetaEntroSalio(data)
                }
                Column(Modifier.weight(0.42f), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)) {
                    TarjetaVentasMetodo(data)
                    if (cerrados >= 2) TarjetaVentasCajero(data)
                }
            }
        } else {
            // The stacked layout reorders the cards: where sales came from comes first and the
            // cash reconciliation comes last.
            TarjetaVentasMetodo(data)
            TarjetaEntroSalio(data)
            if (cerrados >= 2) TarjetaVentasCajero(data)
            CuadreEfectivoCard(data)
        }
    }
}

/**
 * Resolves the income and expense colors once from the theme and passes them to the
 * manual-movements card, which cannot read them as plain values.
 */
@Composable
fun SeccionGastos(data: ConsolidadoDia, columnas: Boolean) {
    val cs = AppTheme.colorScheme
    val ingreso = cs.successGreen
    val egreso = cs.dangerRed
    // Internal consumption and drawer-opening cards only appear when there is data for them
    val cards = buildList<@Composable () -> Unit> {
        // The order of adds matters because SeccionCards alternates by index: with both optional
        // cards present, the left column gets expenses, drawer openings and payments; without
        // them, manual movements moves to the right.
        add { gastosDiaTarjeta(data = data) }
        if (data.consumosInternos.isNotEmpty()) add { consumoInternoTarjeta(data = data) }
        if (data.aperturasGaveta.isNotEmpty()) add { aperturasGavetaTarjeta(data = data) }
        add { SeccionGastosMovimientos(data = data, ingreso = ingreso, egreso = egreso) }
        add { SeccionGastosAbonos(data = data) }
    }
    SeccionCards(columnas = columnas, cards = cards)
}

/**
 * Wraps the shift table in a card whose subtitle uses the closed and open counts already computed
 * in the data.
 */
@Composable
fun SeccionTurnos(data: ConsolidadoDia) {
    TarjetaConsolidado(
        icono = AppIcons.pointOfSale,
        titulo = "Turnos del día",
        subtitulo = "${data.turnosCerrados} cerrados | ${data.turnosAbiertos} abiertos",
    ) {
        SeccionTurnosContenido(data = data)
    }
}

/**
 * Draws one table row per shift with nine cells in PESOS_TURNOS order, a detail line under it, and
 * then a divider.
 */
@Composable
private fun FilaTurno(turno: ConsolidadoTurno) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Helper de celda: weight de la columna + estilo de la celda.
    val celda: @Composable RowScope.(String, Int) -> Unit = { texto, i ->
        AppText(
            text = texto,
            style = ty.bodySmall.merge(TNUM),
            color = cs.onSurface,
            textAlign = TextAlign.End,
            maxLines = 1, // números siempre en una línea
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(PESOS_TURNOS[i]),
        )
    }
    // Formats any Decimal with the currency symbol; it is remembered per shift, so open shifts
    // also show their amounts here.
    val monto: (Decimal) -> String = remember(turno) { { it: Decimal -> it.formatCurrencyWithSymbol() } }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Falls back to the cash-opening id when the shift has no number, so a null number
            // with id 57 prints "#57".
            celda("#${turno.numeroTurno ?: turno.aperturaCajaId}", 0)
            celda(turno.cajaNombre, 1)
            // Nombre del cajero sin recortar: se permite envolver a 2 líneas
            // en vez de cortarse.
            AppText(
                text = turno.cajeroNombre,
                style = ty.bodySmall,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(PESOS_TURNOS[2]),
            )
            // The schedule cell text comes from horario, which fills in missing opening and
            // closing times.
            celda(horario(turno), 3)
            celda(monto(turno.montoInicialDeclarado), 4)
            celda(monto(turno.montoCierreCalculado), 5)
            celda(monto(turno.montoCierreDeclarado), 6)
            // The difference is colored by its sign only for closed shifts; if colorSegunSigno
            // gives null, or the shift is open, it uses onSurface.
            AppText(
                text = monto(turno.diferenciaCierre),
                style = ty.bodySmall.merge(TNUM),
                color = if (turno.cerrado) colorSegunSigno(turno.diferenciaCierre) ?: cs.onSurface
                else cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.End,
                maxLines = 1, // números siempre en una línea
                modifier = Modifier.weight(PESOS_TURNOS[7]),
            )
            // Estado al final de la fila (columna chip).
            Box(modifier = Modifier.weight(PESOS_TURNOS[8])) {
                EstadoTurnoChip(turno)
            }
        }
        // For closed shifts, joins the state, the quoted justification and the resolver with " | "
        // and skips nulls: state X, justification J and no resolver give `X | "J"`. Open shifts
        // always get the warning sentence.
        val detalle = if (turno.cerrado) listOfNotNull(
            turno.diferenciaEstado,
            turno.diferenciaJustificacion?.let { "\"$it\"" },
            turno.diferenciaResueltaPor?.let { "Resolvió $it" },
        ).joinToString(" | ") else "Turno abierto — sus ventas no suman a los totales del día."
        // Only a closed shift whose three detail parts are all null, or blank, produces a blank
        // string, and then no detail line is drawn.
        if (detalle.isNotBlank()) {
            AppText(
                text = detalle,
                style = ty.bodySmall,
                color = if (turno.cerrado) cs.onSurfaceVariant else cs.warningAccent,
            )
        }
    }
    // The divider sits outside the row's Column, so every shift, including the last, ends with a
    // separator.
    AppDivider()
}

/**
 * Picks the badge label and its green or warning colors from the shift's closed flag alone.
 */
@Composable
private fun EstadoTurnoChip(turno: ConsolidadoTurno) {
    val cs = AppTheme.colorScheme
    if (turno.cerrado) {
        EstadoBadge("Cerrado", cs.successGreen, cs.successGreenContainer)
    } else {
        EstadoBadge("Abierto", cs.warningAccent, cs.warningContainer)
    }
}

/** "apertura a cierre"; "—" sin apertura y "en curso" si sigue abierto. */
private fun horario(turno: ConsolidadoTurno): String {
    // A missing opening time becomes "—" and a missing closing time becomes "en curso", so an open
    // shift reads "<hour> a en curso".
    val apertura = turno.fechaHoraApertura?.let { hora(it) } ?: "—"
    val cierre = turno.fechaHoraCierre?.let { hora(it) } ?: "en curso"
    return "$apertura a $cierre"
}

// In two-column mode, cards alternate between the left (even index) and right (odd index) columns.
@Composable
internal fun SeccionCards(
    columnas: Boolean,
    cards: List<@Composable () -> Unit>,
) {
    // Both layouts keep the list order; only the two-column mode splits the cards.
    if (columnas) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // Walks the whole list twice, once per column, and draws each card only in the pass
            // that matches index % 2. The columns have equal weight and are top-aligned, so each
            // one grows to its own height.
            for (lado in 0..1) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // With five cards, the left column draws indices 0, 2 and 4 and the right
                    // column draws 1 and 3.
                    cards.forEachIndexed { index, card ->
                        if (index % 2 == lado) card()
                    }
                }
            }
        }
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            cards.forEach { it() }
        }
    }
}

/**
 * Previews the shift table at tablet width with the sample consolidation from previewConsolidado.
 */
@Preview(widthDp = 1100, heightDp = 520)
@Composable
private fun TurnosPreview() {
    TiendaAppSaaSTheme {
        SeccionTurnos(previewConsolidado())
    }
}

// Cash reconciliation card content and the purchase sections of the daily consolidation,
// built from the shared row and card composables.
@Composable
internal fun ColumnScope.CuadreEfectivoContenido(data: ConsolidadoDia) {
    FilaCuadre("Fondo inicial de los turnos", "+", data.fondoInicial)
    FilaCuadre("Ventas en efectivo", "+", data.entradaVentasEfectivo)
    FilaCuadre("Abonos de clientes en efectivo", "+", data.entradaAbonosEfectivo)
    FilaCuadre("Otros ingresos en efectivo", "+", data.entradaOtrosEfectivo)
    FilaCuadre("Compras pagadas en efectivo", "\u2212", data.salidaComprasEfectivo)
    FilaCuadre("Pagos a compras anteriores", "\u2212", data.salidaPagosComprasAntEfectivo)
    FilaCuadre("Gastos en efectivo", "\u2212", data.salidaGastosEfectivo)
    FilaCuadre("Otras salidas en efectivo", "\u2212", data.salidaOtrosEfectivo)
    AppDivider(modifier = Modifier.padding(vertical = 6.dp))
    FilaCuadre("Efectivo que deb\u00eda haber", null, monto = data.efectivoEsperado, destacado = true)
    FilaCuadre("Efectivo declarado por los cajeros", null, monto = data.efectivoDeclarado)
    AppDivider(modifier = Modifier.padding(vertical = 6.dp))
    // Shortfalls turn red only when the amount is above zero, and the shift count appears beneath
    // them only when at least one shift had a shortfall.
    FilaCuadre(
        etiqueta = "Faltantes",
        signo = null,
        monto = data.faltantes,
        color = if (data.faltantes.signum() > 0) AppTheme.colorScheme.dangerRed else null,
        sub = if (data.turnosConFaltante > 0) "${data.turnosConFaltante} turnos" else null,
    )
    // Surpluses keep the default color and, like shortfalls, show a shift count only when it is
    // above zero.
    FilaCuadre(
        etiqueta = "Sobrantes",
        signo = null,
        monto = data.sobrantes,
        sub = if (data.turnosConSobrante > 0) "${data.turnosConSobrante} turnos" else null,
    )
    // The net difference is highlighted and colored by its sign through colorSegunSigno.
    FilaCuadre(
        etiqueta = "Diferencia neta",
        signo = null,
        monto = data.diferenciaNeta,
        destacado = true,
        color = colorSegunSigno(data.diferenciaNeta),
    )
    Spacer(Modifier.height(Dimens.spaceMedium))
    TextoVacio("El conteo por denominaciones vive en el ticket de cierre de cada cajero, no aquí.")
}

/**
 * Lists every purchase registered on the day, whether paid or not, or shows an empty text when
 * there are none.
 */
@Composable
internal fun seccionComprasHoy(data: ConsolidadoDia) {
    TarjetaConsolidado(
        AppIcons.localShipping,
        "Compras registradas hoy",
        "Se hayan pagado o no, incluidas las de fuera de turno",
    ) {
        if (data.compras.isEmpty()) {
            TextoVacio("Sin compras este d\u00eda.")
        } else {
            data.compras.forEach { c ->
                FilaDetalle(
                    titulo = c.nombreProveedor,
                    subtitulo = "${c.documento} | ${c.condicionPago ?: "\u2014"}",
                    monto = c.total,
                    extra = buildString {
                        // The paid-today amount is always shown; the pending balance is appended
                        // only when it is above zero, so a fully paid purchase reads "Pagado hoy
                        // <amount>" alone.
                        append("Pagado hoy ${formatCurrencyWithSymbol(c.pagadoHoy)}")
                        if (c.saldoPendiente.signum() > 0) {
                            append(" | Pendiente ${formatCurrencyWithSymbol(c.saldoPendiente)}")
                        }
                    },
                )
            }
        }
    }
}

/**
 * Lists payments made today toward purchases from other days, using a dash when the payment method
 * is null.
 */
@Composable
internal fun seccionComprasAnteriores(data: ConsolidadoDia) {
    TarjetaConsolidado(
        AppIcons.payments,
        "Pagos a compras de días anteriores",
        "Salió dinero hoy, la mercadería entró otro día",
    ) {
        if (data.pagosComprasAnteriores.isEmpty()) {
            TextoVacio("Sin pagos a compras anteriores.")
        } else {
            data.pagosComprasAnteriores.forEach { p ->
                FilaDetalle(
                    titulo = p.nombreProveedor,
                    subtitulo = "Compra #${p.numeroInternoCompra} | ${p.metodoPago ?: "\u2014"}",
                    monto = p.monto,
                    extra = "Registró ${p.nombreRegistradoPor}",
                )
            }
        }
    }
}

/**
 * Purchase totals by payment means, then a divider and the breakdown of payments toward earlier
 * purchases; all values come from the data unchanged.
 */
@Composable
private fun ColumnScope.seccionComprasTotales(data: ConsolidadoDia) {
    FilaCuadre("Total facturado", null, monto = data.comprasTotalFacturado, destacado = true)
    FilaCuadre("Pagado en efectivo", null, monto = data.comprasPagadoEfectivo)
    FilaCuadre("Pagado por transferencia", null, monto = data.comprasPagadoTransferencia)
    FilaCuadre("Pagado por otros medios", null, monto = data.comprasPagadoOtros)
    FilaCuadre("Queda al cr\u00e9dito", null, monto = data.comprasSaldoCredito)
    AppDivider(modifier = Modifier.padding(vertical = 6.dp))
    FilaCuadre("Pagos anteriores en efectivo", null, monto = data.pagosAntEfectivo)
    FilaCuadre("Pagos anteriores por transferencia", null, monto = data.pagosAntTransferencia)
    FilaCuadre("Pagos anteriores por otros medios", null, monto = data.pagosAntOtros)
}

// Builds the purchases, expenses, internal consumption and drawer-opening
// cards of the consolidated day from the day's data.
@Composable
internal fun resumenComprasTarjeta(data: ConsolidadoDia) {
    // The subtitle shows the day's purchase count, and the body reuses seccionComprasTotales
    // inside the card's column.
    TarjetaConsolidado(AppIcons.AccountBalanceWallet, "Resumen de compras", "${data.comprasCantidad} compras del día") {
        seccionComprasTotales(data)
    }
}

/**
 * Shows the day's expenses and, only when there are some, the cash, card and transfer subtotals
 * below a divider.
 */
@Composable
private fun gastosDiaTarjeta(data: ConsolidadoDia) {
    TarjetaConsolidado(AppIcons.Payments, "Gastos del día", "Total ${formatCurrencyWithSymbol(data.gastosTotal)}") {
        if (data.gastos.isEmpty()) {
            TextoVacio("Sin gastos este día.")
        } else {
            data.gastos.forEach {
                FilaDetalle(
                    titulo = it.descripcion,
                    subtitulo = listOf(it.codigoGasto.takeIf(String::isNotBlank), it.clasificacionNombre, it.metodoPago)
                        .filterNotNull()
                        .joinToString(" | "),
                    monto = it.monto,
                    extra = "Registró ${it.nombreRegistradoPor}${horaSufijo(it.fechaPago)}",
                )
            }
            AppDivider(Modifier.padding(vertical = 6.dp))
            FilaCuadre("En efectivo", null, data.gastosEfectivo)
            FilaCuadre("Con tarjeta", null, data.gastosTarjeta)
            FilaCuadre("Por transferencia", null, data.gastosTransferencia)
        }
    }
}

@Composable
private fun consumoInternoTarjeta(data: ConsolidadoDia) {
    TarjetaConsolidado(
        AppIcons.Inventory2,
        "Consumo interno del día",
        "Costo ${formatCurrencyWithSymbol(data.consumoInternoCosto)} | no entra al cuadre de efectivo",
    ) {
        // Maps each shift's cash-opening id to its display number, falling back to the id itself.
        // A consumption whose id matches no shift of the day also prints its raw id.
        val numeroPorTurno = data.turnos.associate { it.aperturaCajaId to (it.numeroTurno ?: it.aperturaCajaId) }
        data.consumosInternos.forEach { consumo ->
            FilaDetalle(
                titulo = consumo.descripcion,
                subtitulo = listOf(
                    consumo.codigoGasto.takeIf(String::isNotBlank),
                    consumo.clasificacionNombre,
                    consumo.aperturaCajaId?.let { id -> "Turno #${numeroPorTurno[id] ?: id}" },
                )
                    .filterNotNull()
                    .joinToString(" | "),
                monto = consumo.costoTotal,
                extra = "Registró ${consumo.nombreRegistradoPor}${horaSufijo(consumo.fechaRegistro)}",
            )
        }
        AppDivider(Modifier.padding(vertical = 6.dp))
        FilaCuadre("Costo del inventario consumido", null, data.consumoInternoCosto)
    }
}

/**
 * Lists drawer openings with no amount column; the subtitle adds the plural "s" for every count
 * except exactly 1.
 */
@Composable
private fun aperturasGavetaTarjeta(data: ConsolidadoDia) {
    val n = data.aperturasGaveta.size
    TarjetaConsolidado(
        AppIcons.Payments,
        "Aperturas de gaveta del día",
        "$n apertura${if (n == 1) "" else "s"} | solo turnos cerrados",
    ) {
        data.aperturasGaveta.forEach { gaveta ->
            val numeroTurno = gaveta.numeroTurno ?: gaveta.aperturaCajaId
            // When a gaveta has neither a shift number nor an opening id, the "Turno #" part is
            // left out, and an empty subtitle or extra text results if every part is null.
            FilaDetalle(
                titulo = gaveta.motivo,
                subtitulo = listOfNotNull(
                    numeroTurno?.let { "Turno #$it" },
                    gaveta.cajaNombre,
                ).joinToString(" | "),
                monto = null,
                extra = listOfNotNull(
                    gaveta.textoAutorizo,
                    gaveta.fechaHora?.let(::hora),
                ).joinToString(" | "),
            )
        }
    }
}

/**
 * Colors each manual movement's amount green or red by esIngreso, and shows the income and expense
 * totals only when the list is not empty.
 */
@Composable
private fun SeccionGastosMovimientos(
    data: ConsolidadoDia,
    ingreso: Color,
    egreso: Color,
) {
    TarjetaConsolidado(
        icono = AppIcons.swapHoriz,
        titulo = "Movimientos manuales de caja",
        subtitulo = "Dinero movido a mano, sin venta, compra ni gasto detrás",
    ) {
        if (data.movimientosManuales.isEmpty()) {
            TextoVacio("Sin movimientos manuales.")
        } else {
            data.movimientosManuales.forEach { mov ->
                FilaDetalle(
                    titulo = mov.descripcion,
                    subtitulo = listOfNotNull(
                        mov.numeroMovimiento.takeIf { it.isNotBlank() },
                        mov.tipoMovimiento,
                    ).joinToString(" | "),
                    monto = mov.monto,
                    extra = mov.nombreUsuario + horaSufijo(mov.fechaMovimiento),
                    montoColor = if (mov.esIngreso) ingreso else egreso,
                )
            }
            AppDivider(modifier = Modifier.padding(vertical = 6.dp))
            FilaCuadre("Ingresos", "+", data.manualesIngresos)
            FilaCuadre("Egresos", "\u2212", data.manualesEgresos)
        }
    }
}

/**
 * Lists customer payments on earlier credit sales, with a dash for a missing payment type and
 * subtotals by method plus a highlighted total.
 */
@Composable
private fun SeccionGastosAbonos(data: ConsolidadoDia) {
    TarjetaConsolidado(
        icono = AppIcons.accountBalanceWallet,
        titulo = "Abonos de clientes",
        subtitulo = "Cobros de ventas al crédito de días anteriores",
    ) {
        if (data.abonos.isEmpty()) {
            TextoVacio("Sin abonos este día.")
        } else {
            data.abonos.forEach { abono ->
                FilaDetalle(
                    titulo = abono.nombreCliente,
                    subtitulo = "Venta #${abono.numeroInternoVenta} | ${abono.tipoPago ?: "—"}",
                    monto = abono.monto,
                    extra = "Recibió ${abono.nombreRecibioPor}" +
                        horaSufijo(abono.fechaPago),
                )
            }
            AppDivider(modifier = Modifier.padding(vertical = 6.dp))
            FilaCuadre("En efectivo", null, data.abonosEfectivo)
            FilaCuadre("Con tarjeta", null, data.abonosTarjeta)
            FilaCuadre("Por transferencia", null, data.abonosTransferencia)
            FilaCuadre("Total abonado", null, data.abonosTotal, destacado = true)
        }
    }
}

/**
 * The header uses the same weights, and marks indices 4 to 7 as numeric, so its labels line up
 * with the amount cells of every FilaTurno.
 */
@Composable
private fun ColumnScope.SeccionTurnosContenido(data: ConsolidadoDia) {
    AppTableRow(
        cells = listOf(
            "Turno", "Caja", "Cajero", "Horario", "Fondo inicial",
            "Esperado", "Declarado", "Diferencia", "Estado",
        ),
        weights = PESOS_TURNOS,
        header = true,
        numericColumns = COLUMNAS_MONTO,
    )
    data.turnos.forEach { turno -> FilaTurno(turno) }
}

/**
 * Aligns amount columns to the end and the other columns to the start, and allows two lines before
 * ellipsizing.
 */
@Composable
private fun RowScope.FilaTurnoCelda(ty: Typography, cs: ColorScheme, texto: String, i: Int) {
    AppText(
        text = texto,
        modifier = Modifier.weight(PESOS_TURNOS[i]),
        style = ty.bodySmall.merge(TNUM),
        color = cs.onSurface,
        textAlign = if (i in COLUMNAS_MONTO) TextAlign.End else TextAlign.Start,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Formats the amount only for closed shifts and returns "—" for open ones.
 */
private fun filaTurnoMonto(turno: ConsolidadoTurno, monto: Decimal): String =
    if (turno.cerrado) monto.formatCurrencyWithSymbol() else "—"
