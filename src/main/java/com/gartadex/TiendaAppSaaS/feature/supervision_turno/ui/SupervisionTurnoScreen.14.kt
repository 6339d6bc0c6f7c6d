package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DetalleSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FilaSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.GrupoSupervision
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

private fun LazyListScope.actividadLista(
    state: SupervisionTurnoUiState,
    filas: List<FilaSupervision>,
    s: SupervisionTurnoResponse,
    viewModel: SupervisionTurnoViewModel,
    cs: ColorScheme,
    ty: Typography,
) {
    if (state.mostrarVentas) {
        item(key = "ventas") { ventasItem(state, s, viewModel) }
    }
    // Campos ajenos agrupados ARRIBA.
    val otros = filas.filter { it.grupo != GrupoSupervision.TRANSFERENCIAS }
    // Each row lands in exactly one of the two lists, and both keep their original order.
    val transferencias = filas.filter { it.grupo == GrupoSupervision.TRANSFERENCIAS }
    itemsIndexed(otros, key = ::filaKey) { _, fila ->
        FilaVista(fila, state) { viewModel.abrirDetalle(fila) }
    }
    // The header is only added when there is at least one transfer, so no empty section appears.
    if (transferencias.isNotEmpty()) {
        item(key = "transferencias") { transferenciasHeader(cs, ty) }
    }
    // Lazy list keys must be unique across every item, so transferenciaKey values must not clash
    // with filaKey values or with "ventas", "transferencias" or "vacio".
    itemsIndexed(transferencias, key = ::transferenciaKey) { _, fila ->
        FilaVista(fila, state) { viewModel.abrirDetalle(fila) }
    }
    // The empty-state item can still sit below the sales item when mostrarVentas is true.
    if (filas.isEmpty()) {
        item(key = "vacio") { vacioItem(state, ty, cs) }
    }
}

@Composable
private fun VolverBoton(viewModel: SupervisionTurnoViewModel, cs: ColorScheme) {
    // Remembering the reference keeps onClick stable across recompositions unless viewModel
    // changes.
    AppIconButton(onClick = remember(viewModel) { viewModel::volverDetalle }) {
        AppIcon(AppIcons.ArrowBack, "Volver al registro anterior", tint = cs.onSurface)
    }
}

@Composable
private fun CerrarBoton(viewModel: SupervisionTurnoViewModel, cs: ColorScheme) {
    AppIconButton(onClick = remember(viewModel) { viewModel::cerrarDetalle }) {
        AppIcon(AppIcons.Close, "Cerrar detalle", tint = cs.onSurfaceVariant)
    }
}

@Composable
private fun ColumnScope.detalleDocumento(
    documento: DetalleSupervision,
    ty: Typography,
    cs: ColorScheme,
) {
    AppText(documento.concepto, style = ty.bodyMedium, color = cs.onSurfaceVariant)
    // With a null monto only the concepto is shown.
    documento.monto?.let {
        AppText(
            text = it.formatCurrencyWithSymbol(),
            style = ty.headlineSmall.merge(TNUM),
            weight = FontWeight.SemiBold,
            color = cs.onSurface,
        )
    }
}
