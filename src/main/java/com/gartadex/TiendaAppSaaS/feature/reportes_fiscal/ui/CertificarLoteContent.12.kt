package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LotesConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton

/** Línea de estado del lote, por color y símbolo de forma. */
@Composable
private fun EstadoLoteLinea(
    estado: EstadoLote,
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    // Any state other than Certificando or Certificado, PendienteConfirmar included, falls into
    // else and shows the timeout error label in the error colour.
    val (etiqueta, color, simbolo) = when (estado) {
        is EstadoLote.Certificando ->
            Triple(
                "Certificando... intento ${estado.intento}/${estado.maximo}", cs.onSurfaceVariant, "⟳",
            )

        is EstadoLote.Certificado ->
            Triple(
                "Certificado · clave certificada", cs.primary, "✓",
            )

        else ->
            Triple(
                "Error: expiró el tiempo, reintentar", cs.error, "!",
            )
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The symbol repeats the state as a shape, so the line is not told apart by colour alone.
        AppText(
            text = simbolo,
            color = color,
            style =
                ty.labelSmall.copy(
                    fontWeight = FontWeight.Black,
                ),
        )
        AppText(
            text = etiqueta,
            color = color,
            style = ty.labelSmall,
        )
    }
}

/** Área táctil mínima (44dp) toda la fila, incluida la flecha; clip explícito
 *  para que el ripple no salga de la card redondeada. */
@Composable
private fun Modifier.plegable(onClick: () -> Unit): Modifier =
    this
        .fillMaxWidth()
        .clip(MaterialTheme.shapes.large)
        .defaultMinSize(minHeight = 44.dp)
        .clickable(
            role = Role.Button,
            onClickLabel = "Expandir o plegar ventas del lote",
            onClick = onClick,
        )

/**
 * Body of a lote card: a foldable header with the total and how much of the cap is used, a status
 * and action row, and the sales list shown only while abierto is true.
 */
@Composable
private fun ColumnScope.LoteCardContent(
    cs: ColorScheme,
    ty: Typography,
    numero: Int,
    ventas: List<Venta>,
    primera: String?,
    ultima: String?,
    total: Decimal,
    usoTope: Float,
    estado: EstadoLote?,
    abierto: Boolean,
    certificando: Boolean,
    onToggle: () -> Unit,
    onCertificar: () -> Unit,
    onReintentar: () -> Unit,
    onExcluir: (Venta) -> Unit,
    onVer: (Venta) -> Unit,
    editable: Boolean,
) {
    // Only this first column carries the toggle click; the action row below sits outside it, so
    // tapping Certificar or Reintentar never folds or unfolds the card.
    Column {
        // Fila plegable: área táctil mínima (44dp) toda la fila, incluida la flecha.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .plegable(onToggle)
                    .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // Número y conteo del lote a la izquierda; el importe y la
                // flecha de plegado a la derecha.
                val rango =
                    if (primera != null && ultima != null && primera != ultima) {
                        "${ventas.size} ventas de $primera a $ultima"
                    } else {
                        "${ventas.size} ventas"
                    }
                TileFiscal(cs.primaryContainer) {
                    AppText(
                        text = "$numero",
                        color = cs.onPrimaryContainer,
                        style = ty.labelLarge,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = "Lote $numero",
                        color = cs.onSurface,
                        style = ty.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                    AppText(
                        text = rango,
                        color = cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                }
                AppText(
                    text = total.formatCurrencyWithSymbol(),
                    color = cs.onSurface,
                    style = ty.titleSmall.merge(TNUM_FISCAL),
                    fontWeight = FontWeight.SemiBold,
                )
                // The icon's description follows the fold state, so screen readers announce the
                // action that a tap will do.
                AppIcon(
                    icon = if (abierto) AppIcons.expandLess else AppIcons.expandMore,
                    contentDescription = if (abierto) "Ocultar ventas" else "Ver ventas",
                    tint = cs.onSurfaceVariant,
                )
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The bar shows usoTope; the text beside it names the cap it is measured against.
                BarraTope(usoTope, Modifier.weight(1f))
                AppText(
                    text =
                        "de " +
                            LotesConsolidacion.TOPE_CONSUMIDOR_FINAL
                                .formatCurrencyWithSymbol(),
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                )
            }
        }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.spaceLarge,
                        end = Dimens.spaceMedium,
                        bottom = Dimens.spaceMedium,
                    ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // Without a state the box stays empty but still takes the weight, keeping the
                // button pushed to the end.
                val cualquierEstado = estado
                if (cualquierEstado != null) {
                    EstadoLoteLinea(cualquierEstado)
                }
            }
            // Sólo sin estado, con error o pendiente de confirmar hay botón de acción.
            when (estado) {
                // Both no state and Error call onCertificar, so a retry after an error restarts
                // certification; PendienteConfirmar instead calls onReintentar. Certificando,
                // Certificado and any other state get no button. Buttons stay disabled while
                // certificando is true, so a second request can't start during a running one.
                null, is EstadoLote.Error ->
                    AppTonalButton(
                        onClick = onCertificar,
                        enabled = !certificando,
                    ) {
                        // Same onCertificar action in both branches; only the label changes,
                        // "Certificar lote" for a lote with no state and "Reintentar" after an
                        // error.
                        when (estado) {
                            null ->
                                AppText("Certificar lote", fontWeight = FontWeight.Bold)

                            else ->
                                AppText("Reintentar", fontWeight = FontWeight.Bold)
                        }
                    }

                EstadoLote.PendienteConfirmar ->
                    AppTonalButton(
                        onClick = onReintentar,
                        enabled = !certificando,
                    ) {
                        AppText("Reintentar", fontWeight = FontWeight.Bold)
                    }

                else -> {}
            }
        }

        // The sales list enters and leaves the composition with an animation; this
        // AnimatedVisibility scope is handed to the list.
        AnimatedVisibility(visible = abierto) {
            LoteCardVentas(
                ventas = ventas,
                onExcluir = onExcluir,
                onVer = onVer,
                editable = editable,
                scope = this,
            )
        }
    }
}
