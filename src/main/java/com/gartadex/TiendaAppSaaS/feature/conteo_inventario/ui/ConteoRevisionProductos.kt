/*
 * Renders a revision's count items grouped by GrupoRevision, with one labelled section per
 * non-empty group, in the enum's declaration order. Each item gets its own ConteoItemAcciones,
 * whose lambdas forward to the shared ConteoRevisionAcciones with that item or its id. Items in
 * EN_CONTEO become expandable cards, whose open state lives in a map keyed by item id. Every other
 * item is a compact row.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// ConteoRevisionProductos se escribe desde su llamada en FichaConteoProductos.

/**
 * Productos de una revisión agrupados por [GrupoRevision]: los que se están contando como tarjeta
 * con sus registros, los que no se empezaron y los terminados como fila.
 */
@Composable
fun ConteoRevisionProductos(
    conteoId: Long,
    items: List<ConteoItemResponse>,
    thumbs: Map<Long, String>,
    contextoItem: (ConteoItemResponse) -> ConteoItemContexto,
    acciones: ConteoRevisionAcciones,
) {
    val cs = AppTheme.colorScheme
    // Registros desplegados por ítem; se reinicia al cambiar de conteo.
    val abiertos = remember(conteoId) { mutableStateMapOf<Long, Boolean>() }
    // groupBy keeps the incoming order of items inside each group and is recomputed on every
    // recomposition.
    val grupos = items.groupBy { it.grupoRevision() }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Sections follow the enum order, not the order of items, so "Contando" always comes
        // before the other groups when present.
        GrupoRevision.entries.forEach { grupo ->
            val delGrupo = grupos[grupo].orEmpty()
            // An empty group shows no header at all, not a "(0)" label.
            if (delGrupo.isEmpty()) return@forEach
            AppText(
                text = "${etiquetaGrupo(grupo)} (${delGrupo.size})",
                style = AppTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurfaceVariant,
            )
            delGrupo.forEach { item ->
                val ctx = contextoItem(item)
                // Each lambda captures this item; onTerminar receives only item.id, while the
                // others receive the whole item.
                val accionesItem = ConteoItemAcciones(
                    onRegistro = { acciones.onRegistro(item) },
                    onTerminar = { acciones.onTerminar(item.id) },
                    onRecontar = { acciones.onRecontar(item) },
                    onQuitar = { acciones.onQuitar(item) },
                    onEliminarRegistro = { registro -> acciones.onEliminarRegistro(item, registro) },
                )
                if (grupo == GrupoRevision.EN_CONTEO) {
                    ConteoItemEnConteoCard(
                        item = item,
                        thumb = thumbs[item.productoId],
                        ctx = ctx,
                        acciones = accionesItem,
                        registrosAbiertos = abiertos[item.id] == true,
                        onAlternarRegistros = { abiertos[item.id] = abiertos[item.id] != true },
                    )
                } else {
                    ConteoItemFila(item, thumbs[item.productoId], ctx, accionesItem)
                }
            }
        }
    }
}

/**
 * The when is exhaustive over the enum, so a new GrupoRevision entry will not compile until it
 * gets a label here.
 */
private fun etiquetaGrupo(grupo: GrupoRevision): String = when (grupo) {
    GrupoRevision.EN_CONTEO -> "Contando"
    GrupoRevision.SIN_EMPEZAR -> "Sin empezar"
    GrupoRevision.TERMINADOS -> "Terminados"
}
