/*
 * Provides the frame and shared pieces of the fiscal report screens. ReporteFiscalScaffold puts an
 * optional row of header actions above a body slot that fills the remaining height, and subscreens
 * use FiscalSubHeader for back, title, period selector and reload. Backend date text is parsed
 * leniently into LocalDateTime and then formatted, and agruparPorDia splits a list into day runs
 * for EncabezadoDiaFiscal headers. The menus and the search box keep at most an open or closed
 * flag of their own; search text, order and filters belong to the caller and come back through
 * callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.OrdenDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.etiquetaReceptor
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.etiquetaTipoDte
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.maxDecimal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

/** Estilo de cifras de las filas de estadística: etiqueta con dígitos tabulares. */
internal val Typography.numericLabel: TextStyle get() = labelLarge.merge(TNUM_FISCAL)

/** Crédito de compras del período que no encuentra débito con que cobrarse (pasa al mes siguiente). */
internal val ReporteFiscalUiState.excedenteCreditoMes: Decimal
    get() = maxDecimal(resumenCompras.ivaCredito.minus(resumen.ivaDebito), Decimal.ZERO)

/** Pantallas que arma [ReporteFiscalScaffold]. */
internal enum class ReporteFiscalPantallaUi { REPORTE }

/** Año del período elegido. */
internal val ReporteFiscalUiState.anio: Int get() = periodo.inicio.year

/** Recarga en curso con datos ya cargados. */
internal val ReporteFiscalUiState.recargando: Boolean get() = isLoading && cargado

/**
 * Marco de la pantalla fiscal: las acciones de cabecera en una barra y debajo el cuerpo,
 * que ocupa el resto del alto.
 */
@Composable
internal fun ReporteFiscalScaffold(
    state: ReporteFiscalUiState,
    pantalla: ReporteFiscalPantallaUi,
    accionesHeader: @Composable (Modifier) -> Unit,
    onGenerarPdf: () -> Unit,
    body: @Composable (Modifier) -> Unit,
) {
    // The body's Box takes weight(1f) inside this Column, so it gets whatever height the optional
    // action row leaves.
    Column(Modifier.fillMaxSize()) {
        // Solo fuera del tablero: el tablero trae su propia cabecera con período, PDF y recarga.
        if (pantalla == ReporteFiscalPantallaUi.REPORTE && state.subpantalla != SubpantallaFiscal.TABLERO && !state.permisoDenegado) {
            // Actions are packed against the end edge with Alignment.End, so the PDF button sits
            // just left of the caller's actions.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The button is disabled while pdfDialog.generando is true, so no second PDF run
                // can be started from here while one is in progress.
                AppToolbarButton(onClick = onGenerarPdf, description = "Resumen fiscal en PDF", icon = AppIcons.pictureAsPdf,
                    enabled = !state.pdfDialog.generando)
                // The caller gets a plain Modifier and draws its own actions after the PDF button,
                // inside the same row.
                accionesHeader(Modifier)
            }
        }
        // body receives fillMaxSize, so its content can lay itself out over the whole weighted
        // area.
        Box(Modifier.weight(1f).fillMaxWidth()) { body(Modifier.fillMaxSize()) }
    }
}

/** Acción de recarga de la cabecera, con el año del período como referencia. */
@Composable
internal fun HeaderFiscal(nav: Modifier, anio: Int, onRecargar: () -> Unit, recargando: Boolean) {
    // The caller's modifier goes straight to the button, and the button is disabled while
    // recargando is true, which stops a reload from being started twice.
    AppToolbarButton(onClick = onRecargar, modifier = nav, description = "Actualizar $anio", icon = AppIcons.sync, enabled = !recargando)
}

/** Fecha-hora local del backend ("2026-11-04T10:15:00" o solo la fecha); null si no se entiende. */
internal fun parsearFechaHoraFiscal(texto: String?): LocalDateTime? {
    // Null and surrounding whitespace both become an empty string here, so the length check below
    // rejects them.
    val t = texto?.trim().orEmpty()
    // Anything shorter than a bare yyyy-MM-dd date cannot be parsed, so it returns null early.
    if (t.length < 10) return null
    // take(19) keeps only up to the seconds, so a longer text with fractional seconds or a zone
    // suffix still parses. If that fails, the first 10 characters are read as a date at 00:00, so
    // a date-only text yields midnight.
    return runCatching { LocalDateTime.parse(t.take(19)) }.getOrNull()
        ?: runCatching { LocalDate.parse(t.take(10)).atTime(0, 0) }.getOrNull()
}

/**
 * Pads to at least two digits: 7 becomes "07", and 12 stays "12".
 */
private fun Int.dos(): String = toString().padStart(2, '0')

/** "dd/MM/yyyy HH:mm", o el texto tal cual si no es una fecha. */
internal fun String?.fechaHoraFiscal(): String = parsearFechaHoraFiscal(this)
    ?.let { "${it.day.dos()}/${it.month.ordinal.plus(1).dos()}/${it.year} ${it.hour.dos()}:${it.minute.dos()}" }
    ?: this ?: "—"

/** "HH:mm" de la fecha-hora; null si no la hay. */
internal fun String?.horaFiscal(): String? = parsearFechaHoraFiscal(this)?.let { "${it.hour.dos()}:${it.minute.dos()}" }

/** Agrupa por día en el orden en que llegan; lo que no tiene fecha va en el grupo anterior. */
internal fun <T> agruparPorDia(items: List<T>, fecha: (T) -> LocalDate?): List<Pair<LocalDate, List<T>>> {
    // Each group is a day paired with a list that is still mutable, so later items can be appended
    // to the last group.
    val grupos = mutableListOf<Pair<LocalDate, MutableList<T>>>()
    for (item in items) {
        val dia = fecha(item)
        val ultimo = grupos.lastOrNull()
        // Only the last group is checked, so the same day merges only when its items are
        // consecutive. For days [3, 3, null, 4, 3], the result is day 3 with three items, day 4
        // with one, and day 3 again with one. A null date joins the previous group; a leading null
        // opens a group under 1970-01-01.
        if (ultimo != null && (dia == null || ultimo.first == dia)) ultimo.second.add(item)
        else grupos.add((dia ?: LocalDate(1970, 1, 1)) to mutableListOf(item))
    }
    // The result is returned as the read-only List type, but it still holds the mutable group
    // lists.
    return grupos
}

/** Cabecera de las subpantallas fiscales: volver, título, período y recarga. */
@Composable
internal fun FiscalSubHeader(
    state: ReporteFiscalUiState,
    onVolver: () -> Unit,
    onRecargar: () -> Unit,
    titulo: String,
    subtitulo: String?,
    onRangoChange: (RangoFecha) -> Unit,
    onPeriodoChange: (PeriodoFiscal) -> Unit,
    recargando: Boolean,
) {
    val cs = AppTheme.colorScheme
    // The back button, titles and controls share one row, and the progress bar goes under it in
    // the same padded column.
    Column(Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppToolbarButton(onClick = onVolver, description = "Volver", icon = AppIcons.arrowBack)
            // weight(1f) lets the title column take the free width, which pushes the period
            // selector and reload button to the end.
            Column(Modifier.weight(1f)) {
                AppText(titulo, style = AppTheme.typography.headlineSmall, color = cs.onSurface, fontWeight = FontWeight.Bold)
                subtitulo?.let { AppText(it, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant) }
            }
            // The current period and today's date come from state, and both range and period
            // changes are passed straight through to the caller.
            SelectorRango(state.periodo, state.hoy, onRangoChange, onPeriodoChange)
            AppToolbarButton(onClick = onRecargar, description = "Actualizar", icon = AppIcons.sync, enabled = !recargando)
        }
        // While recargando is true, a thin progress bar appears below the row and the row itself
        // stays as it is.
        if (recargando) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceSmall))
    }
}

/** Cifra principal de una subpantalla con sus datos de apoyo y el contexto del período. */
@Composable
internal fun ResumenHeroFiscal(
    titulo: String,
    hero: String,
    stats: List<Pair<String, String>>,
    contexto: String?,
    heroColor: Color? = null,
    contextColor: Color? = null,
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(titulo, style = AppTheme.typography.labelLarge, color = cs.onSurfaceVariant)
            // Tabular digits keep the width of the big figure steady as its value changes. A null
            // heroColor falls back to onSurface.
            AppText(hero, style = AppTheme.typography.headlineMedium.merge(TNUM_FISCAL),
                color = heroColor ?: cs.onSurface, fontWeight = FontWeight.ExtraBold)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                // All stats go in one Row, which does not wrap, so every pair shares a single line
                // in list order.
                stats.forEach { (rotulo, valor) ->
                    Column {
                        AppText(rotulo, style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
                        AppText(valor, style = AppTheme.typography.bodyMedium.merge(TNUM_FISCAL), color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            // With a null contexto no line is drawn. contextColor lets the caller tint it, for
            // example to flag a figure.
            contexto?.let { AppText(it, style = AppTheme.typography.bodySmall, color = contextColor ?: cs.onSurfaceVariant) }
        }
    }
}

/** Buscador: escribe en [valor] y aplica con Enter o con la lupa. */
@Composable
internal fun BuscadorFiscal(
    valor: String,
    placeholder: String,
    onValorChange: (String) -> Unit,
    onBuscar: (String) -> Unit,
    modifier: Modifier = Modifier,
    aplicado: String,
) {
    // pendiente is true when the typed text differs from the last applied search. The lupa button
    // is then shown as selected to signal an unapplied search.
    val pendiente = valor != aplicado
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppTextField(
            value = valor,
            onValueChange = onValorChange,
            placeholder = placeholder,
            modifier = Modifier.weight(1f),
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onBuscar(valor) }),
        )
        // Both Enter and the lupa send the current text. This component never updates aplicado
        // itself, so the button stays highlighted until the caller passes the new applied value.
        AppToolbarButton(onClick = { onBuscar(valor) }, description = "Buscar", icon = AppIcons.search, selected = pendiente)
    }
}

/** Menú de orden (fecha o monto) con el sentido actual; elegir el mismo invierte el sentido. */
@Composable
internal fun OrdenMenuChip(ordenActual: OrdenDocumentoFiscal, ascendente: Boolean, onOrden: (OrdenDocumentoFiscal, Boolean) -> Unit) {
    // Only the open or closed flag lives here, remembered across recompositions. The order itself
    // comes from the caller.
    var abierto by remember { mutableStateOf(false) }
    Box {
        AppToolbarButton(onClick = { abierto = true }, description = "Ordenar",
            label = "${ordenActual.etiqueta} ${if (ascendente) "↑" else "↓"}", trailingChevron = true)
        // The menu lists every OrdenDocumentoFiscal entry in declaration order and marks the
        // current one.
        AppDropdownMenu(abierto, { abierto = false }, OrdenDocumentoFiscal.entries.map { orden ->
            AppMenuOption(orden.etiqueta, {
                abierto = false
                // Choosing the current field flips the direction, while a different field always
                // starts descending. For example, the current field shown as ↓ becomes ↑ when
                // chosen again, and picking another field then shows that field ↓.
                onOrden(orden, if (orden == ordenActual) !ascendente else false)
            }, selected = orden == ordenActual)
        })
    }
}

/** Menú de filtro con "Todos" (null) y las [opciones]. */
@Composable
internal fun FiltroMenuChip(
    label: String,
    valorActual: String?,
    opciones: List<String>,
    etiquetaDe: (String) -> String,
    onSeleccion: (String?) -> Unit,
) {
    var abierto by remember { mutableStateOf(false) }
    Box {
        AppToolbarButton(onClick = { abierto = true }, description = label,
            label = "$label: ${valorActual?.let(etiquetaDe) ?: "Todos"}", trailingChevron = true, selected = valorActual != null)
        AppDropdownMenu(abierto, { abierto = false }, (listOf<String?>(null) + opciones).map { op ->
            AppMenuOption(op?.let(etiquetaDe) ?: "Todos", {
                abierto = false
                onSeleccion(op)
            }, selected = op == valorActual)
        })
    }
}

/** Encabezado de un día en las listas: fecha (Hoy/Ayer), cantidad y total. */
@Composable
internal fun EncabezadoDiaFiscal(
    hoy: LocalDate,
    total: String,
    dia: LocalDate,
    cantidad: Int,
    singular: String = "documento",
    plural: String = "documentos",
) {
    val d = dia
    val n = cantidad
    val cs = AppTheme.colorScheme
    // Gives the same "Hoy", "Ayer" or dd/MM/yyyy label as the day headers elsewhere. ordinal + 1
    // turns the zero-based month enum into the month number.
    val nombre = when (d) {
        hoy -> "Hoy"
        hoy.minus(1, kotlinx.datetime.DateTimeUnit.DAY) -> "Ayer"
        else -> "${d.day.dos()}/${d.month.ordinal.plus(1).dos()}/${d.year}"
    }
    Row(Modifier.fillMaxWidth().padding(top = Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(nombre, Modifier.weight(1f), style = AppTheme.typography.labelLarge, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
        // The singular word is used only when cantidad is exactly 1, so 0 takes the plural, as in
        // "0 documentos".
        AppText("$n ${if (n == 1) singular else plural}", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
        // total is shown exactly as passed in, already formatted by the caller, and tabular digits
        // line it up with other rows.
        AppText(total, style = AppTheme.typography.labelLarge.merge(TNUM_FISCAL), color = cs.onSurface, fontWeight = FontWeight.SemiBold)
    }
}

/** Cuadro de color de 40dp al inicio de una fila, con un icono o un texto corto centrado. */
@Composable
internal fun TileFiscal(fondo: Color, content: @Composable BoxScope.() -> Unit) {
    // clip comes before background, so the colour follows the rounded medium shape and not the
    // square 40dp bounds.
    Box(Modifier.size(40.dp).clip(AppTheme.shapes.medium).background(fondo), contentAlignment = Alignment.Center, content = content)
}

/** Insignia pequeña de texto sobre fondo de color. */
@Composable
internal fun DocBadge(texto: String, fondo: Color, color: Color) {
    // Same clip-then-background order as TileFiscal, so the fill follows the small rounded shape
    // around the padded text.
    Box(Modifier.clip(AppTheme.shapes.small).background(fondo).padding(horizontal = 6.dp, vertical = 2.dp)) {
        AppText(texto, style = AppTheme.typography.labelSmall, color = color, fontWeight = FontWeight.SemiBold)
    }
}
