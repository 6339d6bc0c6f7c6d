package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.detalleLocal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun DetalleLocal(state: SupervisionTurnoUiState, s: SupervisionTurnoResponse, destino: DestinoSupervision, viewModel: SupervisionTurnoViewModel) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val documento = detalleLocal(s, destino)

    Row(
        modifier = Modifier.fillMaxWidth().padding(start = Dimens.spaceSmall, top = Dimens.spaceMedium, end = Dimens.spaceMedium, bottom = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // The back button appears only when the route holds more than one record; with a single
        // entry there is nothing to go back to.
        if (state.rutaDetalle.size > 1) {
            AppTooltip("Volver al registro anterior") {
                IconButton(onClick = { viewModel.accion(AccionSupervisionTurno.VolverDetalle) }) { AppIcon(AppIcons.back, "Volver al registro anterior", tint = cs.onSurface) }
            }
        }

        // This fallback title is what shows when no document resolves.
        AppText(text = documento?.titulo ?: "Detalle del registro", modifier = Modifier.weight(1f).padding(start = Dimens.spaceSmall), typography = ty.titleLarge, fontWeight = FontWeight.Bold, color = cs.onSurface, maxLines = 2)

        AppTooltip("Cerrar detalle") {
            IconButton(onClick = { viewModel.accion(AccionSupervisionTurno.CerrarDetalle) }) { AppIcon(AppIcons.close, "Cerrar detalle", tint = cs.onSurface) }
        }
    }

    // When no document resolves, the header row above is already drawn, so the close button stays
    // usable. The early return skips the body entirely.
    if (documento == null) {
        Column(
            modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge, Alignment.CenterVertically),
        ) {
            AppIcon(AppIcons.description, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(36.dp))
            AppText("No se pudo abrir el detalle", color = cs.onSurface, typography = ty.titleMedium)
            AppText("Este registro no está disponible en el turno consultado.", color = cs.onSurfaceVariant, typography = ty.bodyMedium, textAlign = TextAlign.Center)
        }
        return
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = Dimens.spaceLarge, end = Dimens.spaceLarge, bottom = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        Tarjeta(fondo = cs.primaryContainer.copy(alpha = .5f)) {
            documento.subtitulo?.let { AppText(it, color = cs.onSurfaceVariant, maxLines = 2) }
            documento.estado?.let { estado ->
                AppBadge(text = estado, color = colorEstado(estado, cs), icon = iconoEstado(estado))
            }
            // takeIf skips the FlowRow completely when there are no top rows, rather than laying
            // out an empty container.
            documento.filasSuperiores.takeIf { it.isNotEmpty() }?.let { filas ->
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    // Label and value are emitted as two separate FlowRow children, so a narrow
                    // width can wrap them onto different lines.
                    filas.forEach { fila ->
                        AppText("${fila.etiqueta}: ", color = cs.onSurfaceVariant, typography = ty.bodyMedium, maxLines = 1)
                        AppText(fila.valor, fontWeight = FontWeight.Medium, typography = ty.bodyMedium, maxLines = 1, overflow = TextOverflow.MiddleEllipsis)
                    }
                }
            }
        }

        documento.bloques.forEach { bloque ->
            Tarjeta(titulo = bloque.titulo, icono = AppIcons.description) {
                bloque.filas.forEach { fila ->
                    Column {
                        AppText(fila.etiqueta, color = AppTheme.colorScheme.onSurfaceVariant, typography = AppTheme.typography.labelMedium)
                        // Values recognised as money get semibold weight and the stronger
                        // onSurface colour. Other values keep the default weight and the muted
                        // variant colour.
                        AppText(fila.valor, typography = AppTheme.typography.bodyMedium, fontWeight = if (isMoneyValue(fila.valor)) FontWeight.SemiBold else null, color = if (isMoneyValue(fila.valor)) AppTheme.colorScheme.onSurface else AppTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }

        // The related-records card is left out when the document has no links.
        if (documento.vinculos.isNotEmpty()) {
            Tarjeta(titulo = "Registros relacionados", icono = AppIcons.link) {
                documento.vinculos.forEach { vinculo ->
                    if (vinculo.disponible) {
                        // Order matters here: clip comes before background and clickable so the
                        // tint and the ripple both follow the rounded corners. Padding comes after
                        // clickable so the whole padded area responds to taps.
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clip(RoundedCornerShape(Dimens.cornerRadiusMedium))
                                .background(AppTheme.colorScheme.primary.copy(alpha = .08f))
                                .clickable { viewModel.accion(AccionSupervisionTurno.AbrirRelacionado(vinculo.modulo, vinculo.referencia)) }
                                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                AppText(vinculo.titulo, typography = AppTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                                // Middle ellipsis keeps both the start and the end of a long
                                // module/reference pair visible on one line.
                                AppText("${vinculo.modulo} - ${vinculo.referencia}", color = AppTheme.colorScheme.onSurfaceVariant, typography = AppTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.MiddleEllipsis)
                            }
                            AppIcon(AppIcons.arrowRight, "Abrir ${vinculo.titulo}", tint = AppTheme.colorScheme.primary)
                        }
                    } else {
                        Column(modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceExtraSmall)) {
                            AppText(vinculo.titulo, typography = AppTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                            AppText("Todavía no tiene más detalle visible para este turno.", color = AppTheme.colorScheme.onSurfaceVariant, typography = AppTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
