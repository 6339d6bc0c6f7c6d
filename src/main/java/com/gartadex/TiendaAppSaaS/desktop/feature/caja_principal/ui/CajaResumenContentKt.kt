/*
 * Builds the sales and purchases tables for a summary screen. Each table is declared as a list of
 * typed columns (header, width weight, optional comparator, end-aligned flag, cell renderer). The
 * columns, one group holding the whole list, loading and error flags from CajaResumenUiState, a
 * per-tab retry callback, a click handler and a selection predicate are all handed to the shared
 * Tabla composable. Celda is the common one-line text cell. TablaCompras first checks the purchase
 * permission flag and may show a notice instead, and it also reads per-purchase amounts from
 * state.montoDeCajaPorCompra.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import java.math.BigDecimal

/**
 * Picks the color in order: an explicit color wins, otherwise tenue selects onSurfaceVariant and
 * everything else gets onSurface. Text is capped at one line with an ellipsis so long values
 * cannot grow a row.
 */
@Composable
internal fun Celda(
    texto: String,
    tenue: Boolean = false,
    negrita: Boolean = false,
    color: Color? = null
) {
    val cs = AppTheme.colorScheme
    // A null fontWeight when negrita is false leaves the weight defined by bodySmall in place.
    AppText(
        text           = texto,
        color          = color ?: if (tenue) cs.onSurfaceVariant else cs.onSurface,
        fontWeight     = if (negrita) FontWeight.SemiBold else null,
        style          = AppTheme.typography.bodySmall,
        maxLines       = 1,
        overflow       = TextOverflow.Ellipsis
    )
}

// ── Tabla de ventas ───────────────────────────────────────────────────────────

@Composable
internal fun TablaVentas(
    ventas: List<VentaResumenResponse>,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    seleccionId: Long?
) {
    // A single group holds every sale, so the rows are not split into sections.
    val grupos = listOf(Grupo("v", ventas))
    // Weights are relative widths, so DOCUMENTO (1.5) is a bit over twice as wide as FECHA (0.7).
    // HORA has no comparator. A missing document number sorts as "~" plus the internal number, and
    // since '~' comes after letters and digits, "~42" lands after "f-001". On screen it shows as
    // "#42" instead. Text keys are lowercased so sorting ignores case. Null client or vendor sorts
    // as "", so those rows come first, and they display "Público" or a dimmed "—". MONTO Q
    // compares totals as BigDecimal parsed from toString, so 9.5 sorts before 10.00 numerically
    // rather than as text.
    val columnas = listOf<Columna<VentaResumenResponse>>(
        Columna("FECHA",     0.7f,
            orden = { a, b -> compareValues(a.fechaCreacion, b.fechaCreacion) },
            celda = { Celda(isoFecha(it.fechaCreacion), true) }),
        Columna("HORA",      0.8f,
            celda = { Celda(isoHora(it.fechaCreacion), true) }),
        Columna("DOCUMENTO", 1.5f,
            orden = { a, b ->
                val na = (a.numeroDocumento ?: "~${a.numeroInterno}").lowercase()
                val nb = (b.numeroDocumento ?: "~${b.numeroInterno}").lowercase()
                compareValues(na, nb)
            },
            celda = { Celda(it.numeroDocumento ?: "#${it.numeroInterno}") }),
        Columna("CLIENTE",   1.4f,
            orden = { a, b ->
                val na = (a.nombreCliente ?: a.nombreReferencia ?: "").lowercase()
                val nb = (b.nombreCliente ?: b.nombreReferencia ?: "").lowercase()
                compareValues(na, nb)
            },
            celda = { Celda(it.nombreCliente ?: it.nombreReferencia ?: "Público") }),
        Columna("VENDEDOR",  1.2f,
            orden = { a, b ->
                val na = (a.creadoPorNombre ?: "").lowercase()
                val nb = (b.creadoPorNombre ?: "").lowercase()
                compareValues(na, nb)
            },
            celda = { Celda(it.creadoPorNombre ?: "—", tenue = it.creadoPorNombre == null) }),
        Columna("TIPO",      0.9f,
            orden = { a, b -> compareValues(a.tipoVenta, b.tipoVenta) },
            celda = { Celda(tipoVentaTexto(it.tipoVenta)) }),
        Columna("PAGO",      0.8f,
            orden = { a, b -> compareValues(a.modalidadPago, b.modalidadPago) },
            celda = { Celda(modalidadTexto(it.modalidadPago)) }),
        Columna("MONTO Q",   1.0f, fin = true,
            orden = { a, b ->
                compareValues(BigDecimal(a.total.toString()), BigDecimal(b.total.toString()))
            },
            celda = { Celda(it.total.sinSimbolo(), negrita = true) }),
    )

    // Arguments are positional, so their order must match Tabla's parameters. Loading and error
    // state come from the borradores fields of the state, and retry targets the VENTAS tab.
    Tabla(
        grupos,
        columnas,
        // clave de cada fila
        { it.id },
        state.isLoadingBorradores,
        state.errorBorradores,
        "Sin ventas pendientes",
        { acciones.onReintentar(TabResumen.VENTAS) },
        { clicVenta(acciones, it) },
        { it.id == seleccionId },
        0,
    )
}

@Composable
internal fun TablaCompras(
    compras: List<CompraResumenResponse>,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    seleccionId: Long?,
) {
    // The color scheme is read before the permission check because both the notice and the columns
    // use it.
    val cs = AppTheme.colorScheme

    // Sin permiso para ver compras: se muestra un aviso en lugar de la tabla.
    if (state.sinPermisoCompras) {
        Column(
            modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppIcon(AppIcons.lock, null, modifier = Modifier.size(32.dp), tint = cs.onSurfaceVariant)
            Spacer(Modifier.height(Dimens.spaceMedium))
            AppText(
                text = "Sin permiso para ver compras",
                style = AppTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
            )
            AppText(
                text = "Por el momento no tienes permiso para ver las compras. " +
                    "Solicita a un administrador que te habilite el permiso de ver compras.",
                style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant,
                textAlign = TextAlign.Center, modifier = Modifier.widthIn(max = 420.dp),
            )
        }
        // Leaving early means no columns are built and Tabla is never called while the permission
        // flag is set.
        return
    }

    // Monto pagado desde esta caja, por id de compra.
    val porCompra = state.montoDeCajaPorCompra

    // Un solo grupo con todas las compras.
    val grupos = listOf(Grupo("c", compras))

    // FECHA sorts by fechaRegistro, falling back to fechaDocumento when it is null, but always
    // displays fechaRegistro. DOCUMENTO shows "—" for a null or blank number, and null sorts as
    // "". PROVEEDOR sorts case-insensitively. TOTAL has no comparator. ESTA CAJA treats a purchase
    // missing from the map as zero when sorting, yet shows "—" for it.
    val columnas = listOf(
        Columna<CompraResumenResponse>("FECHA", 0.7f,
            orden = compareBy { it.fechaRegistro ?: it.fechaDocumento }) { c ->
            AppText(isoFecha(c.fechaRegistro), style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold, maxLines = 1)
        },
        Columna<CompraResumenResponse>("HORA", 0.8f) { c ->
            AppText(isoHora(c.fechaRegistro), style = AppTheme.typography.labelSmall, maxLines = 1)
        },
        Columna<CompraResumenResponse>("DOCUMENTO", 1.2f,
            orden = compareBy { it.numeroCompra ?: "" }) { c ->
            AppText(c.numeroCompra?.ifBlank { "—" } ?: "—", style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold, maxLines = 1)
        },
        Columna<CompraResumenResponse>("PROVEEDOR", 1.5f,
            orden = compareBy { it.nombreProveedor.lowercase() }) { c ->
            AppText(c.nombreProveedor, style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold, maxLines = 1)
        },
        Columna<CompraResumenResponse>("FACTURA", 1.0f,
            orden = compareBy { "${it.serieDocumento ?: ""}-${it.numeroDocumento ?: ""}" }) { c ->
            val factura = c.numeroDocumento
                ?.let { n -> n.ifBlank { null }?.let { "${c.serieDocumento ?: ""}$it" } }
                ?: "—"
            // The invoice text is the series joined directly to the number, e.g. series "A" and
            // number "123" show "A123", while the sort key inserts a hyphen ("A-123"). A null or
            // blank number shows "—" even if a series exists.
            AppText(factura, style = AppTheme.typography.labelSmall, maxLines = 1)
        },
        Columna<CompraResumenResponse>("PAGO", 0.9f,
            orden = compareBy { it.estadoPago ?: "" }) { c ->
            Celda(estadoPagoCompra(c.estadoPago))
        },
        Columna<CompraResumenResponse>("TOTAL", 1f, fin = true) { c ->
            AppText((c).total.formatCurrencyWithSymbol(), style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold, color = cs.onSurface, textAlign = TextAlign.End, maxLines = 1)
        },
        Columna<CompraResumenResponse>("ESTA CAJA", 1.1f, fin = true,
            orden = compareBy { porCompra[it.id] ?: BigDecimal.ZERO }) { c ->
            val monto = porCompra[c.id]
            // A purchase with an entry in the map is formatted with enQ in the normal color, and
            // one without an entry gets a dimmed dash.
            AppText(
                text = if (monto != null) monto.enQ() else "—",
                style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = if (monto != null) cs.onSurface else cs.onSurfaceVariant,
                textAlign = TextAlign.End, maxLines = 1,
            )
        },
    )

    // Lambdas recordadas entre recomposiciones.
    val itemKey: (CompraResumenResponse) -> Any = remember { { it.id } }
    // Either the purchase list or the movements still loading puts the whole table in its loading
    // state.
    val cargando = state.isLoadingCompras || state.isLoadingMovimientos
    // A failure in either source shows the error state, and the retry callback below is the way
    // out of it.
    val conError = state.errorCompras || state.errorMovimientos
    val mensajeVacio = "Sin compras pagadas desde esta caja"
    val onReintentar = remember(acciones) { { acciones.onReintentar(TabResumen.COMPRAS) } }
    // Keyed on acciones, so the same lambda instance is reused across recompositions until the
    // actions object changes.
    val onClick: (CompraResumenResponse) -> Unit = remember(acciones) { { verCompraClick(acciones, it) } }
    // Marca como seleccionada la fila cuyo id coincide con seleccionId.
    val isSelected: (CompraResumenResponse) -> Boolean =
        remember(seleccionId) { { (it).id.toLong() == seleccionId } }

    // Same Tabla contract as the sales table, with retry aimed at the COMPRAS tab and selection
    // matched by comparing id.toLong() against seleccionId.
    Tabla(
        grupos = grupos,
        columnas = columnas,
        clave = itemKey,
        cargando = cargando,
        error = conError,
        vacio = mensajeVacio,
        onReintentar = onReintentar,
        onClick = onClick,
        seleccionado = isSelected,
        0,
    )
}
