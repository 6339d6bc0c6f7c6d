/*
 * Compose building blocks for a filter panel: a titled section with an optional count badge, a
 * single toggle chip, a date-range filter and a row of removable chips for the active filters.
 * AppFiltroFecha is built from AppFiltroSeccion and AppFiltroChip. The caller owns the range as
 * ISO strings and receives every change through onCambio. Locally it only remembers whether custom
 * mode is on and which bound the date picker is editing. AppChipsFiltros is generic over the key
 * type, so each removal hands back the caller's own key.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha

import kotlinx.datetime.LocalDate

/**
 * Bloque de un panel de filtros: cabecera con [titulo] (y opcionalmente [icono]; si
 * [marcados] > 0 muestra un badge con la cantidad) seguida del [content] con los controles.
 */
@Composable
fun AppFiltroSeccion(
    titulo: String,
    icono: ImageVector? = null,
    marcados: Int = 0,
    content: @Composable () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            if (icono != null) AppIcon(icono, null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
            AppText(titulo, color = cs.onSurface, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.labelLarge)
            // The badge appears only for a positive count, so zero or a negative value hides it.
            if (marcados > 0) {
                AppText(marcados.toString(), color = cs.primary, fontWeight = FontWeight.Bold, style = AppTheme.typography.labelSmall)
            }
        }
        // The controls sit below the header in the same column, so the medium spacing also
        // separates the header from them.
        content()
    }
}

/**
 * Chip de un filtro: muestra su estado seleccionado mediante [AppFilterChip].
 */
@Composable
fun AppFiltroChip(
    seleccionado: Boolean = false,
    etiqueta: String = "",
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    AppFilterChip(
        seleccionado,
        onClick,
        { AppText(etiqueta) },
        enabled = enabled,
    )
}

/**
 * Filtro de un rango de fechas: chips de atajos ([RangoFecha]) + «Personalizado» con dos
 * botones (Desde / Hasta) que abren un calendario ([AppDatePickerDialog]). [desde]/[hasta]
 * son ISO `yyyy-MM-dd` o null (= sin límite); [hoy] ancla los atajos.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AppFiltroFecha(
    desde: String?,
    hasta: String?,
    hoy: kotlinx.datetime.LocalDate,
    onCambio: (desde: String?, hasta: String?) -> Unit,
    titulo: String = "Fecha",
) {
    // This is recomputed on every recomposition from the caller's values and hoy. A shortcut
    // counts as active only if its computed pair equals (desde, hasta) exactly, and if two entries
    // yield the same pair the first one wins.
    val rangoActivo = RangoFecha.entries.firstOrNull { it.fechas(hoy) == (desde to hasta) }
    // También en modo personalizado si hay rango que no coincide con un atajo.
    var personalizado by remember { mutableStateOf(rangoActivo == null && (desde != null || hasta != null)) }
    // A null value means no date picker is open.
    var eligiendo by remember { mutableStateOf<String?>(null) } // "desde" | "hasta"

    AppFiltroSeccion(
        titulo = titulo,
        icono = AppIcons.schedule,
        marcados = if (desde == null && hasta == null) 0 else 1,
    ) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            RangoFecha.entries.forEach { r ->
                AppFiltroChip(
                    seleccionado = !personalizado && rangoActivo == r,
                    etiqueta = r.label,
                    onClick = {
                        if (rangoActivo == r && !personalizado) onCambio(null, null)
                        else { personalizado = false; val (d, h) = r.fechas(hoy); onCambio(d, h) }
                    },
                )
            }
            AppFiltroChip(
                seleccionado = personalizado,
                etiqueta = "Personalizado",
                onClick = { personalizado = !personalizado; if (!personalizado) onCambio(null, null) },
            )
        }
        if (personalizado) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppToolbarButton(
                    { eligiendo = "desde" },
                    "Desde",
                    label = "Desde ${desde?.let { fechaCorta(it) } ?: "Sin límite"}",
                    outlined = true,
                )
                AppToolbarButton(
                    { eligiendo = "hasta" },
                    "Hasta",
                    label = "Hasta ${hasta?.let { fechaCorta(it) } ?: "Sin límite"}",
                    outlined = true,
                )
            }
        }
    }
    // The dialog is composed outside the section and stays up while eligiendo is non-null. campo
    // records which bound it will overwrite.
    eligiendo?.let { campo ->
        val actual = (if (campo == "desde") desde else hasta)
            ?.let { runCatching { kotlinx.datetime.LocalDate.parse(it) }.getOrNull() } ?: hoy
        AppDatePickerDialog(
            actual,
            hoy,
            { eligiendo = null },
            { f ->
                eligiendo = null
                // Only the chosen bound is replaced, and the other one is passed through exactly
                // as received.
                if (campo == "desde") onCambio(f.toString(), hasta) else onCambio(desde, f.toString())
            },
        )
    }
}

/**
 * Turns an ISO date into day/month/year order: "yyyy-MM-dd" becomes "dd/MM/yyyy". Only the first
 * 10 characters are used, so a timestamp keeps just its date part. Any text that does not split
 * into exactly three parts on '-' is returned whole and unchanged.
 */
fun fechaCorta(iso: String): String {
    val p = iso.take(10).split("-")
    return if (p.size == 3) "${p[2]}/${p[1]}/${p[0]}" else iso
}

/**
 * Fila de CHIPS removibles de los filtros activos: una chip por criterio aplicado, con su
 * etiqueta y una ✕ que QUITA ese criterio; solo si hay ≥1 activo.
 *
 * - [chips]: pares (campo → etiqueta, p.ej. `"especie" to "Aves"`).
 * - [onQuitar]: quita UN criterio (por su campo).
 * - [onLimpiar]: borra TODOS, con un botón «Limpiar» al final (solo si hay >1).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun <T> AppChipsFiltros(
    chips: List<Pair<T, String>>,
    onQuitar: (T) -> Unit,
    onLimpiar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list composes nothing at all, not even the "Limpiar" button.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        // The whole chip is the click target and passes its key to onQuitar. Duplicate keys give
        // separate chips that all remove the same key.
        chips.forEach { (campo, etiqueta) ->
            Row(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.secondaryContainer)
                    .desktopPointer(enabled = true)
                    .clickable { onQuitar(campo) }
                    .padding(start = 10.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    etiqueta,
                    style = AppTheme.typography.labelMedium,
                    color = cs.onSecondaryContainer,
                    maxLines = 1,
                )
                // The content description names the criterion, so each close icon has its own
                // accessible label.
                AppIcon(
                    AppIcons.close,
                    "Quitar $etiqueta",
                    modifier = Modifier.size(14.dp),
                    tint = cs.onSecondaryContainer,
                )
            }
        }
        // "Limpiar" appears only with two or more chips. With a single chip, tapping that chip
        // already removes everything.
        if (chips.size > 1) {
            AppTextButton(onClick = onLimpiar) { AppText("Limpiar") }
        }
    }
}

/**
 * Light preview: the section shows a badge of 2 and two example chips, and below it a
 * removable-chip row that includes the "Limpiar" button.
 */
@Preview(name = "Filtros comunes", widthDp = 480, heightDp = 360)
@Composable
private fun AppFiltrosPreview() =
    TiendaAppSaaSTheme {
        Column(modifier = Modifier.padding(Dimens.spaceMedium), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            AppFiltroSeccion(titulo = "Especie", icono = null, marcados = 2) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppFiltroChip(seleccionado = true, etiqueta = "Aves", onClick = {})
                    AppFiltroChip(seleccionado = false, etiqueta = "Mamíferos", onClick = {})
                }
            }
            AppChipsFiltros(
                chips = listOf("especie" to "Aves", "estado" to "Activos"),
                onQuitar = {},
                onLimpiar = {},
            )
        }
    }

/**
 * Dark preview of the same section without the removable-chip row. marcados keeps its default of
 * 0, so no badge is drawn.
 */
@Preview(name = "Filtros comunes oscuro", widthDp = 480, heightDp = 360)
@Composable
private fun AppFiltrosOscuroPreview() =
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        Column(modifier = Modifier.padding(Dimens.spaceMedium), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            AppFiltroSeccion(titulo = "Especie") {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppFiltroChip(seleccionado = true, etiqueta = "Aves", onClick = {})
                    AppFiltroChip(seleccionado = false, etiqueta = "Mamíferos", onClick = {})
                }
            }
        }
    }
