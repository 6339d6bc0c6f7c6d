/*
 * Builds the lazy-list rows for consolidation batches that still need certification. lotesItems
 * groups the batches by cash-register opening and emits a header row (EncabezadoTurno) followed by
 * one collapsible FacturarLoteCard per batch. Which cards are open is state held by the caller: it
 * arrives as lotesAbiertos and changes through onToggle, both keyed by the batch's position in the
 * full list. Certification status is looked up by loteClave. plegable gives clickable rows a hover
 * effect.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/**
 * groupBy keeps first-appearance order, so batches with openings [5, 7, 5] yield group 5 (indices
 * 0 and 2, titled Lote #1 and #2) and then group 7 (index 1, titled Lote #3).
 */
private fun LazyListScope.lotesItems(
    lotes: List<LoteConsolidacion>,
    porId: Map<Long, CandidatoConsolidacion>,
    lotesAbiertos: Set<Int>,
    onToggle: (Int) -> Unit,
    estadosLote: Map<String, EstadoLote>,
    certificando: Boolean,
    actions: CertificarLoteActions,
    onVer: (Long) -> Unit,
) {
    // An empty list produces only the placeholder row, with no turn headers.
    if (lotes.isEmpty()) {
        item(key = "sin-lotes") { EmptyState(AppIcons.DocumentText(), "No hay ventas sin certificar") }
        return
    }
    // Numeración correlativa de los lotes a través de todos los turnos.
    var numero = 0
    // Por cada apertura de caja (turno), su encabezado y debajo el plegable de cada lote.
    lotes.withIndex().groupBy { it.value.aperturaCajaId }.forEach { (apertura, indexados) ->
        val turno = indexados.firstOrNull()?.value?.numeroTurno
        // The cashier comes from the first sale of the group's first batch. It is null when that
        // batch has no sales or the sale is missing from porId, and then the header omits it.
        val cajero = indexados.firstOrNull()?.value?.ventaIds?.firstOrNull()
            ?.let { porId[it] }?.cajeroNombre
        item(key = "turno-$apertura") { EncabezadoTurno(turno, cajero, indexados.size) }
        // Destructuring IndexedValue yields the index in the whole list, so the "lote-" keys and
        // lotesAbiertos entries stay unique across groups.
        indexados.forEach { (indice, lote) ->
            numero++
            val n = numero
            item(key = "lote-$indice") {
                // The same key serves both the status lookup and the retry callback.
                val claveLote = loteClave(lote)
                FacturarLoteCard(
                    titulo = "Lote #$n",
                    lote = lote,
                    candidatos = porId,
                    expandido = indice in lotesAbiertos,
                    onToggle = { onToggle(indice) },
                    estado = estadosLote[claveLote],
                    certificando = certificando,
                    onCertificar = { actions.onCertificar(indice, lote) },
                    onReintentar = { actions.onReintentarLote(claveLote) },
                    onVerDocumento = onVer,
                )
            }
        }
    }
}

/**
 * Separador de grupo (turno) en la lista de lotes plegables. Se renderiza como una FILA de
 * información (sin cajita alrededor).
 */
@Composable
private fun EncabezadoTurno(
    turno: Long?,
    cajero: String?,
    lotes: Int,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Dimens.spaceSmall, end = Dimens.spaceSmall, top = 10.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null turn number falls back to the "Sin turno" label.
        AppText(turno?.let { "Turno $it" } ?: "Sin turno", color = cs.onSurface, style = ty.titleSmall, fontWeight = FontWeight.Bold)
        cajero?.let {
            AppText(
                it,
                modifier = Modifier.weight(1f, fill = false),
                color = cs.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = ty.labelMedium,
            )
        }
        // Pushes the batch count to the trailing edge.
        Spacer(Modifier.weight(1f))
        AppText(if (lotes == 1) "1 lote" else "$lotes lotes", color = cs.onSurfaceVariant, style = ty.labelMedium)
    }
}

/**
 * Modificador de clic con hover y rol de botón. Comparte el `MutableInteractionSource` con
 * `appHover` y no dibuja indicación propia (`indication = null`).
 */
@Composable
private fun Modifier.plegable(onClick: () -> Unit): Modifier {
    // Remembered so hover and click observe the same interaction source across recompositions.
    val interaction = remember { MutableInteractionSource() }
    return this
        .appHover(true, interaction)
        .clickable(interactionSource = interaction, indication = null, role = Role.Button, onClick = onClick)
}
