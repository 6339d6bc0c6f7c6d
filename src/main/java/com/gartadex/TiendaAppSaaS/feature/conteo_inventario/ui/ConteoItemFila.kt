package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Fuera de "EN_CONTEO" el item está terminado; dentro, sin registros aún no se empezó a contar. */
fun ConteoItemResponse.grupoRevision(): GrupoRevision = when {
    // The state is checked first, so an item outside "EN_CONTEO" with no records is TERMINADOS,
    // not SIN_EMPEZAR.
    estado != "EN_CONTEO" -> GrupoRevision.TERMINADOS
    registros.isNullOrEmpty() -> GrupoRevision.SIN_EMPEZAR
    else -> GrupoRevision.EN_CONTEO
}

/**
 * With no productoNombre, the id is shown instead, e.g. id 12 gives "Producto #12".
 */
private fun ConteoItemResponse.nombre(): String = productoNombre ?: "Producto #$productoId"

/**
 * Null records and null cantidadBase both count as zero, so an item with no records totals
 * Decimal.ZERO.
 */
private fun ConteoItemResponse.totalContado(): Decimal =
    (registros.orEmpty()).fold(Decimal.ZERO) { acc, r -> acc.mas(r.cantidadBase ?: Decimal.ZERO) }

@Composable
fun ConteoItemFila(
    item: ConteoItemResponse,
    thumb: String?,
    ctx: ConteoItemContexto,
    acciones: ConteoItemAcciones,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Computed once so the subtitle and the trailing button or label always agree on the group.
    val sinEmpezar = item.grupoRevision() == GrupoRevision.SIN_EMPEZAR
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProductoMiniatura(item.nombre(), thumb)
        // Weight 1 lets the texts take only the leftover width, so long names get an ellipsis
        // rather than pushing the trailing controls out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            AppText(
                item.nombre(), style = ty.bodySmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            if (sinEmpezar) AppText(
                listOfNotNull(item.productoCodigo, "Sin registros").joinToString("   "),
                style = ty.labelSmall, color = cs.onSurfaceVariant, maxLines = 1,
            ) else ResultadoTerminado(item, ctx.esBorrador)
        }
        if (ctx.enAccion) AppCircularProgressIndicator(Modifier.size(16.dp), strokeWidth = Dimens.progressStroke)
        // Sin registros: botón para empezar a contar; en los demás grupos, la etiqueta del resultado.
        if (sinEmpezar) {
            // The button is shown only when operable; while bloqueado it stays visible but
            // disabled.
            if (ctx.operable) AppTonalButton(onClick = acciones.onRegistro, enabled = !ctx.bloqueado) { AppText("Contar") }
        } else {
            EtiquetaResultado(item)
        }
        MenuItem(item, ctx, acciones)
    }
}
