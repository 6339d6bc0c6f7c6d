package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu

import kotlinx.datetime.LocalDate

// Period selector row: pick the range type and step to the previous or next period.
@Composable
fun SelectorRango(
    periodo: PeriodoFiscal,
    hoy: LocalDate,
    onRango: (RangoFecha) -> Unit,
    onPeriodoChange: (PeriodoFiscal) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    val puedeAvanzar = periodo.puedeAvanzar(hoy)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Box {
            AppToolbarButton(
                onClick = { expanded = true },
                contentDescription = "Cambiar tipo de período",
                label = nombreTipo(periodo.rango),
                dropdown = true,
                labelUppercase = true
            )
            AppDropdownMenu(expanded, { expanded = false }, RangoFecha.entries.map { rango ->
                AppMenuOption(nombreTipo(rango), { onRango(rango) }, selected = rango == periodo.rango, icon = if (rango == periodo.rango) AppIcons.check else null)
            })
        }
        // Stepping back has no limit here.
        AppToolbarButton(onClick = { onPeriodoChange(periodo.desplazar(-1)) }, contentDescription = "Período anterior", icon = AppIcons.chevronLeft)
        // The 120.dp minimum width and single line keep the arrow buttons from moving when a
        // shorter label replaces a longer one.
        AppText(periodo.etiqueta(hoy), Modifier.widthIn(min = 120.dp), AppTheme.colorScheme.onSurface, FontWeight.SemiBold, TextAlign.Center, maxLines = 1, style = AppTheme.typography.labelLarge.merge(TNUM_FISCAL))
        // The click handler checks puedeAvanzar as well as passing it to enabled, so a click that
        // still reaches the handler can never step past the period allowed for hoy.
        AppToolbarButton(onClick = { if (puedeAvanzar) onPeriodoChange(periodo.desplazar(1)) }, contentDescription = "Período siguiente", icon = AppIcons.chevronRight, enabled = puedeAvanzar)
    }
}

/**
 * An entry named ABC_DEF is shown as "Abc_def". Underscores are kept.
 */
private fun nombreTipo(rango: RangoFecha): String = rango.name.lowercase().replaceFirstChar { it.titlecase() }

/**
 * OpenType "tnum" selects tabular figures, so every digit has the same width and the label does
 * not shift as the numbers change.
 */
private val TNUM_FISCAL = TextStyle(fontFeatureSettings = "tnum")
