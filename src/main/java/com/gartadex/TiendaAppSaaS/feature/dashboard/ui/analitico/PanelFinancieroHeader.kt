/*
 * Renders the financial panel header: a title, period controls and PDF/sync actions. These sit in
 * one row when the width allows, and otherwise the period controls move to a second row.
 * PanelFinancieroHeader reads everything from PanelAnaliticoUiState and sends every user choice
 * out through PanelAnaliticoActions callbacks, so the only local state is menu open/closed flags
 * and remembered anchors. SelectorPeriodoFinanciero picks a range and its anchor date, and
 * SelectorComparacion picks the anchor to compare against. Both build their menu entries with
 * opcionesPeriodo or opcionesComparacion and their texts with labelPeriodo and semanaLabel. Both
 * date pickers cap at hoy.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PeriodoFinanciero
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedControl

import java.util.Locale

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus

@Composable
fun PanelFinancieroHeader(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.spaceExtraLarge,
                vertical = Dimens.spaceLarge,
            ),
    ) {
        // Comparing adds SelectorComparacion to the period controls, so a separate Dimens
        // threshold decides whether everything still fits in one row.
        val limite = if (state.comparando) {
            Dimens.financialHeaderCompareBreakpoint
        } else {
            Dimens.financialHeaderBreakpoint
        }
        // When true, title, controls and actions share a single row; when false, the controls are
        // placed below the title and actions row.
        val layout = maxWidth >= limite
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            if (layout) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                ) {
                    // Weight 1f gives the title only the leftover width, where it ellipsizes, so
                    // the controls and buttons keep their natural size.
                    TituloPanel(
                        modifier = Modifier.weight(
                            weight = 1f,
                        ),
                    )
                    ControlesPeriodo(
                        state = state,
                        actions = actions,
                    )
                    AccionesPanel(
                        state = state,
                        actions = actions,
                    )
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                ) {
                    TituloPanel(
                        modifier = Modifier.weight(
                            weight = 1f,
                        ),
                    )
                    AccionesPanel(
                        state = state,
                        actions = actions,
                    )
                }
                ControlesPeriodo(
                    state = state,
                    actions = actions,
                )
            }
            // Retry re-sends the current comparison anchor; if comparacion is null the retry
            // lambda does nothing. This error block appears under either layout.
            state.comparacionError?.let { error ->
                ErrorPanelSeccion(
                    message = error,
                    onRetry = {
                        state.comparacion?.let { comparado ->
                            actions.elegirComparacion(
                                comparado.ancla,
                            )
                        }
                    },
                    loading = state.isLoadingComparacion,
                )
            }
        }
    }
}

@Composable
private fun TituloPanel(
    modifier: Modifier,
) {
    AppText(
        text = "Panel financiero",
        modifier = modifier,
        style = AppTheme.typography.headlineMedium,
        color = AppTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun ControlesPeriodo(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
) {
    // FlowRow wraps the range selector, compare button and comparison selector onto extra lines
    // when they don't fit the width.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        SelectorPeriodoFinanciero(
            periodo = state.periodo,
            hoy = state.hoy,
            onChange = actions.cambiarRango,
        )
        // Both selected and comparison styling follow comparando, so the button shows whether
        // comparison mode is on; the click itself is delegated to actions.comparar.
        AppToolbarButton(
            icon = AppIcons.compareArrows,
            description = "Comparar",
            label = "Comparar",
            onClick = actions.comparar,
            selected = state.comparando,
            comparison = state.comparando,
        )
        if (state.comparando) {
            SelectorComparacion(
                state = state,
                onSelect = actions.elegirComparacion,
            )
        }
    }
}

@Composable
private fun AccionesPanel(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
) {
    // Any of the three loads spins the sync icon and disables it, so refresh cannot be triggered
    // again while data is still loading.
    val loading = state.isLoading || state.isLoadingSerie || state.isLoadingDetalle
    val rotation = rotacionCarga(loading)

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppToolbarButton(
            icon = AppIcons.pictureAsPdf,
            description = "Estado de resultados PDF",
            onClick = actions.abrirPdf,
        )
        AppToolbarButton(
            icon = AppIcons.sync,
            description = "Sincronizar",
            onClick = actions.refresh,
            enabled = !loading,
            modifier = Modifier.rotate(rotation),
        )
    }
}

/**
 * Returns a rotation in degrees: 0 when idle, otherwise a linear 0→360 loop that restarts every
 * 900 ms, e.g. about 180 degrees after 450 ms. The infinite transition is only created in the
 * loading branch, so it leaves composition when loading ends and starts again from 0 on the next
 * load.
 */
@Composable
private fun rotacionCarga(loading: Boolean): Float =
    if (!loading) {
        0f
    } else {
        val transicion = rememberInfiniteTransition()
        val rotacion by transicion.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 900,
                    easing = LinearEasing,
                ),
                repeatMode = RepeatMode.Restart,
            ),
        )
        rotacion
    }

/**
 * Segmented control with one segment per RangoFecha, each opening a dropdown of quick anchors plus
 * a date picker. Every choice goes through seleccionar, which records the anchor in anclas and
 * then calls onChange with range and anchor together. Because anclas is remembered with hoy as
 * key, a new hoy starts with an empty map.
 */
@Composable
fun SelectorPeriodoFinanciero(
    periodo: PeriodoFinanciero,
    hoy: LocalDate,
    onChange: (RangoFecha, LocalDate) -> Unit,
    enabled: Boolean = true,
) {
    // Última ancla elegida en cada rango, para conservarla al cambiar de rango.
    val anclas = remember(hoy) { mutableStateMapOf<RangoFecha, LocalDate>() }
    // abierto is the range whose dropdown is open (null means none); calendario is the range the
    // date picker is serving.
    var abierto by remember { mutableStateOf<RangoFecha?>(null) }
    var calendario by remember { mutableStateOf<RangoFecha?>(null) }

    // The active range uses the anchor from state; other ranges use their last remembered anchor,
    // or hoy if never chosen. E.g. with MES active, a SEMANA segment never visited resolves to
    // hoy.
    fun anclaPara(rango: RangoFecha): LocalDate =
        if (rango == periodo.rango) periodo.ancla else anclas[rango] ?: hoy

    fun seleccionar(rango: RangoFecha, ancla: LocalDate) {
        anclas[rango] = ancla
        onChange(rango, ancla)
    }

    // Records the anchor even when periodo changes without going through seleccionar, so switching
    // away and back still restores it.
    LaunchedEffect(periodo) {
        anclas[periodo.rango] = periodo.ancla
    }

    // Each segment's label is built from that range's own anchor, so an inactive segment shows the
    // period it would return to, not necessarily the current one.
    AppSegmentedControl(
        options = RangoFecha.entries.map { rango ->
            AppSegmentOption(
                key = rango.name,
                label = labelPeriodo(
                    periodo = PeriodoFinanciero(rango, anclaPara(rango)),
                    hoy = hoy,
                ),
            )
        },
        selectedKey = periodo.rango.name,
        onSelect = { key ->
            abierto = null
            val rango = RangoFecha.valueOf(key)
            seleccionar(rango, anclaPara(rango))
        },
        onExpand = { key: String ->
            val rango = RangoFecha.valueOf(key)
            if (rango != periodo.rango) {
                // Expanding an inactive segment first switches to it, then toggles its dropdown;
                // expanding the segment whose menu is already open closes it.
                seleccionar(rango, anclaPara(rango))
            }
            abierto = if (abierto == rango) null else rango
        },
        enabled = enabled,
    ) { key ->
        val rango = RangoFecha.valueOf(key)
        // actual is this segment's current period. Menu entries are marked selected by comparing
        // period start dates, so any anchor falling in the same week or month marks the same
        // entry.
        val actual = PeriodoFinanciero(rango, anclaPara(rango))
        // Entries whose anchor is after hoy are disabled; the appended "Otra fecha…" entry opens
        // the date picker for this range instead of selecting directly.
        AppDropdownMenu(
            expanded = abierto == rango,
            onDismiss = { abierto = null },
            options = opcionesPeriodo(
                rango = rango,
                actual = actual,
                hoy = hoy,
            ).map { (label, ancla) ->
                AppMenuOption(
                    label = label,
                    onClick = { seleccionar(rango, ancla) },
                    selected = actual.inicio == PeriodoFinanciero(rango, ancla).inicio,
                    enabled = enabled && ancla <= hoy,
                )
            } + AppMenuOption(
                label = "Otra fecha…",
                onClick = { calendario = rango },
                enabled = enabled,
            ),
        )
    }

    // The picker starts at the range's current anchor, allows no date after hoy, and a chosen date
    // goes through seleccionar before closing.
    calendario?.let { rango ->
        AppDatePickerDialog(
            initialDate = anclaPara(rango),
            maxDate = hoy,
            onDismiss = { calendario = null },
            onDateSelected = { fecha ->
                seleccionar(rango, fecha)
                calendario = null
            },
        )
    }
}

/**
 * Without a stored comparison, the previous period (periodo.anterior()) is shown as the default
 * selection. Selections are reported as a bare anchor date; the range is always that of the main
 * period.
 */
@Composable
private fun SelectorComparacion(
    state: PanelAnaliticoUiState,
    onSelect: (LocalDate) -> Unit,
) {
    var expanded by remember {
        mutableStateOf(false)
    }
    var picker by remember {
        mutableStateOf(false)
    }
    val periodo = state.periodo
    val seleccionado = state.comparacion ?: periodo.anterior()
    // A selection starting where the previous period starts gets a relative word, e.g. range MES
    // gives "mes pasado"; any other selection uses the labelPeriodo text. The when has no else, so
    // these four are all the RangoFecha entries.
    val etiqueta = if (seleccionado.inicio == periodo.anterior().inicio) {
        when (periodo.rango) {
            RangoFecha.HOY -> "ayer"
            RangoFecha.SEMANA -> "semana pasada"
            RangoFecha.MES -> "mes pasado"
            RangoFecha.ANIO -> "año pasado"
        }
    } else {
        labelPeriodo(
            periodo = seleccionado,
            hoy = state.hoy,
        )
    }

    Box(contentAlignment = Alignment.TopStart) {
        // The icon is only present, and only spins, while the comparison is loading.
        AppToolbarButton(
            icon = if (state.isLoadingComparacion) AppIcons.sync else null,
            label = "vs. $etiqueta",
            onClick = { expanded = !expanded },
            comparison = true,
            trailingChevron = true,
            description = "Cambiar periodo a comparar",
            iconModifier = Modifier.rotate(rotacionCarga(state.isLoadingComparacion)),
        )
        // Entries are marked selected by building a period of the main range from each anchor and
        // comparing its start with the current selection's start.
        AppDropdownMenu(
            expanded = expanded,
            onDismiss = { expanded = false },
            options = opcionesComparacion(periodo).map { (label, ancla) ->
                AppMenuOption(
                    label = label,
                    onClick = { onSelect(ancla) },
                    selected = PeriodoFinanciero(periodo.rango, ancla).inicio == seleccionado.inicio,
                )
            } + AppMenuOption(
                label = "Otra fecha…",
                onClick = { picker = true },
            ),
        )
    }

    // The picker passes the raw date to onSelect; the range is applied by the caller from the main
    // period.
    if (picker) {
        AppDatePickerDialog(
            initialDate = seleccionado.ancla,
            maxDate = state.hoy,
            onDismiss = { picker = false },
            onDateSelected = {
                onSelect(it)
                picker = false
            },
        )
    }
}

/**
 * Indexed by Month ordinal, so January is index 0.
 */
private val mesesLargos = listOf(
    "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
    "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre",
)

/**
 * HOY offers today, yesterday and a week ago. SEMANA offers this week plus seven earlier ones (8
 * entries). MES offers all twelve months of the anchor's year, so later months are listed and the
 * caller disables those after hoy. ANIO offers hoy's year and the six before it.
 */
private fun opcionesPeriodo(
    rango: RangoFecha,
    actual: PeriodoFinanciero,
    hoy: LocalDate,
): List<Pair<String, LocalDate>> = when (rango) {
    RangoFecha.HOY -> listOf(
        "Hoy" to hoy,
        "Ayer" to hoy.minus(1, DateTimeUnit.DAY),
        "Hace una semana" to hoy.minus(7, DateTimeUnit.DAY),
    )
    RangoFecha.SEMANA -> (0..7).map { atras ->
        val semana = PeriodoFinanciero(rango, hoy).desplazar(-atras)
        val label = if (atras == 0) "Esta semana" else semanaLabel(semana)
        label to semana.ancla
    }
    // Months come from actual's year, not hoy's: with an anchor in 2025 this lists the first day
    // of each month of 2025.
    RangoFecha.MES -> (1..12).map { mes ->
        val fecha = LocalDate(actual.ancla.year, mes, 1)
        mesesLargos[mes - 1] to fecha
    }
    RangoFecha.ANIO -> (hoy.year downTo hoy.year - 6).map { anio ->
        anio.toString() to LocalDate(anio, 1, 1)
    }
}

/**
 * Counts back from the main period's anchor rather than hoy, and starts at 1 so the main period
 * itself is never offered. HOY entries are fixed offsets of 1 day, 7 days and 1 month.
 */
private fun opcionesComparacion(
    periodo: PeriodoFinanciero,
): List<Pair<String, LocalDate>> = when (periodo.rango) {
    RangoFecha.HOY -> listOf(
        "Ayer" to periodo.ancla.minus(1, DateTimeUnit.DAY),
        "Mismo día semana pasada" to periodo.ancla.minus(7, DateTimeUnit.DAY),
        "Hace un mes (mismo día)" to periodo.ancla.minus(1, DateTimeUnit.MONTH),
    )
    RangoFecha.SEMANA -> (1..8).map { atras ->
        val semana = periodo.desplazar(-atras)
        val label = if (atras == 1) "Semana pasada" else semanaLabel(semana)
        label to semana.ancla
    }
    RangoFecha.MES -> (1..12).map { atras ->
        val mes = periodo.desplazar(-atras)
        // A month whose anchor year differs from the main anchor's year gets the year appended,
        // e.g. "Diciembre 2025"; the nearest month is always "Mes pasado".
        val mismoAnio = mes.ancla.year == periodo.ancla.year
        val label = when {
            atras == 1 -> "Mes pasado"
            mismoAnio -> mesesLargos[mes.ancla.month.ordinal]
            else -> "${mesesLargos[mes.ancla.month.ordinal]} ${mes.ancla.year}"
        }
        label to mes.ancla
    }
    RangoFecha.ANIO -> (1..7).map { atras ->
        val anio = periodo.desplazar(-atras)
        val label = if (atras == 1) "Año pasado" else anio.ancla.year.toString()
        label to anio.ancla
    }
}

/**
 * A period that starts where the hoy-based period of the same range starts is labeled with the
 * range's own label. Otherwise, HOY shows "Ayer" or a weekday abbreviation, day and short month.
 * MES shows the uppercased month, adding the year when it isn't hoy's year, and ANIO shows the
 * year.
 */
private fun labelPeriodo(
    periodo: PeriodoFinanciero,
    hoy: LocalDate,
): String {
    if (periodo.inicio == PeriodoFinanciero(periodo.rango, hoy).inicio) {
        return periodo.rango.label
    }
    return when (periodo.rango) {
        RangoFecha.HOY -> if (periodo.ancla == hoy.minus(1, DateTimeUnit.DAY)) {
            "Ayer"
        } else {
            "${diasCortos[periodo.ancla.dayOfWeek.ordinal]} " +
                "${periodo.ancla.day} ${mesesCortos[periodo.ancla.month.ordinal]}"
        }
        RangoFecha.SEMANA -> semanaLabel(periodo)
        RangoFecha.MES -> {
            val mes = mesesLargos[periodo.ancla.month.ordinal].uppercase(Locale.ROOT)
            if (periodo.ancla.year == hoy.year) {
                mes
            } else {
                "$mes ${periodo.ancla.year}"
            }
        }
        RangoFecha.ANIO -> periodo.ancla.year.toString()
    }
}

/**
 * When start and end share a month, the month appears once after the day span; otherwise each day
 * gets its own month, e.g. "28 <start month>–3 <end month>".
 */
private fun semanaLabel(
    periodo: PeriodoFinanciero,
): String = if (periodo.inicio.month == periodo.fin.month) {
    "${periodo.inicio.day}–${periodo.fin.day} ${mesesCortos[periodo.fin.month.ordinal]}"
} else {
    "${periodo.inicio.day} ${mesesCortos[periodo.inicio.month.ordinal]}–" +
        "${periodo.fin.day} ${mesesCortos[periodo.fin.month.ordinal]}"
}

/**
 * Indexed by DayOfWeek ordinal, which begins at Monday, so "lun" is index 0.
 */
private val diasCortos = listOf("lun", "mar", "mié", "jue", "vie", "sáb", "dom")

/**
 * The previews fix hoy so labels don't depend on the real date, and they vary width and comparando
 * to exercise the header's single-row and stacked layouts.
 */
@Preview(widthDp = 1300, heightDp = 100)
@Composable
private fun PanelFinancieroHeaderPreview() {
    TiendaAppSaaSTheme {
        PanelFinancieroHeader(
            state = PanelAnaliticoUiState(hoy = LocalDate(2026, 10, 20)),
            actions = remember { PanelAnaliticoActions() },
        )
    }
}

@Preview(widthDp = 1250, heightDp = 100)
@Composable
private fun PanelFinancieroHeaderComparandoPreview() {
    val hoy = LocalDate(2026, 10, 20)
    TiendaAppSaaSTheme {
        PanelFinancieroHeader(
            state = PanelAnaliticoUiState(
                hoy = hoy,
                comparando = true,
                comparacion = PeriodoFinanciero(RangoFecha.SEMANA, hoy).anterior(),
            ),
            actions = PanelAnaliticoActions(),
        )
    }
}

/**
 * Narrowest preview with comparison on and a week-range comparison set, used to see the controls
 * move off the title row and wrap.
 */
@Preview(widthDp = 780, heightDp = 160)
@Composable
private fun PanelFinancieroHeaderCompactoPreview() {
    val hoy = LocalDate(2026, 10, 20)
    TiendaAppSaaSTheme {
        PanelFinancieroHeader(
            state = PanelAnaliticoUiState(
                hoy = hoy,
                comparando = true,
                comparacion = PeriodoFinanciero(RangoFecha.SEMANA, hoy).anterior(),
            ),
            actions = PanelAnaliticoActions(),
        )
    }
}
