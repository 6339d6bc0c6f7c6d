/*
 * Shows a modal filter editor for the counted-products list. It copies the view, the two sort
 * orders, the warehouse and the capturing user from `ProductosRegistradosState` into a local
 * draft, and returns that draft only through `onAplicar`. The chosen view decides which set of
 * sort chips appears and whether the user-filter hint shows. The warehouse section appears only
 * when there are several warehouses. The user section falls back to a "my captures" chip when no
 * participants are loaded. "Limpiar" resets the warehouse and user in the draft and calls
 * `onLimpiar` right away, while "Cancelar" closes the dialog without delivering anything.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoParticipanteResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoItemsOrden
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosOrden
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosVista
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFiltroChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFiltroSeccion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Diálogo de filtros para el listado del conteo. Agrupa el modo de vista
 * (agrupado por item o registros individuales), el criterio de orden, la
 * bodega y quién capturó. Usa `AppDialog` + `AppFiltroSeccion` + `AppFiltroChip`.
 */
@Composable
fun ConteoProductosFiltrosDialog(
    st: ProductosRegistradosState,
    bodegas: List<BodegaResumenResponse>,
    onAplicar: (ProductosRegistradosFiltroDraft) -> Unit,
    onLimpiar: () -> Unit,
    onCerrar: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    // Borrador local: sólo se entrega al presionar "Aplicar filtros".
    var vista by remember(st.vista) { mutableStateOf(st.vista) }
    // The grouped order and the per-record order are kept as separate draft values, so switching
    // the view back and forth keeps each choice. Keying `remember` on the state field resets a
    // draft value whenever that field changes from outside.
    var orden by remember(st.orden) { mutableStateOf(st.orden) }
    var ordenRegistros by remember(st.ordenRegistros) { mutableStateOf(st.ordenRegistros) }
    var bodegaId by remember(st.bodegaId) { mutableStateOf(st.bodegaId) }
    var usuarioId by remember(st.usuarioEmpresaId) { mutableStateOf(st.usuarioEmpresaId) }
    // Only the warehouse and user filters count as active; the view and the sort order never do.
    // For example, bodegaId = 1 and usuarioId = null give 1.
    val activos = listOf(bodegaId != null, usuarioId != null).count { it }
    // This drives both the sort-chip set and the hint under "Quién capturó", so changing the view
    // chip reshapes the dialog at once.
    val enRegistros = vista == ConteoRegistrosVista.REGISTROS

    // `onCerrar` doubles as the dismiss action, so closing from outside also discards the draft.
    AppDialog(onCerrar, maxWidth = Dimens.largeDialogWidth) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppIcon(AppIcons.filterList, contentDescription = null, tint = colors.primary)
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        "Filtrar el conteo", color = colors.onSurface,
                        style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold,
                    )
                    // Builds the Spanish plural by hand: 1 gives "1 filtro activo", 2 gives "2
                    // filtros activos".
                    if (activos > 0) {
                        AppText(
                            "$activos filtro${if (activos == 1) "" else "s"} activo${if (activos == 1) "" else "s"}",
                            color = colors.primary, style = AppTheme.typography.labelSmall,
                        )
                    }
                }
                if (activos > 0) {
                    // Clears only the warehouse and user in the draft and notifies the caller
                    // immediately, without waiting for "Aplicar". The view and order drafts stay
                    // as they are.
                    AppTextButton(
                        onClick = { bodegaId = null; usuarioId = null; onLimpiar() },
                    ) {
                        AppIcon(
                            AppIcons.close, contentDescription = null,
                            modifier = Modifier.size(Dimens.smallIconSize), tint = colors.onSurfaceVariant,
                        )
                        AppText("Limpiar", color = colors.onSurfaceVariant)
                    }
                }
            }

            // The body scrolls inside a capped height, so the header and the action row stay
            // visible when many chips wrap.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = Dimens.dialogMaxHeight)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                AppFiltroSeccion(titulo = "Mostrar", icono = AppIcons.formatListBulleted) {
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            // One chip per enum entry. Picking one only updates the draft `vista`,
                            // which also flips `enRegistros` on the next recomposition.
                            ConteoRegistrosVista.entries.forEach { op ->
                                AppFiltroChip(
                                    seleccionado = vista == op,
                                    etiqueta = op.etiqueta,
                                    onClick = { vista = op },
                                )
                            }
                        }
                        // Shows the description of the currently selected view, not of the applied
                        // one.
                        AppText(vista.descripcion, color = colors.onSurfaceVariant, style = AppTheme.typography.labelSmall)
                    }
                }

                AppFiltroSeccion(titulo = "Ordenar por", icono = AppIcons.swapVert) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        if (enRegistros) {
                            // In the per-record view, the offered orders come from `disponibles`
                            // and depend on `puedeVerCostoTotal`, so the list can differ between
                            // users.
                            ConteoRegistrosOrden.disponibles(st.puedeVerCostoTotal).forEach { op ->
                                AppFiltroChip(
                                    seleccionado = ordenRegistros == op,
                                    etiqueta = op.etiqueta,
                                    onClick = { ordenRegistros = op },
                                )
                            }
                        } else {
                            // In the grouped view, every `ConteoItemsOrden` entry is offered.
                            ConteoItemsOrden.entries.forEach { op ->
                                AppFiltroChip(
                                    seleccionado = orden == op,
                                    etiqueta = op.etiqueta,
                                    onClick = { orden = op },
                                )
                            }
                        }
                    }
                }

                // With zero or one warehouse the section is hidden. The draft `bodegaId` from
                // state is still counted in `activos` and still sent on apply.
                if (bodegas.size > 1) {
                    AppFiltroSeccion(
                        titulo = "Bodega", icono = AppIcons.warehouse,
                        marcados = if (bodegaId != null) 1 else 0,
                    ) {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            // "Todas" stands for a null `bodegaId`, meaning no warehouse filter.
                            AppFiltroChip(
                                seleccionado = bodegaId == null, etiqueta = "Todas",
                                onClick = { bodegaId = null },
                            )
                            bodegas.forEach { b ->
                                AppFiltroChip(
                                    seleccionado = bodegaId == b.id, etiqueta = b.nombre,
                                    onClick = { bodegaId = b.id },
                                )
                            }
                        }
                    }
                }

                // `marcados` is 1 when a user is chosen, otherwise 0, matching how `activos`
                // counts this filter.
                AppFiltroSeccion(
                    titulo = "Quién capturó", icono = AppIcons.person,
                    marcados = if (usuarioId != null) 1 else 0,
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            AppFiltroChip(
                                seleccionado = usuarioId == null, etiqueta = "Cualquiera",
                                onClick = { usuarioId = null },
                            )
                            // Sin participantes cargados, al menos se ofrece
                            // el filtro de "mis capturas".
                            if (st.participantes.isNotEmpty()) {
                                st.participantes.forEach { p ->
                                    val soyYo = st.miUsuarioEmpresaId == p.usuarioEmpresaId
                                    // The participant whose id equals the current user's id gets a
                                    // "(yo)" suffix. For example, with miUsuarioEmpresaId = 7,
                                    // "Ana Ruiz" shows as "Ana Ruiz (yo)".
                                    AppFiltroChip(
                                        seleccionado = usuarioId == p.usuarioEmpresaId,
                                        etiqueta = if (soyYo) "${p.nombreVisible} (yo)" else p.nombreVisible,
                                        onClick = { usuarioId = p.usuarioEmpresaId },
                                    )
                                }
                            } else if (st.miUsuarioEmpresaId != null) {
                                // This fallback appears only when no participants are loaded and
                                // the current user's id is known. Otherwise the section offers
                                // just "Cualquiera".
                                AppFiltroChip(
                                    seleccionado = usuarioId == st.miUsuarioEmpresaId,
                                    etiqueta = "Solo mis capturas",
                                    onClick = { usuarioId = st.miUsuarioEmpresaId },
                                )
                            }
                        }
                        // The hint appears only when a user filter is set in the grouped view,
                        // where totals still include everyone's captures.
                        if (usuarioId != null && !enRegistros) {
                            AppText(
                                "Agrupado muestra los productos que esa persona tocó, con el total de todos. " +
                                    "Para ver lo que capturó, cambia a registros individuales.",
                                color = colors.onSurfaceVariant,
                                style = AppTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            ) {
                // Closes the dialog without calling `onAplicar`, so every draft change is dropped.
                AppTextButton(onClick = onCerrar) {
                    AppText("Cancelar")
                }
                // Sends all five draft values whatever the current view, so the order for the
                // hidden view travels too. The local `orden` maps to `ordenAgrupado`.
                AppButton(
                    onClick = {
                        onAplicar(
                            ProductosRegistradosFiltroDraft(
                                vista = vista, ordenAgrupado = orden, ordenRegistros = ordenRegistros,
                                bodegaId = bodegaId, usuarioEmpresaId = usuarioId,
                            ),
                        )
                    },
                ) {
                    // Repeats the active count on the button, for example "Aplicar filtros (2)"
                    // when both filters are set.
                    AppText(if (activos > 0) "Aplicar filtros ($activos)" else "Aplicar filtros")
                }
            }
        }
    }
}

// -- Previews de la ventana de filtros --------------------------------------

private fun participantesEjemplo() = listOf(
    ConteoParticipanteResponse(7, "Ana Ruiz", 18),
    ConteoParticipanteResponse(9, "Luis Gómez", 11),
)

/**
 * Two warehouses, so the warehouse section passes the size > 1 check and renders.
 */
private fun bodegasFiltroEjemplo() = listOf(
    BodegaResumenResponse(1, nombre = "Tienda principal", esPrincipal = true, activo = true),
    BodegaResumenResponse(2, nombre = "Almacén central", activo = true),
)

/**
 * Light preview in the grouped view with warehouse 1 selected. This gives one active filter, shows
 * "Limpiar", and marks "Ana Ruiz (yo)" because miUsuarioEmpresaId is 7.
 */
@Preview(name = "Filtros de productos registrados", widthDp = 640, heightDp = 760)
@Composable
private fun ConteoProductosFiltrosDialogPreview() {
    TiendaAppSaaSTheme {
        ConteoProductosFiltrosDialog(
            st = ProductosRegistradosState(
                participantes = participantesEjemplo(), bodegaId = 1, miUsuarioEmpresaId = 7,
            ),
            bodegas = bodegasFiltroEjemplo(),
            onAplicar = {}, onLimpiar = {}, onCerrar = {},
        )
    }
}

/**
 * Dark preview in the per-record view with user 7 selected. "Ana Ruiz (yo)" appears selected, and
 * the grouped-view hint stays hidden because `enRegistros` is true.
 */
@Preview(name = "Filtros de productos registrados oscuro", widthDp = 640, heightDp = 760)
@Composable
private fun ConteoProductosFiltrosDialogOscuroPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        ConteoProductosFiltrosDialog(
            st = ProductosRegistradosState(
                participantes = participantesEjemplo(), usuarioEmpresaId = 7,
                vista = ConteoRegistrosVista.REGISTROS, miUsuarioEmpresaId = 7,
            ),
            bodegas = bodegasFiltroEjemplo(),
            onAplicar = {}, onLimpiar = {}, onCerrar = {},
        )
    }
}
