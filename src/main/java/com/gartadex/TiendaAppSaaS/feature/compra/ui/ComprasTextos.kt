/*
 * Builds the Spanish display text for the purchases list: filter predicates on CompraUiState,
 * active-filter chips, empty-state titles and descriptions, and labels for status and type codes.
 * The VENCIDAS tab switches off search and advanced filters through filtrosAplican, which
 * hayBusqueda, hayFiltroAvanzado and chipsFiltrosActivos check first. hayAlgunFiltro combines the
 * two predicates, and they choose which empty-state text is produced. The label mappers turn known
 * codes into text, return an unknown code unchanged, and return an empty string for null.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.etiquetaRango
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia

/** La pestaña de vencidas ignora búsqueda y filtros avanzados. */
val CompraUiState.filtrosAplican: Boolean get() = filtroActivo != CompraFiltroTab.VENCIDAS

/**
 * True outside VENCIDAS when a provider, either date bound or a sort order is set. A sort order
 * alone counts even though it yields no chip.
 */
fun CompraUiState.hayFiltroAvanzado(): Boolean = filtrosAplican &&
        (filtroProveedorId != null || filtroDesde != null || filtroHasta != null || orden != null)

/**
 * A search made only of whitespace counts as no search.
 */
fun CompraUiState.hayBusqueda(): Boolean = filtrosAplican && busquedaAplicada.isNotBlank()

fun CompraUiState.hayAlgunFiltro(): Boolean = hayFiltroAvanzado() || hayBusqueda()

/**
 * Blank bounds are treated as absent. Equal bounds collapse to "del <day>" instead of a range.
 * Returns null when neither bound is set, so emptyDescription adds no date phrase.
 */
private fun CompraUiState.fraseFecha(): String? {
    val desde = filtroDesde?.ifBlank { null }
    val hasta = filtroHasta?.ifBlank { null }
    return when {
        desde != null && hasta != null && desde == hasta -> "del ${fechaSoloDia(desde)}"
        desde != null && hasta != null -> "entre el ${fechaSoloDia(desde)} y el ${fechaSoloDia(hasta)}"
        desde != null -> "desde el ${fechaSoloDia(desde)}"
        hasta != null -> "hasta el ${fechaSoloDia(hasta)}"
        else -> null
    }
}

/**
 * Chips come in a fixed order: search, provider, date. A set provider with a blank name still gets
 * the chip with the generic text "Proveedor".
 */
fun CompraUiState.chipsFiltrosActivos(): List<Pair<CompraFiltroCampo, String>> {
    if (!filtrosAplican) return emptyList()
    val chips = mutableListOf<Pair<CompraFiltroCampo, String>>()
    if (busquedaAplicada.isNotBlank()) {
        chips += CompraFiltroCampo.BUSQUEDA to "Documento: $busquedaAplicada"
    }
    if (filtroProveedorId != null) {
        chips += CompraFiltroCampo.PROVEEDOR to filtroNombreProveedor.ifBlank { "Proveedor" }
    }
    // The date chip appears only when etiquetaRango returns text for these bounds and hoy.
    val fechaChip = etiquetaRango(filtroDesde, filtroHasta, hoy)
    if (fechaChip != null) {
        chips += CompraFiltroCampo.FECHA to fechaChip
    }
    return chips
}

/**
 * Search takes priority over advanced filters, which take priority over the per-tab text. So a
 * search inside a filtered tab still reads "Sin resultados para ...".
 */
fun CompraUiState.emptyTitle(): String = when {
    hayBusqueda() -> "Sin resultados para \"$busquedaAplicada\""
    hayFiltroAvanzado() -> "Sin compras con estos filtros"
    else -> when (filtroActivo) {
        CompraFiltroTab.TODAS -> "No hay compras registradas"
        CompraFiltroTab.BORRADORES -> "No hay borradores"
        CompraFiltroTab.POR_PAGAR -> "Todo al día"
        CompraFiltroTab.VENCIDAS -> "Sin compras vencidas"
        CompraFiltroTab.NOTAS_PENDIENTES -> "Sin notas pendientes"
        CompraFiltroTab.ANULADAS -> "Sin compras anuladas"
    }
}

/**
 * With no filters, each tab returns a fixed message. Otherwise the message is built as subject,
 * then qualifiers, then an optional search note.
 */
fun CompraUiState.emptyDescription(): String {
    if (!hayAlgunFiltro()) {
        return when (filtroActivo) {
            CompraFiltroTab.TODAS -> "Registra una compra para llevar el control de tus adquisiciones."
            CompraFiltroTab.BORRADORES -> "No tienes compras guardadas como borrador."
            CompraFiltroTab.POR_PAGAR -> "No hay compras aplicadas pendientes de pago."
            CompraFiltroTab.VENCIDAS -> "No hay compras con fecha de vencimiento pasada."
            CompraFiltroTab.NOTAS_PENDIENTES -> "Todos los ajustes del proveedor tienen su nota de crédito."
            CompraFiltroTab.ANULADAS -> "No hay compras anuladas para mostrar."
        }
    }
    val sujeto = when (filtroActivo) {
        CompraFiltroTab.TODAS -> "compras"
        CompraFiltroTab.BORRADORES -> "compras en borrador"
        CompraFiltroTab.POR_PAGAR -> "compras pendientes de pago"
        CompraFiltroTab.VENCIDAS -> "compras vencidas"
        CompraFiltroTab.NOTAS_PENDIENTES -> "compras con nota pendiente"
        CompraFiltroTab.ANULADAS -> "compras anuladas"
    }
    // Qualifiers are joined by spaces. For example, search "F001-25" with equal date bounds gives:
    // con serie o número "F001-25" del <day>.
    val complementos = buildList {
        if (hayBusqueda()) add("con serie o número \"$busquedaAplicada\"")
        // The provider phrase is skipped when the name is blank, even if filtroProveedorId is set.
        if (filtroProveedorId != null && filtroNombreProveedor.isNotBlank()) add("de $filtroNombreProveedor")
        fraseFecha()?.let { add(it) }
    }.joinToString(" ")
    // Qualifiers are empty when only a sort order, or a provider without a name, triggered the
    // filter state. In that case the generic "con los filtros aplicados" wording is used.
    val base = if (complementos.isBlank()) {
        "No hay $sujeto con los filtros aplicados."
    } else {
        "No hay $sujeto $complementos."
    }
    // Search matches only serie or número, so the note explains why purchases without a document
    // never appear.
    return if (hayBusqueda()) {
        "$base Las compras registradas sin documento no llevan serie ni número."
    } else base
}

/**
 * An unknown code is shown as is, and null becomes an empty string.
 */
fun estadoCompraLabel(estado: String?): String = when (estado) {
    "APLICADA" -> "Aplicada"
    "PENDIENTE_APROBACION" -> "Pendiente"
    "PENDIENTE_DESGLOSE" -> "Pend. desglose"
    "BORRADOR" -> "Borrador"
    "ANULADA" -> "Anulada"
    "DESCARTADA" -> "Descartada"
    else -> estado ?: ""
}

fun estadoPagoCompraLabel(estado: String?): String = when (estado) {
    "PENDIENTE_PAGO" -> "Por pagar"
    "PAGO_PARCIAL" -> "Parcial"
    "PAGADA" -> "Pagada"
    else -> estado ?: ""
}

/** Etiquetas de stock para compras. */

fun estadoStockCompraLabel(estado: String?): String = when (estado) {
    "NO_APLICA" -> "No aplica"
    "PENDIENTE_STOCK" -> "Stock pendiente"
    "STOCK_PARCIAL" -> "Stock parcial"
    "STOCK_APLICADO" -> "Stock aplicado"
    else -> estado ?: ""
}

fun condicionPagoLabel(condicion: String?): String = when (condicion) {
    "CONTADO" -> "Contado"
    "CREDITO" -> "Crédito"
    "MIXTO" -> "Abonado"
    else -> condicion ?: ""
}

/**
 * The parameter is non-null, so an unknown type is returned unchanged and null is not accepted.
 */
fun tipoDocumentoCompraLabel(tipo: String): String = when (tipo) {
    "FACTURA" -> "Factura"
    "FACTURA_CONSUMIDOR_FINAL" -> "Factura C/F"
    "RECIBO" -> "Recibo"
    "ORDEN_COMPRA" -> "Orden de compra"
    "NOTA" -> "Nota"
    else -> tipo
}

fun tipoPagoCompraLabel(tipo: String?): String = when (tipo) {
    "PAGO_CONTADO" -> "Pago al contado"
    "ABONO" -> "Abono"
    "CANCELACION" -> "Cancelación"
    "AJUSTE" -> "Ajuste"
    else -> tipo ?: ""
}

fun metodoPagoLabel(metodo: String?): String = when (metodo) {
    "EFECTIVO" -> "Efectivo"
    "TRANSFERENCIA" -> "Transferencia"
    "CHEQUE" -> "Cheque"
    "DEPOSITO" -> "Depósito"
    "OTRO" -> "Otro"
    else -> metodo ?: ""
}

fun motivoAjusteLabel(motivo: String): String = when (motivo) {
    "DANADO" -> "Dañado"
    "FALTANTE" -> "Faltante"
    "CAMBIOS" -> "Cambios"
    "BONIFICACION_INCOMPLETA" -> "Bonificación incompleta"
    "REBAJA" -> "Rebaja de precio"
    "OTRO" -> "Otro"
    else -> motivo
}

/** Formato de documento proveedor "serie-numero"; las partes en blanco se omiten. */

fun documentoProveedor(serie: String?, numero: String?): String {
    // Blank parts count as absent. For example, serie "F001" with a blank número gives "F001-",
    // and both blank give "".
    val s = serie?.ifBlank { null }
    val n = numero?.ifBlank { null }
    return buildString {
        if (s != null) append("$s-")
        if (n != null) append(n)
    }
}

/** Cantidad legible: "12" en vez de "12.0000". */

fun Decimal.sinCeros(): String {
    // Only the fractional zeros are trimmed. "12.5000" becomes "12.5", "12.0000" becomes "12", and
    // "-0.000" becomes "-0", which is then normalized to "0".
    val texto = toString()
    if (!texto.contains('.')) return texto
    return texto.trimEnd('0').trimEnd('.').let { if (it == "-0") "0" else it }
}
