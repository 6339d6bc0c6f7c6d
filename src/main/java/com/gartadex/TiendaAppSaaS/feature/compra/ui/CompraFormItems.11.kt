package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Panel that lists the purchase lines, grouping the bonus lines under their group
// and marking the lines that have a trace.
@Composable
fun CompraLineasListPanel(
    form: CompraFormState,
    bloqueado: Boolean,
    onEliminarLinea: (Long) -> Unit,
    modifier: Modifier = Modifier,
    revision: RevisionCuadre? = null
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                text = "Productos agregados",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.labelLarge
            )
            if (form.lineasForm.isNotEmpty()) {
                AppText(
                    text = "${form.lineasForm.size} línea${if (form.lineasForm.size != 1) "s" else ""}",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.labelSmall
                )
            }
        }

        if (form.lineasForm.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = Dimens.spaceExtraLarge),
                contentAlignment = Alignment.Center
            ) {
                AppText(
                    text = "Aún no hay ítems. Agrega el primero.",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall
                )
            }
        } else {
            // Index BONIFICACION_CRUZADA lines by their parent relacionadoUid so they render
            // inline under the parent card instead of as standalone numbered cards.
            val bonifPorPadre = form.lineasForm
                .filter { it.tipoLinea == "BONIFICACION_CRUZADA" && it.relacionadoUid != null }
                .associateBy { it.relacionadoUid }
            // associateBy keeps only the last cross-bonus line per parent, so only those uids are
            // skipped below; any others render as their own cards.
            val bonifUids = bonifPorPadre.values.map { it.uid }.toSet()
            val gruposRenderizados = mutableSetOf<String>()
            // The running number counts each group once and each standalone line once; inline
            // bonus lines and extra group members get no number, so it can be lower than the line
            // count in the header.
            var contadorNumerado = 0

            form.lineasForm.forEach { linea ->
                // Cross-bonus lines render inline — skip them in the main loop
                if (linea.uid in bonifUids) return@forEach

                val grupoId = linea.grupoBonifId
                if (grupoId != null) {
                    // A group renders as a single card at the position of its first member; later
                    // members only hit this check and add nothing.
                    if (grupoId !in gruposRenderizados) {
                        gruposRenderizados.add(grupoId)
                        contadorNumerado++
                        val lineasDelGrupo = form.lineasForm.filter { it.grupoBonifId == grupoId }
                        // The group card gets its purchase lines and its group bonus lines as
                        // separate lists, both in form order.
                        val comprasDeGrupo = lineasDelGrupo.filter { it.tipoLinea != "BONIFICACION_GRUPAL" }
                        val bonifsDeGrupo = lineasDelGrupo.filter { it.tipoLinea == "BONIFICACION_GRUPAL" }
                        val snapLinea = linea
                        LineaGrupalCard(
                            index = contadorNumerado,
                            grupoId = grupoId,
                            lineasCompra = comprasDeGrupo,
                            lineasBonif = bonifsDeGrupo,
                            bloqueado = bloqueado,
                            onEliminar = remember(onEliminarLinea, snapLinea) { { onEliminarLinea(snapLinea.uid) } }
                        )
                    }
                } else {
                    contadorNumerado++
                    val snapLinea = linea
                    // Null when no cross-bonus line points at this line, so the card renders
                    // without an inline bonus.
                    val parB           = bonifPorPadre[linea.uid]
                    // Without a revision there is no hint and no correct action, so the mark shows
                    // nothing extra.
                    val pista          = revision?.pistaDe(listOf(linea.uid))
                    val pistaLinea     = pista?.second
                    val onCorregirPista = revision?.onCorregir?.let { cb ->
                        remember(cb, linea, pista) { { cb(snapLinea.uid, pista!!.second) } }
                    }
                    MarcaPista(pistaLinea, bloqueado, onCorregirPista) {
                        lineaPistaContent(parB, contadorNumerado, linea, bloqueado, onEliminarLinea, form)
                    }
                }
            }

            // The summary appears only when there is at least one line.
            AppDivider()
            CompraItemsResumen(form = form, revision = revision)
        }
    }
}
