package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus

/** Label canónico de Consumidor Final (sin caracteres invisibles). */
const val LABEL_CONSUMIDOR_FINAL = "Consumidor Final"

private val DIAS = listOf("lunes", "martes", "miércoles", "jueves", "viernes", "sábado", "domingo")
private val MESES = listOf(
    "enero", "febrero", "marzo", "abril", "mayo", "junio",
    "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre",
)

/**
 * Each when is exhaustive without else, so a new enum constant will not compile until it gets a
 * label.
 */
fun EstadoVenta.etiqueta(): String = when (this) {
    EstadoVenta.BORRADOR -> "Borrador"
    EstadoVenta.CONFIRMADA -> "Confirmada"
    EstadoVenta.ANULADA -> "Anulada"
}

fun TipoVenta.etiqueta(): String = when (this) {
    TipoVenta.DIRECTA -> "Directa"
    TipoVenta.CON_PREPARACION -> "Con preparación"
    TipoVenta.CON_PREP_Y_ENTREGA -> "Con prep. y entrega"
}

fun ModalidadPago.etiqueta(): String = when (this) {
    ModalidadPago.CONTADO -> "Contado"
    ModalidadPago.ABONADO -> "Abonado"
    ModalidadPago.CREDITO -> "Crédito"
}

fun EstadoPagoVenta.etiqueta(): String = when (this) {
    EstadoPagoVenta.PENDIENTE -> "Pendiente"
    EstadoPagoVenta.PARCIAL -> "Parcial"
    EstadoPagoVenta.PAGADO -> "Pagado"
    EstadoPagoVenta.INCOBRABLE -> "Incobrable"
}

fun EstadoLogistico.etiqueta(): String = when (this) {
    EstadoLogistico.NO_APLICA -> "No aplica"
    EstadoLogistico.PENDIENTE -> "Pendiente"
    EstadoLogistico.EN_PREPARACION -> "En preparación"
    EstadoLogistico.LISTO -> "Listo"
    EstadoLogistico.EN_ENTREGA -> "En entrega"
    EstadoLogistico.ENTREGADO -> "Entregado"
    EstadoLogistico.NO_ENTREGADO -> "No entregado"
}

fun TipoPagoVenta.etiqueta(): String = when (this) {
    TipoPagoVenta.EFECTIVO -> "Efectivo"
    TipoPagoVenta.TARJETA -> "Tarjeta"
    TipoPagoVenta.TRANSFERENCIA -> "Transferencia"
}

// ─── Formatos para el detalle (tipo venta / modalidad) ─────────────────────

/** Etiqueta legible del tipo de venta; "—" si no hay tipo. */
fun formatTipoVenta(tipo: TipoVenta?): String = when (tipo) {
    null -> "—"
    TipoVenta.DIRECTA -> "Directa"
    TipoVenta.CON_PREPARACION -> "Con preparación"
    // The detail view spells out the full text, while TipoVenta.etiqueta shortens it to "Con prep.
    // y entrega".
    TipoVenta.CON_PREP_Y_ENTREGA -> "Con preparación y entrega"
}

/**
 * Etiqueta amigable de la modalidad de pago. Si el código es desconocido,
 * devuelve el código tal cual.
 */
fun formatModalidadPago(modalidad: String): String = when (modalidad) {
    "CONTADO" -> "Contado, pago completo al confirmar"
    "ABONADO" -> "Abonado, pago parcial, resto en cuotas"
    "CREDITO" -> "Crédito, pago diferido completo"
    else -> modalidad
}

/**
 * Motivo de devolución para visualización. Un motivo null se muestra como "Otro".
 */
fun motivoDevolucionLabel(m: MotivoDevolucion?): String = when (m) {
    // A missing reason and OTRO share the same label.
    null, MotivoDevolucion.OTRO -> "Otro"
    MotivoDevolucion.ERROR_STOCK -> "Error de stock"
    MotivoDevolucion.ERROR_CAPTURA -> "Error de captura"
    MotivoDevolucion.PRODUCTO_DANADO -> "Producto dañado"
    MotivoDevolucion.INSATISFACCION -> "Insatisfacción"
    MotivoDevolucion.CAMBIO -> "Cambio"
}

/**
 * Reconocimiento de "Consumidor Final": trim + uppercase. Si nombre es null → true.
 */
fun esConsumidorFinal(nombre: String?): Boolean {
    // Only a null name defaults to true; a blank name trims to "" and gives false.
    val n = nombre?.trim()?.uppercase() ?: return true
    return n == "CONSUMIDOR FINAL"
}

/**
 * Pads to two digits: 5 becomes "05".
 */
private fun d2(n: Int) = n.toString().padStart(2, '0')

// Fechas ISO: se toman los primeros 10 caracteres ("yyyy-MM-dd"); null si no se pueden parsear.
private fun fechaIso(iso: String?): LocalDate? = try {
    // "2026-06-09T14:35" is cut to "2026-06-09" before parsing; null, short or malformed input
    // gives null.
    iso?.take(10)?.let { LocalDate.parse(it) }
} catch (_: IllegalArgumentException) {
    null
}

/** "2026-07-04" → "04/07/26". */
fun formatFechaSimple(iso: String): String {
    val p = iso.take(10).split("-")
    // Parts are not checked as numbers; a date part without three pieces comes back unchanged.
    return if (p.size == 3) "${p[2]}/${p[1]}/${p[0].takeLast(2)}" else iso
}

/** "2026-06-09T14:35" → "09/06/2026 14:35". */
fun formatFechaLarga(iso: String?): String {
    if (iso.isNullOrBlank()) return "—"
    val partes = iso.split("T")
    val f = partes[0].split("-")
    if (f.size != 3) return iso
    // Keeping five characters drops the seconds: "14:35:12" becomes "14:35".
    val hora = partes.getOrNull(1)?.take(5)
    return "${f[2]}/${f[1]}/${f[0]}" + (if (hora != null) " $hora" else "")
}

/**
 * Hora en formato 12h con AM/PM a partir del timestamp ISO "2026-06-09T14:35"
 * → "2:35 PM". Si no hay parte horaria devuelve "".
 */
fun formatHora12h(iso: String): String {
    val hora = iso.split("T").getOrNull(1) ?: return ""
    val partes = hora.split(":")
    val h24 = partes.getOrNull(0)?.toIntOrNull() ?: return ""
    // Only the minutes piece is kept, so "14:35:12" gives "2:35 PM"; missing minutes become "00".
    val min = partes.getOrNull(1) ?: "00"
    val h12 = when {
        // Hour 0 becomes 12 AM, while 12 stays 12 and falls into PM below.
        h24 == 0 -> 12
        h24 in 13..23 -> h24 - 12
        else -> h24
    }
    val ampm = if (h24 < 12) "AM" else "PM"
    return "$h12:$min $ampm"
}

/**
 * Fecha sola con el día al frente: "09/06/2026". "N/D" si no se puede parsear.
 */
fun fechaSoloDia(iso: String?): String {
    val date = fechaIso(iso) ?: return "N/D"
    return "${d2(date.day)}/${d2(date.month.ordinal + 1)}/${date.year}"
}

/** true si la fecha [iso] es estrictamente anterior a [hoy]. */
fun ventaVencida(iso: String, hoy: LocalDate): Boolean {
    // An unparsable date never counts as overdue.
    val date = fechaIso(iso) ?: return false
    return date < hoy
}

/**
 * Label humano de grupo de lista: "Miércoles 16 de julio", con prefijo "Hoy " o
 * "Ayer " cuando corresponde. [hoy] se recibe como parámetro.
 */
fun labelFechaGrupo(fechaStr: String, hoy: LocalDate): String {
    val fecha = fechaIso(fechaStr) ?: return fechaStr
    // DIAS is indexed by the position in DayOfWeek.entries, which runs Monday to Sunday, so DIAS
    // must keep "lunes" first.
    val diaSemana = DIAS[DayOfWeek.entries.indexOf(fecha.dayOfWeek)].replaceFirstChar { it.uppercase() }
    // MESES is indexed by month ordinal, so 0 is "enero" and 11 is "diciembre".
    val texto = "$diaSemana ${fecha.day} de ${MESES[fecha.month.ordinal]}"
    return when (fecha) {
        hoy -> "Hoy $texto"
        hoy.minus(DatePeriod(days = 1)) -> "Ayer $texto"
        else -> texto
    }
}

/**
 * Etiqueta corta del rango de fechas. Solo fecha exacta colapsa a palabra
 * ("Hoy"/"Ayer"); cualquier otra cosa es una fecha numérica: "09/06/2026",
 * "Desde 01/06/2026", "Hasta 09/06/2026", "01/06 – 09/06/2026" (mismo año) o
 * "01/12/2025 – 09/06/2026". Nulls = sin acotar el lado; [hoy] se recibe como parámetro.
 */
fun etiquetaRango(desde: String?, hasta: String?, hoy: LocalDate): String? {
    val d = fechaIso(desde)
    val h = fechaIso(hasta)
    fun completa(f: LocalDate): String = "${d2(f.day)}/${d2(f.month.ordinal + 1)}/${f.year}"
    return when {
        d == null && h == null -> null
        // h cannot be null here, because the case where both ends are null has already returned.
        d == null -> "Hasta ${completa(h!!)}"
        h == null -> "Desde ${completa(d)}"
        // "Hoy" and "Ayer" apply only when both ends are the same day; an open or wider range
        // stays numeric.
        d == h -> when (d) {
            hoy -> "Hoy"
            hoy.minus(DatePeriod(days = 1)) -> "Ayer"
            else -> completa(d)
        }
        // Within one year the start drops its year, so 2026-06-01 to 2026-06-09 gives "01/06 –
        // 09/06/2026".
        d.year == h.year -> "${d2(d.day)}/${d2(d.month.ordinal + 1)} – ${completa(h)}"
        else -> "${completa(d)} – ${completa(h)}"
    }
}

/** Etiqueta del chip de fecha a partir del rango vigente. */
private fun VentasUiState.etiquetaFecha(): String? =
    etiquetaRango(filtroDesde, filtroHasta, hoy)

/** true si hay al menos un filtro MANUAL (el de fecha por defecto no cuenta). */
fun VentasUiState.hayFiltroManual(): Boolean =
    filtroEstado != null ||
        filtroTipo != null ||
        filtroModalidad != null ||
        filtroEstadoPago != null ||
        filtroPendientesCobro ||
        filtroConDevolucion ||
        filtroEstadoLogistico != null ||
        filtroProductoId != null ||
        orden != null ||
        // El rango solo cuenta como filtro manual cuando NO es el de por
        // defecto.
        (!filtroFechaPorDefecto && (filtroDesde != null || filtroHasta != null))

/** Filtros que NO son la fecha, como pares campo/texto. */
private fun VentasUiState.filtrosNoFecha(): List<Pair<VentaFiltroCampo, String>> {
    val list = mutableListOf<Pair<VentaFiltroCampo, String>>()
    filtroEstado?.let { list += VentaFiltroCampo.ESTADO to "Estado: ${it.etiqueta()}" }
    filtroTipo?.let { list += VentaFiltroCampo.TIPO to "Tipo: ${it.etiqueta()}" }
    filtroModalidad?.let { list += VentaFiltroCampo.MODALIDAD to "Modalidad: ${it.etiqueta()}" }
    filtroEstadoPago?.let { list += VentaFiltroCampo.ESTADO_PAGO to "Pago: ${it.etiqueta()}" }
    // This shares the ESTADO_PAGO field with filtroEstadoPago, so two chips can carry the same
    // field.
    if (filtroPendientesCobro) list += VentaFiltroCampo.ESTADO_PAGO to "Pago: Pendientes de cobro"
    filtroEstadoLogistico?.let {
        list += VentaFiltroCampo.ESTADO_LOGISTICO to "Entrega: ${it.etiqueta()}"
    }
    if (filtroConDevolucion) list += VentaFiltroCampo.DEVOLUCION to "Con devolución"
    filtroProductoId?.let {
        // When no product name is set, the id is shown, as in "#42".
        list += VentaFiltroCampo.PRODUCTO to "Producto: ${filtroProductoNombre ?: "#$it"}"
    }
    return list
}

/**
 * Chips de la fila del buscador: la fecha va ÚNICA y PRIMERO; luego los
 * filtros no-fecha.
 */
fun VentasUiState.chipsFiltrosActivos(): List<Pair<VentaFiltroCampo, String>> =
    listOfNotNull(etiquetaFecha()?.let { VentaFiltroCampo.FECHA to it }) + filtrosNoFecha()

/** Título del estado vacío según los filtros vigentes. */
fun VentasUiState.emptyTitle(): String = when {
    // Search text takes priority, so a search under the default "today" range still reports the
    // search.
    busquedaAplicada.isNotBlank() -> "Sin resultados para \"$busquedaAplicada\""
    filtroFechaPorDefecto -> "No hay ventas hoy"
    filtroDesde != null || filtroHasta != null -> "Sin ventas en este rango"
    filtrosNoFecha().isNotEmpty() -> "Sin resultados"
    else -> "No hay ventas"
}

private fun VentasUiState.filtrosEnProsa(): String {
    val prosa = mutableListOf<String>()
    filtroEstado?.let { prosa += "estado ${it.etiqueta()}" }
    filtroTipo?.let { prosa += "tipo ${it.etiqueta()}" }
    filtroModalidad?.let { prosa += "modalidad ${it.etiqueta()}" }
    filtroEstadoPago?.let { prosa += "pago ${it.etiqueta()}" }
    if (filtroPendientesCobro) prosa += "pago pendiente de cobro"
    filtroEstadoLogistico?.let { prosa += "entrega ${it.etiqueta()}" }
    if (filtroConDevolucion) prosa += "con devolución"
    filtroProductoId?.let { prosa += "el producto ${filtroProductoNombre ?: "#$it"}" }
    return when (prosa.size) {
        0 -> ""
        1 -> prosa.first()
        else -> "${prosa.dropLast(1).joinToString(", ")} y ${prosa.last()}"
    }
}

/** Fecha en prosa para la descripción del vacío, como locución completa. */
private fun VentasUiState.fraseFecha(): String? {
    // These branches match the exact strings produced by etiquetaRango, so changing its "Hoy",
    // "Ayer", "Desde" or "Hasta" wording changes this prose.
    val etiqueta = etiquetaFecha() ?: return null
    return when {
        etiqueta == "Hoy" -> "hoy"
        etiqueta == "Ayer" -> "ayer"
        // Lowercasing the first letter lets the label read inside a sentence, as in "No se
        // registraron ventas desde 01/06/2026."
        etiqueta.startsWith("Desde") || etiqueta.startsWith("Hasta") ->
            etiqueta.replaceFirstChar { it.lowercase() }
        // This compares the raw filter strings, not parsed dates, to pick "el 09/06/2026" over "en
        // 01/06 – 09/06/2026".
        filtroDesde == filtroHasta -> "el $etiqueta"
        else -> "en $etiqueta"
    }
}

/** Descripción didáctica del estado vacío. */
fun VentasUiState.emptyDescription(): String {
    val otros = filtrosEnProsa()
    val fecha = fraseFecha()
    return when {
        busquedaAplicada.isNotBlank() -> buildString {
            val cierre = " Quita la búsqueda o amplía los filtros."
            when {
                fecha != null && otros.isNotEmpty() ->
                    append("Ninguna venta $fecha con $otros coincide con ese nombre.").append(cierre)
                fecha != null -> append("Ninguna venta $fecha coincide con ese nombre.").append(cierre)
                otros.isNotEmpty() -> append("Ninguna venta con $otros coincide con ese nombre.").append(cierre)
                else -> append("Ninguna venta coincide con ese nombre de cliente, tienda o referencia.")
            }
        }
        filtroFechaPorDefecto && otros.isEmpty() ->
            "Aún no se registra ninguna venta hoy (${fechaSoloDia(filtroDesde)})."
        fecha != null && otros.isEmpty() -> "No se registraron ventas $fecha."
        fecha != null -> "Ninguna venta $fecha coincide con $otros."
        otros.isNotEmpty() -> "Ninguna venta coincide con $otros."
        else -> "Aún no se han registrado ventas."
    }
}

/** Etiqueta del botón de acción del estado vacío (null = sin botón). */
fun VentasUiState.emptyBotonLabel(): String? = when {
    busquedaAplicada.isNotBlank() -> "Quitar búsqueda"
    // Vacía con solo el "hoy" de por defecto → opción de ver todas.
    filtroFechaPorDefecto && filtrosNoFecha().isEmpty() -> "Ver todas las ventas"
    // The default date alongside other filters still offers clearing them.
    hayFiltroManual() || filtroFechaPorDefecto -> "Quitar filtros"
    else -> null
}
