/*
 * Holds composable lambdas, each kept as a field of one object, that draw parts of a cash-register
 * summary screen. They include placeholder slots that draw nothing, a search icon, a "Despachar"
 * label, and a sample preview of CajaResumenContent. The rest are cell renderers for table columns
 * of sales, quotations, expenses, purchases and fund movements. Each cell lambda runs in a
 * RowScope and takes one response object. It picks a text from that object, falling back to
 * another field or to "—" when a value is null or blank, and passes it to Celda with an
 * enNegrilla, esNumero or color setting.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.OrigenMovimiento
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.TipoMovimiento
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import java.math.BigDecimal

/**
 * Fields are read-only lambdas that share no mutable state, so any of them can be called in any
 * order and as often as needed.
 */
object `ComposableSingletons$CajaResumenContentKt` {
    // Lambdas vacías: no dibujan nada
    internal val `lambda$1294761212`: @Composable (Long, Long?, String?, () -> Unit, () -> Unit, Modifier) -> Unit =
        { _, _, _, _, _, _ -> }

    /**
     * Takes a Long, a callback and a Modifier and ignores all three, so any callback handed to
     * this slot is never invoked.
     */
    internal val `lambda$268829040`: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { _, _, _ -> }

    internal val `lambda$922088578`: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { _, _, _ -> }

    /**
     * Receives an AccionCaja along with two Longs and two callbacks, and discards them, like the
     * other empty slots.
     */
    internal val `lambda$2065786725`: @Composable (AccionCaja, Long, Long, () -> Unit, () -> Unit, Modifier) -> Unit =
        { _, _, _, _, _, _ -> }

    internal val `lambda$_695881228`: @Composable (() -> Unit, Modifier) -> Unit =
        { _, _ -> }

    /**
     * Draws only the search icon at a fixed 16 dp, with no content description passed to AppIcon.
     */
    internal val `lambda$_1086355468`: @Composable () -> Unit = {
        AppIcon(
            icon = AppIcons.search,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * The date cell and the time cell in the next field both read fechaCreacion, so one sale shows
     * its date and time split across two bold columns.
     */
    internal val `lambda$596385052`: @Composable RowScope.(VentaResumenResponse) -> Unit =
        { venta: VentaResumenResponse ->
            Celda(
                text = isoFecha(venta.fechaCreacion),
                enNegrilla = true,
            )
        }

    internal val `lambda$_1987303877`: @Composable RowScope.(VentaResumenResponse) -> Unit =
        { venta: VentaResumenResponse ->
            Celda(
                text = isoHora(venta.fechaCreacion),
                enNegrilla = true,
            )
        }

    /**
     * A sale without numeroDocumento falls back to its internal number: a null document number
     * with numeroInterno 42 shows "Pedido #42".
     */
    internal val `lambda$_276025510`: @Composable RowScope.(VentaResumenResponse) -> Unit =
        { venta: VentaResumenResponse ->
            Celda(
                text = venta.numeroDocumento ?: "Pedido #${venta.numeroInterno}",
                esNumero = true,
            )
        }

    /**
     * Stacks the client name over an optional reference line, aligned top-start, so both fit in
     * one cell.
     */
    internal val `lambda$1435252857`: @Composable RowScope.(VentaResumenResponse) -> Unit =
        { venta: VentaResumenResponse ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A null client name is shown as "—"; an empty name is passed through unchanged.
                Celda(
                    text = venta.nombreCliente ?: "—",
                )
                // takeIf turns an empty or all-space reference into null, so blank references add
                // no empty second line.
                val refText = venta.nombreReferencia?.takeIf { it.isNotBlank() }
                if (refText != null) {
                    // The reference is kept to one ellipsized line in a smaller, muted style so it
                    // does not grow the row height.
                    AppText(
                        text = refText,
                        color = AppTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTheme.typography.labelSmall,
                    )
                }
            }
        }

    /**
     * Only a null creator name becomes "—"; a blank name is shown as is, unlike the quotation
     * creator column.
     */
    internal val `lambda$_1148436072`: @Composable RowScope.(VentaResumenResponse) -> Unit =
        { venta: VentaResumenResponse ->
            Celda(
                text = venta.creadoPorNombre ?: "—",
            )
        }

    /**
     * The raw tipoVenta value is turned into display text by tipoVentaTexto before it reaches the
     * cell.
     */
    internal val `lambda$562842295`: @Composable RowScope.(VentaResumenResponse) -> Unit =
        { venta: VentaResumenResponse ->
            Celda(
                text = tipoVentaTexto(venta.tipoVenta),
                enNegrilla = true,
            )
        }

    /**
     * The payment mode is mapped through modalidadTexto in the same way.
     */
    internal val `lambda$_2020846634`: @Composable RowScope.(VentaResumenResponse) -> Unit =
        { venta: VentaResumenResponse ->
            Celda(
                text = modalidadTexto(venta.modalidadPago),
                enNegrilla = true,
            )
        }

    /**
     * The total is formatted by sinSimbolo and flagged as a number for Celda.
     */
    internal val `lambda$_309568267`: @Composable RowScope.(VentaResumenResponse) -> Unit =
        { venta: VentaResumenResponse ->
            Celda(
                text = sinSimbolo(venta.total),
                esNumero = true,
            )
        }

    /**
     * Uses fechaEmision when fechaCreacion is null.
     */
    internal val `lambda$_1290627807`: @Composable RowScope.(CotizacionResumenResponse) -> Unit =
        { cot: CotizacionResumenResponse ->
            Celda(
                text = isoFecha(cot.fechaCreacion ?: cot.fechaEmision),
                enNegrilla = true,
            )
        }

    /**
     * The time comes from fechaCreacion alone, with no fallback. A quotation that has only
     * fechaEmision shows that date in the previous column but "—" here.
     */
    internal val `lambda$420023040`: @Composable RowScope.(CotizacionResumenResponse) -> Unit =
        { cot: CotizacionResumenResponse ->
            Celda(
                text = cot.fechaCreacion?.let { isoHora(it) } ?: "—",
                enNegrilla = true,
            )
        }

    /**
     * Both null and blank creator names become "—" because takeIf drops blank text before the
     * elvis operator.
     */
    internal val `lambda$1257008285`: @Composable RowScope.(CotizacionResumenResponse) -> Unit =
        { cot: CotizacionResumenResponse ->
            Celda(
                text = cot.creadoPorNombre?.takeIf { it.isNotBlank() } ?: "—",
                enNegrilla = true,
            )
        }

    /**
     * Quotation totals go through the same sinSimbolo formatting as sales totals.
     */
    internal val `lambda$383342683`: @Composable RowScope.(CotizacionResumenResponse) -> Unit =
        { cot: CotizacionResumenResponse ->
            Celda(
                text = sinSimbolo(cot.total),
                esNumero = true,
            )
        }

    /**
     * Static one-line label; it takes no row item, so it is the same for every row.
     */
    internal val `lambda$_897879364`: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Despachar",
            maxLines = 1,
        )
    }

    /**
     * Expense date and time both come from fechaRegistro, with no fallback field.
     */
    internal val `lambda$_1145465316`: @Composable RowScope.(GastoResumenResponse) -> Unit =
        { egreso: GastoResumenResponse ->
            Celda(
                text = isoFecha(egreso.fechaRegistro),
                enNegrilla = true,
            )
        }

    internal val `lambda$565813051`: @Composable RowScope.(GastoResumenResponse) -> Unit =
        { egreso: GastoResumenResponse ->
            Celda(
                text = isoHora(egreso.fechaRegistro),
                enNegrilla = true,
            )
        }

    /**
     * The expense code is passed unchanged and flagged as a number.
     */
    internal val `lambda$_2017875878`: @Composable RowScope.(GastoResumenResponse) -> Unit =
        { egreso: GastoResumenResponse ->
            Celda(
                text = egreso.codigo,
                esNumero = true,
            )
        }

    /**
     * The comparison is exact and case-sensitive. Only tipoGasto "ESPECIE" adds the badge, so
     * "especie" would not.
     */
    internal val `lambda$_306597511`: @Composable RowScope.(GastoResumenResponse) -> Unit =
        { egreso: GastoResumenResponse ->
            if (egreso.tipoGasto == "ESPECIE") {
                // clip comes before background so the fill takes the rounded shape. padding comes
                // after it, so the 6 by 2 dp space sits inside the colored badge.
                AppText(
                    text = "Consumo interno",
                    modifier = Modifier
                        .clip(AppTheme.shapes.small)
                        .background(AppTheme.colorScheme.surfaceContainerHigh)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    style = AppTheme.typography.labelSmall,
                )
                // Keeps 6 dp between the badge and the description that follows in the same row.
                Spacer(Modifier.width(6.dp))
            }
            Celda(
                text = egreso.descripcion,
            )
        }

    /**
     * Category and accounting-account names are passed without null or blank fallbacks.
     */
    internal val `lambda$1404680856`: @Composable RowScope.(GastoResumenResponse) -> Unit =
        { egreso: GastoResumenResponse ->
            Celda(
                text = egreso.categoriaNombre,
                enNegrilla = true,
            )
        }

    internal val `lambda$_1179008073`: @Composable RowScope.(GastoResumenResponse) -> Unit =
        { egreso: GastoResumenResponse ->
            Celda(
                text = egreso.cuentaContableNombre,
                enNegrilla = true,
            )
        }

    /**
     * Expenses of type "ESPECIE" get a muted amount, matching the badge in the description column.
     */
    internal val `lambda$532270294`: @Composable RowScope.(GastoResumenResponse) -> Unit =
        { egreso: GastoResumenResponse ->
            Celda(
                text = sinSimbolo(egreso.montoTotal),
                esNumero = true,
                color = if (egreso.tipoGasto == "ESPECIE") {
                    AppTheme.colorScheme.onSurfaceVariant
                } else {
                    // For every other expense type the color is null, so the color choice is left
                    // to Celda.
                    null
                },
            )
        }

    /**
     * Uses fechaDocumento when fechaRegistro is null. The time column repeats the same fallback,
     * so date and time always come from the same field.
     */
    internal val `lambda$_1070666454`: @Composable RowScope.(CompraResumenResponse) -> Unit =
        { compra: CompraResumenResponse ->
            Celda(
                text = isoFecha(compra.fechaRegistro ?: compra.fechaDocumento),
                enNegrilla = true,
            )
        }

    internal val `lambda$439355371`: @Composable RowScope.(CompraResumenResponse) -> Unit =
        { compra: CompraResumenResponse ->
            Celda(
                text = isoHora(compra.fechaRegistro ?: compra.fechaDocumento),
                enNegrilla = true,
            )
        }

    /**
     * A null purchase number becomes "—".
     */
    internal val `lambda$1949377196`: @Composable RowScope.(CompraResumenResponse) -> Unit =
        { compra: CompraResumenResponse ->
            Celda(
                text = compra.numeroCompra ?: "—",
                esNumero = true,
            )
        }

    /**
     * ifBlank turns both an empty and an all-space supplier name into "—".
     */
    internal val `lambda$_835568275`: @Composable RowScope.(CompraResumenResponse) -> Unit =
        { compra: CompraResumenResponse ->
            Celda(
                text = compra.nombreProveedor.ifBlank { "—" },
            )
        }

    /**
     * Joins series and number with a hyphen, skipping blank parts. "F001" and "123" give
     * "F001-123", and only "F001" gives "F001" with no hyphen. Both missing give an empty string,
     * which ifBlank turns into "—".
     */
    internal val `lambda$674453550`: @Composable RowScope.(CompraResumenResponse) -> Unit =
        { compra: CompraResumenResponse ->
            val doc = listOfNotNull(
                compra.serieDocumento?.takeIf { it.isNotBlank() },
                compra.numeroDocumento?.takeIf { it.isNotBlank() },
            ).joinToString("-").ifBlank { "—" }
            Celda(
                text = doc,
                enNegrilla = true,
            )
        }

    /**
     * The payment state is mapped through estadoPagoCompra before display.
     */
    internal val `lambda$_2110491921`: @Composable RowScope.(CompraResumenResponse) -> Unit =
        { compra: CompraResumenResponse ->
            Celda(
                text = estadoPagoCompra(compra.estadoPago),
                enNegrilla = true,
            )
        }

    /**
     * Uses creadoEn when fechaMovimiento is null, and the time column applies the same choice.
     */
    internal val `lambda$2144819008`: @Composable RowScope.(MovimientoFuenteResponse) -> Unit =
        { item: MovimientoFuenteResponse ->
            Celda(
                text = isoFecha(item.fechaMovimiento ?: item.creadoEn),
                enNegrilla = true,
            )
        }

    internal val `lambda$1784359297`: @Composable RowScope.(MovimientoFuenteResponse) -> Unit =
        { item: MovimientoFuenteResponse ->
            Celda(
                text = isoHora(item.fechaMovimiento ?: item.creadoEn),
                enNegrilla = true,
            )
        }

    /**
     * A null movement number becomes "—".
     */
    internal val `lambda$1423899586`: @Composable RowScope.(MovimientoFuenteResponse) -> Unit =
        { item: MovimientoFuenteResponse ->
            Celda(
                text = item.numeroMovimiento ?: "—",
                esNumero = true,
            )
        }

    /**
     * When TipoMovimiento.from returns null, the raw tipoMovimiento text is shown. The color comes
     * from colorMovimiento(item), the same call used for the amount column, so both columns share
     * one color.
     */
    internal val `lambda$1063439875`: @Composable RowScope.(MovimientoFuenteResponse) -> Unit =
        { item: MovimientoFuenteResponse ->
            val tipo = TipoMovimiento.from(item.tipoMovimiento)
            Celda(
                text = tipo?.etiqueta ?: item.tipoMovimiento,
                color = colorMovimiento(item),
            )
        }

    /**
     * A null description becomes "—".
     */
    internal val `lambda$702980164`: @Composable RowScope.(MovimientoFuenteResponse) -> Unit =
        { item: MovimientoFuenteResponse ->
            Celda(
                text = item.descripcion ?: "—",
            )
        }

    /**
     * Tries the OrigenMovimiento label first, then the raw origenTipo, then "—", so an unknown but
     * non-null origin is still shown as sent.
     */
    internal val `lambda$342520453`: @Composable RowScope.(MovimientoFuenteResponse) -> Unit =
        { item: MovimientoFuenteResponse ->
            val origen = OrigenMovimiento.from(item.origenTipo)
            Celda(
                text = origen?.etiqueta ?: item.origenTipo ?: "—",
                enNegrilla = true,
            )
        }

    /**
     * The amount is built without a sign and shares colorMovimiento with the type column.
     */
    internal val `lambda$_17939258`: @Composable RowScope.(MovimientoFuenteResponse) -> Unit =
        { item: MovimientoFuenteResponse ->
            Celda(
                text = montoMovimiento(item, incluirSigno = false),
                esNumero = true,
                color = colorMovimiento(item),
            )
        }

    // Contenido de ejemplo para la vista previa
    internal val `lambda$1515021128`: @Composable () -> Unit = {
        val state =
            CajaResumenUiState(
                aperturaActual = AperturaCajaResponse(
                    id = 1L,
                    idEstablecimiento = 1L,
                    nombreEstablecimiento = "Caja 1",
                    estado = "ABIERTA",
                ),
                ingresosTotales = BigDecimal("1250.50"),
                ventasCount = 12,
                comprasTotales = BigDecimal("3420.00"),
                comprasCount = 2,
                egresosFlujo = BigDecimal("150.00"),
                puedeVerFinanzas = true,
                puedeCerrarCaja = true,
            )
        CajaResumenContent(
            state = state,
            acciones = CajaResumenAcciones(),
            detalles = CajaResumenDetalles(),
            modifier = Modifier.size(1280.dp, 720.dp),
        )
    }

    /**
     * Entry point for the preview. It passes the sample-content lambda above to AppSurface as its
     * content. That sample builds a fixed CajaResumenUiState with an open register "Caja 1", 12
     * sales totaling 1250.50, and both permissions granted. It passes default CajaResumenAcciones
     * and CajaResumenDetalles and sizes the screen to 1280 by 720 dp.
     */
    internal val `lambda$142462505`: @Composable () -> Unit = {
        AppSurface(
            content = `lambda$1515021128`,
        )
    }
}
