package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FilaSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FiltroSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.TabSupervision
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// ══════════════════════════════════════════════════════════════════════
//  Secciones
// ══════════════════════════════════════════════════════════════════════

/** Sección "Conteo de apertura" — monto declarado + botón para ver el conteo. */
@Composable
private fun ColumnScope.ConteoAperturaContenido(
    s: SupervisionTurnoResponse,
    onVer: () -> Unit,
) {
    AppText(
        formatCurrencyWithSymbol(s.turno.montoInicialDeclarado),
        color = AppTheme.colorScheme.onSurface,
        style = AppTheme.typography.headlineSmall.merge(TNUM),
        fontWeight = FontWeight.SemiBold,
    )
    AppText(
        "Efectivo declarado al abrir",
        color = AppTheme.colorScheme.onSurfaceVariant,
        style = AppTheme.typography.bodySmall,
    )
    AppTextButton(onClick = onVer) { AppText("Ver diligencia") }
}

/** Sección "Detalles de la sesión de caja". */
@Composable
private fun ColumnScope.DetallesSesionContenido(s: SupervisionTurnoResponse) {
    // A null cashier name still gets a row, shown as "Sin nombre".
    Campo("Cajero", s.turno.nombreCajero ?: "Sin nombre")
    Campo("Apertura", fecha(s.turno.fechaHoraApertura))
    // Rows for optional data are left out entirely when the value is null, instead of showing an
    // empty field.
    s.turno.fechaOperativa?.let { Campo("Fecha operativa", fecha(it)) }
    // Blank observations are hidden the same way as a missing one.
    s.turno.observacionesApertura
        ?.takeIf { it.isNotBlank() }
        ?.let { Campo("Observación", it) }
}

// ══════════════════════════════════════════════════════════════════════
//  Componentes puros
// ══════════════════════════════════════════════════════════════════════

/** Título de la pestaña seguido de su cantidad de registros. */
private fun etiquetaTab(state: SupervisionTurnoUiState, tab: TabSupervision): String =
    tab.titulo + " " + state.cantidad(tab)

@Composable
private fun TextoFiltro(filtro: FiltroSupervision) {
    AppText(filtro.titulo)
}

@Composable
private fun IconoBuscar(cs: ColorScheme) {
    // A null description marks the icon as decorative, so accessibility services skip it.
    AppIcon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
}

// ── Filas ─────────────────────────────────────────────────────────────

@Composable
private fun LazyItemScope.itemVentas(
    state: SupervisionTurnoUiState,
    s: SupervisionTurnoResponse,
    vm: SupervisionTurnoViewModel,
) {
    FilaVentas(state, s) { vm.abrir(DestinoSupervision.Ventas) }
}

@Composable
private fun encabezadoTransferencias(cs: ColorScheme, ty: Typography) {
    // Width is filled before the background is applied, so the header color spans the whole row.
    AppText(
        "Transferencias entre fuentes",
        modifier = Modifier
            .fillMaxWidth()
            .background(cs.surfaceContainerHigh)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = cs.onSurfaceVariant,
        style = ty.labelMedium,
    )
}

@Composable
private fun mensajeVacio(state: SupervisionTurnoUiState, ty: Typography, cs: ColorScheme) {
    val msg = if (state.consulta.busqueda.isNotEmpty() ||
        state.consulta.filtro != FiltroSupervision.TODOS
    ) "Sin registros para este filtro" else "Sin ${state.tab.titulo.lowercase()} en este turno"
    AppText(
        msg,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 32.dp),
        color = cs.onSurfaceVariant,
        style = ty.bodyMedium,
        textAlign = TextAlign.Center,
    )
}

// ── Claves de lista ───────────────────────────────────────────────────

private fun claveVentas(i: Int, f: FilaSupervision): Any = "o${f.id}"

/**
 * The "t" prefix keeps these keys apart from the "o" keys of sale rows, so a transfer and a sale
 * with the same id never collide in the lazy list, which needs unique keys. The index is ignored,
 * so a key stays with its item when rows move.
 */
private fun claveTransferencias(i: Int, f: FilaSupervision): Any = "t${f.id}"
