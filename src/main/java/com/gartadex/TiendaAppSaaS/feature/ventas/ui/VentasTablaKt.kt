/*
 * Draws the sales table as a lazy list, with a sticky header for each date group and one
 * clickable, focusable row for each sale. ventasTablaContent walks the EntradaTabla entries and
 * emits headers and rows. Each row is built by VentaRowItem, which takes its layout from
 * ColumnasVenta and its tags from TipoCell and the shared pill helpers. Keyboard focus lives in
 * the caller's MutableState<Int> of entry indices. A click writes that state, asks the table's
 * FocusRequester for focus, and only then calls the caller's handler.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getDangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.model.EstadoCertificacionVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import kotlinx.datetime.LocalDate


/**
 * Passed by reference to focusProperties in VentaRowItem, so every row is focusable whatever the
 * default would be.
 */
private fun ventaRowItemFocusLambda(props: FocusProperties) {
    props.canFocus = true
}

/**
 * Renders one sale as a horizontal row followed by a divider. The order of cells is date,
 * document, day number, client, people, payment mode, state, payment, type and total. The day
 * number, people, payment mode, state and type cells appear only when the layout is not compact.
 */
@Composable
private fun VentaRowItem(
    item: VentaResumenResponse,
    col: ColumnasVenta,
    selected: Boolean,
    focused: Boolean,
    busquedaActiva: Boolean,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One remembered interaction source feeds both appHover and clickable, so hover and click
    // share one stream and it survives recomposition.
    val interaction = remember { MutableInteractionSource() }
    // Selected rows switch to on-primary-container colors to stay readable on the primaryContainer
    // background set below.
    val textColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    val subColor = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant

    // Modifier order matters here: background and border come before padding, so they cover the
    // padded area. Clickable also comes before padding, so the padding is part of the click
    // target. indication = null turns off the default click indication.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interaction)
            .focusProperties(::ventaRowItemFocusLambda)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Uses the sale date when present and falls back to the creation date. Both the date line
        // and the time line are formatted from this same value.
        val iso = item.fechaVenta ?: item.fechaCreacion
        Column(
            modifier = Modifier.width(col.fecha).padding(end = Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            AppText(
                text = formatFechaSimple(iso),
                color = textColor,
                maxLines = 1,
                style = ty.labelSmall.merge(TNUM)
            )
            // The time line is only drawn when the formatted hour is not blank.
            formatHora12h(iso).takeIf { it.isNotBlank() }?.let {
                AppText(
                    text = it,
                    color = subColor,
                    maxLines = 1,
                    style = ty.labelSmall.merge(TNUM)
                )
            }
        }

        Row(
            modifier = Modifier.weight(col.documento).padding(end = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Without a document number, the internal number is shown with a hash, e.g.
            // numeroInterno 42 shows "#42". weight(1f, fill = false) lets the text shrink and
            // ellipsize so the badge beside it keeps its space.
            AppText(
                text = item.numeroDocumento ?: "#${item.numeroInterno}",
                modifier = Modifier.weight(1f, fill = false),
                color = textColor,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = ty.bodySmall
            )
            // The badge shows when the certification state counts as certified or when
            // facturadoFel is set. If only facturadoFel is true, for a state other than
            // DTE_PARCIAL or CONSOLIDADA, both badge flags are false.
            val cert = EstadoCertificacionVenta.from(item.estadoCertificacion)
            if (cert.certificada || item.facturadoFel) {
                Spacer(Modifier.width(6.dp))
                FelBadge(
                    parcial = cert == EstadoCertificacionVenta.DTE_PARCIAL,
                    lote = cert == EstadoCertificacionVenta.CONSOLIDADA
                )
            }
        }

        // compacta gates the day number here and the people, payment mode, state and type cells
        // further down.
        if (!col.compacta) {
            AppText(
                text = "#${item.numeroDia}",
                modifier = Modifier.width(col.dia),
                color = subColor,
                maxLines = 1,
                style = ty.labelSmall.merge(TNUM)
            )
        }

        // Computed outside the ocultarCliente check, but only used inside it.
        val cf = esConsumidorFinal(item.nombreCliente)
        if (!col.ocultarCliente) {
            Column(
                modifier = Modifier.weight(col.cliente).padding(end = Dimens.spaceSmall),
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                // A consumidor final sale gets a fixed label. Otherwise the client name is shown,
                // or an empty string when it is null.
                AppText(
                    text = if (cf) "Consumidor Final" else item.nombreCliente ?: "",
                    color = textColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ty.labelSmall
                )
                // A reference name is shown only under the consumidor final label.
                if (cf && !item.nombreReferencia.isNullOrBlank()) {
                    AppText(
                        text = item.nombreReferencia,
                        color = subColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = ty.labelSmall
                    )
                }
                // The business name is added only while a search is active.
                if (busquedaActiva && !item.nombreNegocio.isNullOrBlank()) {
                    AppText(
                        text = item.nombreNegocio,
                        color = subColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = ty.labelSmall
                    )
                }
            }
        }

        if (!col.compacta) {
            val personas = item.personasUi()
            Column(
                modifier = Modifier.weight(col.cajero).padding(end = Dimens.spaceSmall),
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                // Una sola línea si cajero y facturador coinciden; si difieren, el facturador va aparte.
                when {
                    // Both null shows an em dash. Same person, or no facturador, shows one line
                    // with the cajero. Both present and different shows the cajero with a second
                    // "Fact." line. The last branch, with only a facturador, shows just the
                    // "Fact." line.
                    personas.cajero == null && personas.facturador == null ->
                        AppText(text = "\u2014", color = subColor, style = ty.labelSmall)
                    // If mismaPersona is true while cajero is null, this branch prints an empty
                    // line rather than the facturador.
                    personas.mismaPersona || personas.facturador == null ->
                        AppText(
                            text = personas.cajero ?: "",
                            color = textColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ty.labelSmall
                        )
                    personas.cajero != null -> {
                        AppText(
                            text = personas.cajero,
                            color = textColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ty.labelSmall
                        )
                        AppText(
                            text = "Fact. ${personas.facturador}",
                            color = subColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ty.labelSmall
                        )
                    }
                    else ->
                        AppText(
                            text = "Fact. ${personas.facturador}",
                            color = subColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ty.labelSmall
                        )
                }
            }
            // Each Box takes its column weight, so the cells line up with the header columns
            // whatever content they hold.
            Box(Modifier.weight(col.modalidad), contentAlignment = Alignment.CenterStart) {
                ModalidadCell(item.modalidadPago, subColor)
            }
            Box(Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
                EstadoVentaCell(EstadoVenta.from(item.estadoVenta), subColor)
            }
        }

        Box(Modifier.weight(col.pago), contentAlignment = Alignment.Center) {
            // With no payment state the Box stays empty but keeps its weight, so the total column
            // does not shift.
            item.estadoPago?.let { EstadoPagoCell(it) }
        }

        if (!col.compacta) {
            Box(Modifier.weight(col.tipo), contentAlignment = Alignment.Center) {
                TipoCell(TipoVenta.from(item.tipoVenta), subColor)
            }
        }

        // The total is always drawn, right-aligned with tabular figures, in both compact and full
        // layouts.
        AppText(
            text = item.total.formatCurrencyWithSymbol(),
            modifier = Modifier.weight(col.total),
            color = textColor,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = ty.labelSmall.merge(TNUM)
        )
    }
    // Emitted after the Row, so every row is followed by its own divider.
    AppDivider()
}

/**
 * Only the two preparation types get a colored tag. Null or any other type is drawn as plain
 * "Directa" text in the neutral color passed in.
 */
@Composable
private fun TipoCell(tipo: TipoVenta?, neutral: Color) {
    val cs = AppTheme.colorScheme
    when (tipo) {
        TipoVenta.CON_PREPARACION ->
            SubtleTag("Con prep.", cs.tertiaryContainer, cs.onTertiaryContainer)

        TipoVenta.CON_PREP_Y_ENTREGA ->
            SubtleTag("Con entrega", cs.primaryContainer, cs.onPrimaryContainer)
        else ->
            AppText(text = "Directa", color = neutral, maxLines = 1, style = AppTheme.typography.labelSmall)
    }
}

/**
 * Confirmed and annulled sales use a 12% alpha tint of the green or red as background and the
 * solid color as text. Null or any other state falls back to the neutral "Borrador" tag.
 */
@Composable
fun VentaEstadoPill(estado: EstadoVenta?) {
    val cs = AppTheme.colorScheme
    val (bg, fg, label) = when (estado) {
        EstadoVenta.CONFIRMADA -> Triple(getSuccessGreen(cs).copy(alpha = 0.12f), getSuccessGreen(cs), "Confirmada")
        EstadoVenta.ANULADA    -> Triple(getDangerRed(cs).copy(alpha = 0.12f), getDangerRed(cs), "Anulada")
        else                   -> Triple(cs.surfaceVariant, cs.onSurfaceVariant, "Borrador")
    }
    SubtleTag(label, bg, fg)
}

/**
 * Matches exact uppercase strings. Any other value, including lowercase or empty, is shown as
 * "CONTADO".
 */
@Composable
fun VentaModalidadPill(modalidadPago: String) {
    val cs = AppTheme.colorScheme
    val (bg, fg, label) = when (modalidadPago) {
        "ABONADO" -> Triple(cs.primaryContainer, cs.onPrimaryContainer, "ABONADO")
        "CREDITO" -> Triple(cs.errorContainer, cs.onErrorContainer, "CRÉDITO")
        else      -> Triple(cs.surfaceVariant, cs.onSurfaceVariant, "CONTADO")
    }
    SubtleTag(label, bg, fg)
}

/**
 * The label comes from the CONSOLIDADA entry, so the text follows that enum.
 */
@Composable
fun VentaLotePill() {
    val cs = AppTheme.colorScheme
    SubtleTag(EstadoCertificacionVenta.CONSOLIDADA.etiqueta, cs.secondaryContainer, cs.onSecondaryContainer)
}

// Builds the lazy list content: a sticky header per date group and one focusable row per sale.
internal fun LazyListScope.ventasTablaContent(
    entradas: List<EntradaTabla>,
    hoy: LocalDate,
    col: ColumnasVenta,
    selectedId: Long?,
    busquedaActiva: Boolean,
    foco: MutableState<Int>,
    onItemClick: (VentaResumenResponse) -> Unit,
    focoTabla: FocusRequester,
) {
    // The lazy list needs unique keys, so entries must not repeat a date among separators or a
    // sale id among rows. Separator keys are "d-" strings, while row keys are the sale ids.
    entradas.forEach { e ->
        when (e) {
            is EntradaTabla.Separador -> stickyHeader(key = "d-${e.fecha}") {
                // e.primero is passed through to the separator together with the group label
                // computed against hoy.
                VentaDateSeparator(labelFechaGrupo(e.fecha, hoy), e.primero)
            }
            is EntradaTabla.Fila -> item(key = e.item.id) {
                // Click = clic del mouse -> mueve el foco a la fila y lo pide para la tabla.
                val onClick = remember(foco, e, this, onItemClick) {
                    {
                        // The focus index is written first, so the row turns focused even if the
                        // focus request below fails. runCatching swallows any exception from
                        // requestFocus, so onItemClick still runs.
                        foco.value = e.indice
                        runCatching { focoTabla.requestFocus() }
                        onItemClick(e.item)
                    }
                }
                // selected needs a non-null selectedId that equals the sale id. Reading foco.value
                // here makes each row recompose when focus moves.
                VentaRowItem(
                    item = e.item,
                    col = col,
                    selected = selectedId != null && e.item.id == selectedId,
                    focused = e.indice == foco.value,
                    busquedaActiva = busquedaActiva,
                    onClick = onClick,
                )
            }
        }
    }
}
