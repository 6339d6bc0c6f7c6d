package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/** Orden de las columnas en la hoja de revisión. */
private val ORDEN_REVISION = listOf(
    CampoImportacion.NOMBRE, CampoImportacion.COSTO, CampoImportacion.PRECIO,
    CampoImportacion.UNIDAD_MEDIDA, CampoImportacion.CODIGO_BARRA, CampoImportacion.DESCRIPCION
)

/**
 * Review step. It shows the search box, the filter tabs, the editable sheet and a footer hint.
 */
@Composable
private fun PasoRevision(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Without a summary the step draws nothing at all, because the tab counters below read from r.
    val r = state.resumen ?: return
    // Only fields present in both lists are shown, in ORDEN_REVISION order; a field in
    // camposEnRevision that is missing from ORDEN_REVISION never gets a column.
    val campos = ORDEN_REVISION.filter { it in state.camposEnRevision }
    val visibles = state.visibles

    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // ── Barra superior: búsqueda + filtros rápidos ───────────────
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextField(
                value = state.busqueda,
                onValueChange = vm::buscar,
                modifier = Modifier.width(360.dp),
                label = "Buscar por nombre, código o número de fila",
                leadingIcon = { Icon(Icons.Rounded.Search, null, tint = cs.onSurfaceVariant) },
            )
            // The weighted spacer takes up the free width and pushes the tabs to the right edge.
            Spacer(Modifier.weight(1f))
            AppSegmentedTabs(
                tabs = FiltroRevision.entries,
                selected = state.filtro,
                onSelected = vm::filtrar,
                label = {
                    when (it) {
                        FiltroRevision.TODOS -> "Todos"
                        FiltroRevision.MARCADOS -> "Marcados"
                        FiltroRevision.DESCARTADOS -> "Descartados"
                    }
                },
                // Los contadores salen solo del resumen de la importación.
                count = { f ->
                    when (f) {
                        FiltroRevision.TODOS -> null
                        FiltroRevision.MARCADOS -> r.marcadas
                        FiltroRevision.DESCARTADOS -> r.descartadas
                    }
                },
            )
        }

        // ── Hoja ──────────────────────────────────────────────────────
        HojaRevision(
            state = state,
            filas = visibles,
            campos = campos,
            vm = vm,
            modifier = Modifier.weight(1f),
            vacio = if (state.busqueda.isNotBlank()) "Ningún producto coincide con la búsqueda."
            else "No hay filas en este filtro.",
        )

        // ── Pie ───────────────────────────────────────────────────────
        val s = when {
            // The count comes from the visible rows, not from the summary, so it can differ from
            // the tab counters. For example, one match gives "1 resultado para «x».", and three
            // give "3 resultados".
            state.busqueda.isNotBlank() -> "${visibles.size} " +
                    "${if (visibles.size == 1) "resultado" else "resultados"} para «${state.busqueda}»."
            else -> "Doble clic o escribe sobre una celda para corregirla: " +
                    "Enter guarda y baja, Tab pasa a la derecha y Esc cancela. " +
                    "Desmarca la fila para no importarla."
        }
        AppText(s, style = ty.bodySmall, color = cs.onSurfaceVariant)
    }
}
