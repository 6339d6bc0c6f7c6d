/*
 * Shows a modal for editing the cotizaciones list filters. The draft itself belongs to the caller:
 * each chip tap and calendar confirmation sends a new copy through onUpdateDraft, a client pick
 * goes through onElegirCliente, and the dialog redraws from whatever draft it receives next. The
 * only state it keeps itself is whether the date section is in custom-range mode, which range
 * limit the calendar is editing, and whether filters existed when it opened. Apply, clear and
 * dismiss are handed straight to the caller, so committing or discarding the draft happens
 * outside. The date section compares the draft's limits with the RangoFecha ranges computed from
 * hoy to decide which quick chip is lit.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.BuscadorClienteReasignar
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CambiarClienteDialogState
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

import kotlinx.datetime.LocalDate

/**
 * Modal de filtros avanzados del listado de cotizaciones: cliente, rango de fecha de emisión
 * (con selector de calendario) y ordenamiento ascendente o descendente. Los cambios se aplican
 * al tocar "Aplicar filtros".
 */
@Composable
fun CotizacionFiltroDialog(
    draft: CotizacionFiltroDraft,
    hoy: LocalDate,
    clienteDisponible: Boolean,
    buscador: CambiarClienteDialogState,
    errorClientes: String?,
    onUpdateDraft: (CotizacionFiltroDraft) -> Unit,
    onBuscarCliente: (String) -> Unit,
    onElegirCliente: (ClienteSugerenciaUiModel?) -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Cantidad de filtros activos: cliente, rango de fechas y orden
    val filtrosActivos = listOf<Any?>(draft.clienteId, draft.desde ?: draft.hasta, draft.orden).count { it != null }
    // The count just above tops out at three, because desde and hasta count together and
    // ascendente is not counted at all. For example, a draft with only hasta and orden set counts
    // 2, so hayFiltros is true.
    val hayFiltros = filtrosActivos > 0
    // Recuerda si había filtros al abrir el diálogo: así se puede aplicar aunque se hayan
    // quitado todos
    val yaHabiaFiltros = remember { hayFiltros }

    // The dialog holds no copy of the draft, so closing it from outside or with Cancelar only
    // calls onDismiss; whether the edits are kept is up to the caller.
    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.largeDialogWidth) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // Encabezado: título (con contador de filtros activos) y "Limpiar" si hay alguno
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppIcon(AppIcons.FilterList, null, tint = cs.primary)
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        "Filtros avanzados",
                        color = cs.onSurface,
                        fontWeight = FontWeight.Bold,
                        style = AppTheme.typography.titleLarge,
                    )
                    if (filtrosActivos > 0) {
                        // Adds the plural suffix to both words: 1 gives "1 filtro activo" and 2
                        // gives "2 filtros activos".
                        val s = if (filtrosActivos == 1) "" else "s"
                        AppText(
                            "$filtrosActivos filtro$s activo$s",
                            color = cs.primary,
                            style = AppTheme.typography.labelSmall,
                        )
                    }
                }
                // Shown only while the current draft has at least one counted filter; onLimpiar
                // decides how the draft is reset.
                if (hayFiltros) {
                    AppTextButton(onClick = onLimpiar) {
                        AppIcon(
                            AppIcons.Close,
                            null,
                            modifier = Modifier.size(Dimens.smallIconSize),
                            tint = cs.onSurfaceVariant,
                        )
                        AppText("Limpiar", color = cs.onSurfaceVariant)
                    }
                }
            }

            AppDivider()

            // Capping the height and scrolling only this middle block keeps the header and the
            // action buttons visible however tall the sections grow.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = Dimens.dialogMaxHeight)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                // CLIENTE — se omite si no se puede filtrar por cliente y no hay uno elegido
                if (clienteDisponible || draft.clienteId != null) {
                    SeccionFiltro("Cliente") {
                        // A chosen client with no stored name falls back to its id, so clienteId
                        // 42 shows "Cliente #42"; with no clienteId the name is null and the
                        // search is shown instead.
                        val nombre = draft.clienteId?.let { draft.clienteNombre ?: "Cliente #$it" }
                        if (nombre != null) {
                            // Cliente elegido: tarjeta con su nombre y un botón para quitarlo
                            AppSurface(
                                shape = AppTheme.shapes.medium,
                                color = cs.secondaryContainer,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.padding(
                                        start = Dimens.spaceLarge,
                                        end = Dimens.spaceSmall,
                                    ),
                                ) {
                                    AppIcon(
                                        AppIcons.Person,
                                        null,
                                        modifier = Modifier.size(Dimens.smallIconSize),
                                        tint = cs.onSecondaryContainer,
                                    )
                                    Spacer(Modifier.width(10.dp))
                                    AppText(
                                        nombre,
                                        modifier = Modifier.weight(1f),
                                        color = cs.onSecondaryContainer,
                                        maxLines = 2,
                                        style = AppTheme.typography.bodyMedium,
                                    )
                                    // Sending null through the same pick callback clears the
                                    // client, and the search field returns once the caller's draft
                                    // no longer has a clienteId.
                                    AppIconButton(onClick = { onElegirCliente(null) }) {
                                        AppIcon(AppIcons.Close, "Quitar cliente", tint = cs.onSecondaryContainer)
                                    }
                                }
                            }
                        } else {
                            // Typed text goes out through onBuscarCliente and a tapped suggestion
                            // through onElegirCliente; the results come back in buscador.
                            BuscadorClienteReasignar(buscador, onBuscarCliente, onElegirCliente)
                            // A loading error for the client list is shown under the search, and
                            // the search stays usable.
                            if (errorClientes != null) {
                                AppText(
                                    errorClientes,
                                    color = cs.error,
                                    style = AppTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }

                // FECHA DE EMISIÓN
                SeccionFecha(draft, hoy, onUpdateDraft)

                // ORDENAR POR — criterio y, si hay uno elegido, su dirección
                SeccionFiltro("Ordenar por") {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        // Only one criterion can be active. Tapping the active one sets orden to
                        // null, and tapping another replaces it.
                        CotizacionOrden.entries.forEach { op ->
                            AppFilterChip(
                                selected = draft.orden == op,
                                onClick = {
                                    onUpdateDraft(draft.copy(orden = if (draft.orden == op) null else op))
                                },
                                label = { AppText(op.label) },
                            )
                        }
                    }
                    // Copying to a local val gives the direction labels below a non-null value to
                    // read.
                    val orden = draft.orden
                    if (orden != null) {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            // The direction labels come from the chosen criterion. ascendente
                            // keeps its value when orden is cleared, so the same direction returns
                            // when a criterion is picked again.
                            AppFilterChip(
                                selected = draft.ascendente,
                                onClick = { onUpdateDraft(draft.copy(ascendente = true)) },
                                label = { AppText(orden.dir.asc) },
                            )
                            AppFilterChip(
                                selected = !draft.ascendente,
                                onClick = { onUpdateDraft(draft.copy(ascendente = false)) },
                                label = { AppText(orden.dir.desc) },
                            )
                        }
                    }
                }
            }

            AppDivider()

            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Cancelar behaves the same as dismissing from outside.
                AppTextButton(onClick = onDismiss) { AppText("Cancelar") }
                AppButton(
                    onClick = onAplicar,
                    enabled = hayFiltros || yaHabiaFiltros,
                ) {
                    // The count matches the header, for example "Aplicar filtros (2)".
                    AppText(if (filtrosActivos > 0) "Aplicar filtros ($filtrosActivos)" else "Aplicar filtros")
                }
            }
        }
    }
}

/** Bloque etiquetado de sección del panel (Cliente / Fecha / Ordenar por). */
@Composable
private fun SeccionFiltro(
    titulo: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // content runs in ColumnScope, so callers can use column modifiers such as weight, and every
    // section gets the same title-to-body spacing.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(
            titulo,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.labelLarge,
        )
        content()
    }
}

/** Rango de fecha de emisión: accesos rápidos y un rango propio desde/hasta. */
@Composable
private fun SeccionFecha(
    draft: CotizacionFiltroDraft,
    hoy: LocalDate,
    onUpdateDraft: (CotizacionFiltroDraft) -> Unit,
) {
    // The first entry whose fechas(hoy) exactly equals the draft's (desde, hasta) pair wins. If
    // two entries give the same pair, the earlier one in declaration order is picked. Any edited
    // limit that matches no entry gives null.
    val rangoSeleccionado = RangoFecha.entries.firstOrNull {
        it.fechas(hoy) == (draft.desde to draft.hasta)
    }
    // Sin uno de los rangos de acceso rápido, pero con límites → es un rango propio
    var personalizado by remember {
        // Worked out only on first composition. Later draft changes do not recompute it, so only
        // the chip clicks below switch custom mode on or off.
        mutableStateOf(rangoSeleccionado == null && (draft.desde != null || draft.hasta != null))
    }
    // Qué límite del rango personalizado se está cambiando al abrir el calendario
    var eligiendo by remember { mutableStateOf<String?>(null) }

    SeccionFiltro("Fecha de emisión") {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // A quick chip is lit only when it matches and custom mode is off. The same dates
            // entered as a custom range leave it unlit.
            RangoFecha.entries.forEach { rango ->
                AppFilterChip(
                    selected = !personalizado && rangoSeleccionado == rango,
                    onClick = {
                        if (rangoSeleccionado == rango && !personalizado) {
                            // Tapping the lit quick range again removes the date filter entirely.
                            onUpdateDraft(draft.copy(desde = null, hasta = null)) // quitar el rango
                        } else {
                            // Leaving custom mode first makes the chosen quick chip light up once
                            // the new limits come back.
                            personalizado = false
                            // Both limits are recomputed from hoy, so the same chip gives
                            // different dates on different days.
                            val (d, h) = rango.fechas(hoy)
                            onUpdateDraft(draft.copy(desde = d, hasta = h))
                        }
                    },
                    label = { AppText(rango.label) },
                )
            }
            // Turning custom mode on keeps the current limits, so a quick range's dates become the
            // starting custom range. Turning it off clears both limits.
            AppFilterChip(
                selected = personalizado,
                onClick = {
                    personalizado = !personalizado
                    if (!personalizado) onUpdateDraft(draft.copy(desde = null, hasta = null))
                },
                label = { AppText("Rango") },
            )
        }
        // Each button shows its limit formatted with fechaSoloDia, or "Sin límite" when that side
        // is null, so an open-ended range on one side is allowed.
        if (personalizado) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                // Setting eligiendo is all that opens the calendar below. "desde" and "hasta" are
                // the only values it takes, besides null.
                AppToolbarButton(
                    onClick = { eligiendo = "desde" },
                    description = "Desde",
                    label = "Desde ${draft.desde?.fechaSoloDia() ?: "Sin límite"}",
                    showLabel = true,
                )
                AppToolbarButton(
                    onClick = { eligiendo = "hasta" },
                    description = "Hasta",
                    label = "Hasta ${draft.hasta?.fechaSoloDia() ?: "Sin límite"}",
                    showLabel = true,
                )
            }
        }
    }

    // Calendario para el límite del rango propio que se está eligiendo; abre en la fecha
    // actual de ese límite o, si no hay una válida, en hoy
    val campo = eligiendo
    if (campo != null) {
        // The stored limit is parsed as an ISO date. A null or unparsable value falls back to hoy
        // instead of throwing, because runCatching turns the parse failure into null.
        val actual = (if (campo == "desde") draft.desde else draft.hasta)
            ?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: hoy
        // Dismissing only clears eligiendo. Confirming clears it and writes the chosen date's ISO
        // string into just the limit captured in campo, so the other limit stays unchanged.
        AppDatePickerDialog(
            initial = actual,
            hoy = hoy,
            onDismiss = { eligiendo = null },
            onConfirm = { seleccionada ->
                eligiendo = null
                onUpdateDraft(
                    if (campo == "desde") draft.copy(desde = seleccionada.toString())
                    else draft.copy(hasta = seleccionada.toString()),
                )
            },
        )
    }
}

/**
 * Shows the dialog with a draft that has only a date range and with no-op callbacks. The header
 * therefore reads "1 filtro activo" and the button "Aplicar filtros (1)". Because
 * clienteDisponible is true and there is no clienteId, the client search is shown.
 */
@Preview(name = "Filtros de cotizaciones", widthDp = 720, heightDp = 640)
@Composable
private fun CotizacionFiltroDialogPreview() {
    // The theme wrapper supplies the AppTheme colors, shapes and typography that every component
    // above reads.
    TiendaAppSaaSTheme {
        CotizacionFiltroDialog(
            draft = CotizacionFiltroDraft(desde = "2026-05-01", hasta = "2026-05-31"),
            hoy = LocalDate(2026, 5, 14),
            clienteDisponible = true,
            buscador = CambiarClienteDialogState(),
            errorClientes = null,
            onUpdateDraft = {},
            onBuscarCliente = {},
            onElegirCliente = {},
            onAplicar = {},
            onLimpiar = {},
            onDismiss = {},
        )
    }
}
