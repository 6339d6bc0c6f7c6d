package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Una captura dentro de un grupo de producto: hora y fecha del registro, cantidad contada
 * (en presentación y, si aplica, equivalencia en base), bodega donde se contó y quién lo
 * registró.
 *
 * [habilitado] gobierna el botón de eliminar, que solo se muestra si [puedeEliminar].
 */
@Composable
private fun CapturaDelProducto(
    reg: ConteoRegistroResponse,
    unidadBase: String?,
    puedeEliminar: Boolean,
    habilitado: Boolean,
    onEliminar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val base = reg.cantidadBase
    // True only when the count was taken in a presentation and its base equivalence is known; only
    // then is the arrow with the base quantity shown.
    val enPresentacion = reg.presentacionId != null && base != null
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Hora como dato principal.
        Column(modifier = Modifier.width(84.dp)) {
            AppText(
                text = horaRegistro(reg.fechaRegistro),
                style = ty.labelLarge.merge(TNUM),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // Keeps the first 10 characters (yyyy-MM-dd) and reverses the dash-separated parts
            // into dd/MM/yyyy; a null fechaRegistro shows as an empty line.
            AppText(
                text = reg.fechaRegistro?.take(10)?.split("-")?.reversed()?.joinToString("/").orEmpty(),
                style = ty.labelSmall.merge(TNUM),
                color = cs.onSurfaceVariant,
                maxLines = 1,
            )
        }

        // weight(1f) gives this column the width left between the fixed 84.dp time column and the
        // delete button.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // Cantidad contada en presentación (dato principal) + equivalencia en base.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                // Without a presentation quantity the base quantity is shown instead; with
                // neither, a dash.
                AppText(
                    text = (reg.cantidadPresentacion ?: base)?.textoCantidad() ?: "—",
                    style = ty.titleMedium.merge(TNUM),
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                )
                // Unit label priority: presentation name, then the record's base abbreviation,
                // then the group's unidadBase, else empty.
                AppText(
                    text = reg.presentacionNombre ?: reg.unidadBaseAbreviatura ?: unidadBase.orEmpty(),
                    style = ty.bodySmall,
                    color = cs.onSurface,
                    maxLines = 1,
                )
                // Repeating base != null lets the compiler smart-cast base to non-null; the check
                // folded into enPresentacion does not carry that cast.
                if (enPresentacion && base != null) {
                    AppIcon(
                        AppIcons.arrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = cs.primary,
                    )
                    // trim drops the trailing space when no base unit is known.
                    AppText(
                        text = "${base.textoCantidad()} ${reg.unidadBaseAbreviatura ?: unidadBase.orEmpty()}".trim(),
                        style = ty.labelMedium.merge(TNUM),
                        color = cs.primary,
                        maxLines = 1,
                    )
                }
            }
            // Bodega + registrado por, segunda línea discreta.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // Blank or null warehouse names produce no tag at all.
                reg.bodegaNombre?.takeIf { it.isNotBlank() }?.let { bodega ->
                    SubtleTag(
                        text = bodega,
                        background = cs.secondaryContainer,
                        foreground = cs.onSecondaryContainer,
                    )
                }
                // Ellipsis keeps a long name from pushing the row wider.
                AppText(
                    text = reg.registradoPorNombre.orEmpty(),
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // Acción por captura: eliminar.
        if (puedeEliminar) {
            AppTooltip(
                text = "Eliminar captura",
            ) {
                // When habilitado is false the button stays visible but does not respond.
                IconButton(
                    onClick = onEliminar,
                    enabled = habilitado,
                ) {
                    AppIcon(
                        AppIcons.delete,
                        contentDescription = "Eliminar captura",
                        tint = cs.error,
                        modifier = Modifier.size(Dimens.iconSize),
                    )
                }
            }
        }
    }
}
