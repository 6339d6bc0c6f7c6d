package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
fun ConteoItemEnConteoCard(
    item: ConteoItemResponse,
    thumb: String?,
    ctx: ConteoItemContexto,
    acciones: ConteoItemAcciones,
    registrosAbiertos: Boolean,
    onAlternarRegistros: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // A null list is treated as empty, so the count shows 0 and the finish button stays disabled.
    val registros = item.registros ?: emptyList()
    // The comparison is on the raw date string, so "latest" means greatest in string order. A null
    // date counts as "" and loses to any dated entry. An empty list gives null, which hides the
    // "Último" text.
    val ultimo = registros.maxByOrNull { it.fechaRegistro ?: "" }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant.copy(alpha = 0.55f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Cabecera: miniatura + datos ... cantidad grande a la derecha.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            ProductoMiniatura(item.nombre(), thumb)

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                AppText(
                    item.nombre(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    fontWeight = FontWeight.SemiBold,
                    color = cs.onSurface,
                    style = ty.bodySmall,
                )
                val detalleUltimo = ultimo?.let { u ->
                    val hora = horaRegistro(u.fechaRegistro)
                    // Keeps only the first word of the name. A name without a space is kept whole.
                    val quien = u.registradoPorNombre?.substringBefore(' ')
                    // Blank parts are dropped. If both the time and the name are missing, the
                    // result is null rather than a bare "Último:" label.
                    listOfNotNull(hora.takeIf { it.isNotEmpty() }, quien).joinToString(", ")
                        .takeIf { it.isNotEmpty() }?.let { "Último: $it" }
                }
                // The code and the latest detail are joined by three spaces. If both are null, the
                // line renders empty but still takes its height.
                AppText(
                    listOfNotNull(item.productoCodigo, detalleUltimo)
                        .joinToString("   "),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                )
            }

            // Cantidad: numero grande es el dato hero; la etiqueta va debajo, subordinada.
            Column(horizontalAlignment = Alignment.End) {
                // The large figure comes from totalContado() on the item, not from summing the
                // rows shown below.
                AppText(
                    textoCantidad(item.totalContado()),
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = ty.titleLarge.merge(TNUM),
                )
                AppText(
                    listOfNotNull(item.unidadMedida, "contadas").joinToString(" "),
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                )
            }

            // The spinner sits beside the menu rather than replacing it, so the menu stays
            // reachable during an action.
            if (ctx.enAccion) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = Dimens.progressStroke,
                )
            }
            MenuItem(item, ctx, acciones)
        }

        // Enlace de registros: abre/cierra la tabla de abajo. Cualquier usuario ve el historial.
        Row(
            modifier = Modifier
                .clip(AppTheme.shapes.small)
                .clickable(onClick = onAlternarRegistros)
                .padding(horizontal = Dimens.spaceSmall, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // Counts every registro, whether or not the table is open.
            AppText(
                "${registros.size} registro(s)",
                color = cs.primary,
                fontWeight = FontWeight.SemiBold,
                style = ty.labelSmall,
            )
            // Indica el sentido del toggle: cerrado apunta al contenido (abajo),
            // abierto apunta hacia el enlace (arriba).
            AppIcon(
                if (registrosAbiertos) AppIcons.expandLess else AppIcons.expandMore,
                contentDescription = null,
                tint = cs.primary,
                modifier = Modifier.size(16.dp),
            )
        }

        // Tabla inline de registros, visible al abrir el enlace: Hora · Nombre · Cantidad · Acciones.
        if (registrosAbiertos) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.small)
                    .background(cs.surface)
                    .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
                verticalArrangement = Arrangement.Top,
            ) {
                // Rows follow the list's own order, not the date order used to pick the latest
                // entry. The divider goes only between rows, never above the first.
                registros.forEachIndexed { index, reg ->
                    if (index > 0) AppDivider()
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 32.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    ) {
                        // Rows with no date still get a time cell, so the columns stay aligned.
                        AppText(
                            horaRegistro(reg.fechaRegistro),
                            color = cs.onSurfaceVariant,
                            style = ty.labelSmall.merge(TNUM),
                        )
                        // The dash placeholder keeps the name column filled when no name came
                        // back.
                        AppText(
                            reg.registradoPorNombre ?: "—",
                            modifier = Modifier.weight(1f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            color = cs.onSurfaceVariant,
                            style = ty.labelSmall,
                        )
                        CantidadRegistro(reg)
                        // The delete action appears only for operable items. Otherwise the row
                        // stays read-only.
                        if (ctx.operable) {
                            AppTooltip("Eliminar registro") {
                                eliminarRegistroTooltip(
                                    acciones = acciones,
                                    reg = reg,
                                    ctx = ctx,
                                    cs = cs
                                )
                            }
                        }
                    }
                }
            }
        }

        // Acciones operativas, solo si el item es operable; terminar requiere al menos un registro.
        if (ctx.operable) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                AppOutlinedButton(
                    onClick = acciones.onRegistro,
                    modifier = Modifier.weight(1f),
                    enabled = !ctx.bloqueado,
                ) { registrarLabel() }
                // Finishing needs at least one registro as well as the item not being blocked.
                // Registering only needs it not blocked.
                AppButton(
                    onClick = acciones.onTerminar,
                    modifier = Modifier.weight(1f),
                    enabled = !ctx.bloqueado && registros.isNotEmpty(),
                ) { terminarLabel() }
            }
        }

    }
}
