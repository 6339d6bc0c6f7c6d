/*
 * Renders the filter panel for the inventory count list and builds the labels for the applied
 * filter chips. The panel copies the applied bodega, assignment and date range from ConteosUiState
 * into a local ConteoListaFiltroDraft. Chip and date edits change only that draft. The draft
 * leaves the panel only through callbacks.onAplicar, while "Limpiar" resets it and calls
 * onLimpiar. chipsFiltrosConteo reads the applied state, not the draft, and returns one labelled
 * entry per active field, in a fixed order.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFiltroChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFiltroFecha
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFiltroSeccion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.fechaCorta

import kotlinx.datetime.LocalDate

/**
 * Sample warehouses, used only by the first preview; the second entry omits esPrincipal and takes
 * the constructor default.
 */
private val bodegasEjemplo = listOf(
    BodegaResumenResponse(id = 1, nombre = "Tienda principal", esPrincipal = true, activo = true),
    BodegaResumenResponse(id = 2, nombre = "Almacén central", activo = true),
)

/**
 * Panel de filtros de conteos. Los cambios se editan en un borrador local
 * [ConteoListaFiltroDraft] y solo se confirman con "Aplicar filtros"; "Limpiar"
 * reinicia el borrador y avisa con onLimpiar.
 */
@Composable
fun ConteoFiltrosPanel(
    state: ConteosUiState,
    callbacks: ConteoFiltrosCallbacks,
    modifier: Modifier = Modifier,
) {
    // Short alias for the theme colour scheme, read by every icon and text below.
    val cs = AppTheme.colorScheme

    // Borrador local para confirmar con "Aplicar filtros" (se reinicia cuando cambian
    // los filtros aplicados en el estado, p. ej. al quitar un chip de afuera).
    var draft by remember(
        state.bodegaId, state.soloMias, state.desde, state.hasta,
    ) {
        // The draft is rebuilt only when one of the four applied fields used as remember keys
        // changes, and any unapplied edits are lost then. Changes to bodegas, loading or error
        // fields keep the pending edits across recomposition.
        mutableStateOf(
            ConteoListaFiltroDraft(
                bodegaId = state.bodegaId,
                soloMias = state.soloMias,
                desde = state.desde,
                hasta = state.hasta,
            ),
        )
    }
    // Counted from the draft, not from state, so the subtitle, the "Limpiar" button and the apply
    // label show pending edits before they are applied.
    val activoCount = draft.activos

    // El ancho lo fija el modifier del contenedor.
    Column(modifier = modifier) {
        // ── Encabezado ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.SpaceExtraLarge,
                    end = Dimens.SpaceMedium,
                    top = Dimens.SpaceLarge,
                    bottom = Dimens.SpaceLarge,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        ) {
            AppIcon(
                AppIcons.FilterList,
                null,
                tint = cs.primary,
            )
            // weight(1f) gives the title column the width left in the row, so "Limpiar" and the
            // close button stay at the end and a long title is cut to one line with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Filtrar conteos",
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.titleLarge,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The subtitle pluralises both words together, for example 1 gives "1 filtro
                // activo" and 3 gives "3 filtros activos".
                if (activoCount > 0) {
                    AppText(
                        text = "$activoCount filtro${if (activoCount == 1) "" else "s"} activo${if (activoCount == 1) "" else "s"}",
                        style = AppTheme.typography.labelSmall,
                        color = cs.primary,
                    )
                }
            }
            // Shown only while the draft has at least one active filter.
            if (activoCount > 0) {
                // The draft is reset to a default-constructed draft before onLimpiar is called, so
                // the panel looks empty even if the caller leaves the applied fields as they are.
                // If the caller does change them, the remember keys rebuild the draft from the new
                // state.
                AppTextButton(
                    onClick = {
                        draft = ConteoListaFiltroDraft()
                        callbacks.onLimpiar()
                    },
                ) {
                    AppIcon(AppIcons.Close, null, modifier = Modifier.size(Dimens.SmallIconSize), tint = cs.onSurfaceVariant)
                    AppText("Limpiar", color = cs.onSurfaceVariant)
                }
            }
            // Closing calls onCerrar directly and passes nothing out, so unapplied draft edits are
            // not delivered.
            AppTooltip(text = "Cerrar (Esc)") {
                AppIconButton(onClick = callbacks.onCerrar) {
                    AppIcon(AppIcons.Close, "Cerrar", tint = cs.onSurfaceVariant)
                }
            }
        }

        // ── Scroll: resto de filtros (el botón de aplicar queda fuera, abajo) ──
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.SpaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge),
        ) {
            // ── Bodega ──
            AppFiltroSeccion(
                titulo = "Bodega", icono = AppIcons.Warehouse,
                marcados = if (draft.bodegaId != null) 1 else 0,
            ) {
                // When loading warehouses failed, the error view replaces the chips and no
                // warehouse can be picked. A bodegaId already in the draft is kept and still
                // counted in marcados. Retry goes to onReintentarBodegas, with bodegasLoading
                // passed as the loading flag.
                if (state.bodegasError != null) {
                    ErrorSeccionView(
                        message = state.bodegasError,
                        onReintentar = callbacks.onReintentarBodegas,
                        isLoading = state.bodegasLoading,
                    )
                } else {
                    // FlowRow: envuelve a varias filas si hay muchas bodegas.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                    ) {
                        // "Todas" is selected while bodegaId is null. If the draft holds an id
                        // that is not in state.bodegas, no chip in this row is selected.
                        AppFiltroChip(
                            seleccionado = draft.bodegaId == null,
                            etiqueta = "Todas",
                            onClick = { draft = draft.copy(bodegaId = null) },
                        )
                        // Each click replaces bodegaId, so only one warehouse can be chosen at a
                        // time.
                        state.bodegas.forEach { b ->
                            AppFiltroChip(
                                seleccionado = draft.bodegaId == b.id,
                                etiqueta = b.nombre,
                                onClick = { draft = draft.copy(bodegaId = b.id) },
                            )
                        }
                    }
                }
            }

            // ── Asignación ──
            AppFiltroSeccion(
                titulo = "Asignación", icono = AppIcons.Person,
                marcados = if (draft.soloMias) 1 else 0,
            ) {
                // Two chips act as an either/or switch for soloMias: exactly one of them is
                // selected at any time.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                ) {
                    AppFiltroChip(
                        seleccionado = !draft.soloMias,
                        etiqueta = "Todas",
                        onClick = { draft = draft.copy(soloMias = false) },
                    )
                    AppFiltroChip(
                        seleccionado = draft.soloMias,
                        etiqueta = "Asignadas a mí",
                        onClick = { draft = draft.copy(soloMias = true) },
                    )
                }
            }

            // ── Rango de fechas ──
            AppFiltroFecha(
                desde = draft.desde,
                hasta = draft.hasta,
                hoy = state.hoy,
                onCambio = { d, h -> draft = draft.copy(desde = d, hasta = h) },
            )

            // Extra bottom gap inside the scroll area, so the last filter does not sit right
            // against the fixed apply button.
            Spacer(modifier = Modifier.height(Dimens.SpaceMedium))
        }

        // ── Botón principal fijo debajo del scroll ──
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.SpaceExtraLarge, vertical = Dimens.SpaceLarge),
        ) {
            // Hands the current draft to the caller. The panel neither resets the draft nor closes
            // itself here.
            AppButton(
                onClick = { callbacks.onAplicar(draft) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                AppIcon(AppIcons.FilterList, null, modifier = Modifier.size(Dimens.SmallIconSize))
                Spacer(modifier = Modifier.width(Dimens.SpaceMedium))
                // Adds the draft count to the label, for example "Aplicar filtros (2)" with a
                // warehouse and a date range chosen.
                AppText(if (activoCount > 0) "Aplicar filtros ($activoCount)" else "Aplicar filtros")
            }
        }
    }
}

/** Campos de filtro activos a partir del [state], con el texto de cada chip. */
fun chipsFiltrosConteo(state: ConteosUiState): List<Pair<ConteoFiltroCampo, String>> = buildList {
    // A warehouse that is not in the loaded list falls back to its id, for example "Bodega #5"
    // when the list failed to load.
    state.bodegaId?.let { id ->
        val nombre = state.bodegas.find { it.id == id }?.nombre ?: "Bodega #$id"
        add(ConteoFiltroCampo.BODEGA to nombre)
    }
    // Chips are added in a fixed order: warehouse, assignment, then date.
    if (state.soloMias) add(ConteoFiltroCampo.SOLO_MIAS to "Asignadas a mí")
    // One chip covers the whole date range and appears when either bound is set.
    if (state.desde != null || state.hasta != null) {
        // A preset is matched only when its pair of dates, computed for state.hoy, equals (desde,
        // hasta) in both bounds. A range set through RangoFecha.HOY therefore shows that preset's
        // label instead of the dates.
        val rango = RangoFecha.entries.find { it.fechas(state.hoy) == (state.desde to state.hasta) }
        val label = when {
            rango != null -> rango.label
            // Ranges that match no preset are described by their bounds: both give "X a Y", only
            // the start gives "Desde X", and only the end falls through to "Hasta X".
            state.desde != null && state.hasta != null -> "${fechaCorta(state.desde)} a ${fechaCorta(state.hasta)}"
            state.desde != null -> "Desde ${fechaCorta(state.desde)}"
            else -> "Hasta ${fechaCorta(state.hasta ?: "")}"
        }
        add(ConteoFiltroCampo.FECHA to label)
    }
}

// ── Previews ─────────────────────────────────────────────────────────────────

@Preview(name = "Filtros de conteos", widthDp = 440, heightDp = 720)
@Composable
private fun ConteoFiltrosPanelPreview() {
    // Fixes hoy so that the preset range, and therefore the preset-chip matching, is the same on
    // every render.
    TiendaAppSaaSTheme {
        val hoy = LocalDate(2026, 7, 10)
        // Starts with warehouse 1 and the HOY preset applied, so the draft opens with active
        // filters and "Limpiar" is visible.
        ConteoFiltrosPanel(
            state = ConteosUiState(
                hoy = hoy,
                bodegas = bodegasEjemplo,
                bodegaId = 1L,
                desde = RangoFecha.HOY.fechas(hoy).first,
                hasta = RangoFecha.HOY.fechas(hoy).second,
            ),
            callbacks = ConteoFiltrosCallbacks(onAplicar = {}, onLimpiar = {}, onCerrar = {}, onReintentarBodegas = {}),
        )
    }
}

/**
 * Dark theme with a default state, showing the panel with no active filters and without the
 * "Limpiar" button.
 */
@Preview(name = "Filtros de conteos oscuro sin filtros", widthDp = 440, heightDp = 640)
@Composable
private fun ConteoFiltrosPanelOscuroPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        val hoy = LocalDate(2026, 7, 10)
        ConteoFiltrosPanel(
            state = ConteosUiState(hoy = hoy),
            callbacks = ConteoFiltrosCallbacks(onAplicar = {}, onLimpiar = {}, onCerrar = {}, onReintentarBodegas = {}),
        )
    }
}

/**
 * Sets only bodegasError, so the warehouse section shows the error view in place of the chips.
 */
@Preview(name = "Filtros de conteos error de bodegas", widthDp = 440, heightDp = 560)
@Composable
private fun ConteoFiltrosPanelErrorPreview() {
    TiendaAppSaaSTheme {
        ConteoFiltrosPanel(
            state = ConteosUiState(bodegasError = "Sin conexión a internet"),
            callbacks = ConteoFiltrosCallbacks(onAplicar = {}, onLimpiar = {}, onCerrar = {}, onReintentarBodegas = {}),
        )
    }
}
