package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// List item for one consolidation lot: resolves the lot's sales and wires its actions into LoteCard.
@Composable
private fun LazyItemScope.LoteItemContent(
    n: Int,
    lote: LoteConsolidacion,
    ventasPorId: Map<Long, CandidatoConsolidacion>,
    lotesAbiertos: Set<Int>,
    indice: Int,
    estadosLotes: Map<String, EstadoLote>,
    certificando: Boolean,
    onToggle: (Int) -> Unit,
    acciones: CertificarLoteActions,
    onVerVenta: (Long) -> Unit,
) {
    // Sales ids without a matching candidate are skipped
    val ventas = lote.ventaIds.mapNotNull { ventasPorId[it] }
    // Arguments are positional, so their order must match LoteCard's parameters. Expansion is
    // keyed by the list position (indice), while the state is looked up by lote.clave. A lot with
    // no entry gets a null state.
    LoteCard(
        n,
        ventas,
        totalDe(lote, ventasPorId),
        indice in lotesAbiertos,
        estadosLotes[lote.clave],
        certificando,
        { onToggle(indice) },
        acciones.excluir,
        onVerVenta,
        { acciones.certificarLote(lote) },
        { acciones.reintentarLote(lote) },
    )
}

// Lot number shown in the card header
@Composable
private fun NumeroLote(numero: Int, ty: Typography, cs: ColorScheme) {
    AppText(
        text = numero.toString(),
        style = ty.titleSmall,
        fontWeight = FontWeight.Bold,
        color = cs.onPrimaryContainer,
    )
}

// Label of the action button: a lot with a known state is retried, otherwise certified
@Composable
private fun RowScope.BotonCertificar(estado: EstadoLote?) {
    // Any non-null state, whatever its value, shows "Reintentar".
    AppText(if (estado == null) "Certificar" else "Reintentar")
}

// Expanded content of the card: the lot's sales, each one can be excluded
@Composable
private fun AnimatedVisibilityScope.ContenidoVentas(
    ventas: List<CandidatoConsolidacion>,
    onExcluirVenta: (Long) -> Unit,
    onVerVenta: ((Long) -> Unit)?,
    editable: Boolean,
) {
    Column {
        AppDivider()
        // Every row is drawn checked because every listed sale belongs to the lot. Unticking one
        // calls onExcluirVenta and ignores the new checked value.
        ventas.forEach { venta ->
            VentaLoteRow(
                venta = venta,
                checked = true,
                onCheckedChange = { onExcluirVenta(venta.ventaId) },
                onVer = onVerVenta?.let { { it(venta.ventaId) } },
                checkHabilitado = editable,
            )
        }
        Spacer(Modifier.height(Dimens.spaceSmall))
    }
}
