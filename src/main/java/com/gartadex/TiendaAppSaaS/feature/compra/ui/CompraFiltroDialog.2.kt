package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

/**
 * Stacks a semibold title above the section content, spaced by the medium spacing.
 */
@Composable
private fun Seccion(titulo: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(
            text = titulo,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.labelLarge,
        )
        content()
    }
}

@Composable
private fun Chip(selected: Boolean, label: String, onClick: () -> Unit) {
    AppFilterChip(selected = selected, onClick = onClick, label = { AppText(label) })
}

@Composable
private fun SeccionFecha(draft: CompraFiltroDraft, hoy: LocalDate, onUpdateDraft: (CompraFiltroDraft) -> Unit) {
    // Rango predefinido cuyas fechas coinciden con las del borrador, si lo hay.
    val rangoActivo = RangoFecha.entries.firstOrNull { it.fechas(hoy) == (draft.desde to draft.hasta) }
    // Computed only on first composition, so later draft edits don't change it. Custom mode starts
    // on only when some date is set but no preset range matches.
    val personalizado = remember {
        mutableStateOf(rangoActivo == null && (draft.desde != null || draft.hasta != null))
    }
    // Campo ("desde" o "hasta") cuya fecha se está eligiendo; null si el selector está cerrado.
    val eligiendo = remember { mutableStateOf<String?>(null) }

    Seccion("Fecha de documento") {
        SeccionFechaContenido(onUpdateDraft, draft, rangoActivo, hoy, personalizado, eligiendo)
    }

    // The picker shows only while a field is being chosen; dismissing it clears that field and
    // closes it. A missing or unparseable date opens the picker on today.
    eligiendo.value?.let { campo ->
        val actual = (if (campo == "desde") draft.desde else draft.hasta)
            ?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: hoy
        AppDatePickerDialog(
            valorInicial = actual,
            hoy = hoy,
            onDismiss = { eligiendo.value = null },
            onSeleccionar = { fecha ->
                seleccionarFecha(onUpdateDraft, campo, draft, eligiendo, fecha)
            },
        )
    }
}
