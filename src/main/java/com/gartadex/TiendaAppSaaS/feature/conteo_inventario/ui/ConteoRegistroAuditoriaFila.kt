/*
 * Renders one audited inventory count record as a clickable list row. The row shows a product
 * thumbnail and name, an optional line with the quantity typed in a presentation, and a wrapping
 * line of traceability data (who recorded it, warehouse, time). A right-hand column shows the base
 * quantity and the cost figures the record's flags allow. FilaRegistroAuditoria lays out the row,
 * MetaRegistro draws each traceability item, and equivalenciaTecleada decides whether the
 * typed-quantity line appears. The row keeps no state: the caller supplies focus and the click
 * handler, and the sample records feed the light and dark previews.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroAuditoriaResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

import kotlin.collections.listOf

/** Fila de un registro de auditoría, con thumbnail, equivalencia y una línea de trazabilidad. */
@Composable
fun FilaRegistroAuditoria(
    registro: ConteoRegistroAuditoriaResponse,
    thumb: String?,
    enfocada: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The fallback applies only when productoNombre is null, so a product with id 101 and no name
    // shows as "Producto #101". An empty string is shown as it is.
    val nombre = registro.productoNombre ?: "Producto #${registro.productoId}"

    // clip comes before border and clickable, so the focus border and click feedback follow the
    // small shape. An unfocused row chains a plain Modifier instead of a border. Padding sits
    // inside clickable, so the padded area also responds to clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .then(
                if (enfocada) Modifier.border(
                    Dimens.focusBorderWidth,
                    cs.primary,
                    AppTheme.shapes.small,
                ) else Modifier,
            )
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProductoMiniatura(nombre, thumb)

        // weight(1f) gives this column whatever width is left after the thumbnail, the numbers
        // column and the chevron. Long names are therefore ellipsized at two lines instead of
        // pushing the quantities off screen.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppText(
                nombre,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = ty.bodyMedium,
            )
            // A null result leaves out the whole line, so a record without a presentation shows
            // only its name and traceability data.
            equivalenciaTecleada(registro)?.let {
                AppText(
                    it,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = ty.labelSmall,
                )
            }
            // FlowRow wraps items onto extra lines when the row is narrow. Each item is skipped
            // when it is null or blank, so this row can end up empty.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                registro.registradoPorNombre?.takeIf { it.isNotBlank() }?.let {
                    MetaRegistro(AppIcons.person, it)
                }
                registro.bodegaNombre?.takeIf { it.isNotBlank() }?.let {
                    MetaRegistro(AppIcons.warehouse, it)
                }
                registro.fechaRegistro?.takeIf { it.isNotBlank() }?.let {
                    // The raw fechaRegistro string goes straight to formatFechaLarga. The blank
                    // check above keeps empty strings from reaching it.
                    MetaRegistro(AppIcons.schedule, formatFechaLarga(it))
                }
            }
        }

        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Bottom alignment lines up the smaller unit label with the foot of the larger
            // quantity figure.
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                // A missing cantidadBase shows "—" rather than nothing, so the numbers column
                // keeps its top line. For the first sample the value 48 goes through
                // textoCantidad.
                AppText(
                    registro.cantidadBase?.let { textoCantidad(it) } ?: "—",
                    color = cs.primary,
                    fontWeight = FontWeight.Bold,
                    style = ty.titleSmall.merge(TNUM),
                    maxLines = 1,
                )
                registro.unidadBaseAbreviatura?.takeIf { it.isNotBlank() }?.let {
                    AppText(
                        it,
                        color = cs.primary,
                        maxLines = 1,
                        style = ty.labelSmall,
                    )
                }
            }
            // Each cost line depends on its own permission flag from the response. A record can
            // therefore show the subtotal, the unit cost, both or neither. When a line is allowed
            // but its value is null, a dash placeholder is shown instead.
            if (registro.puedeVerCostoTotal) {
                AppText(
                    registro.subtotalEstimado?.formatCurrencyWithSymbol() ?: "—",
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = ty.labelMedium.merge(TNUM),
                )
            }
            // The unit cost gets the " c/u" suffix whether a value is present or not. For the
            // first sample, 5.00 is formatted by formatCurrencyWithSymbol and then suffixed.
            if (registro.puedeVerCostoUnitario) {
                AppText(
                    registro.costoUnitarioEstimado
                        ?.let { it.formatCurrencyWithSymbol() + " c/u" } ?: "— c/u",
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    style = ty.labelSmall.merge(TNUM),
                )
            }
        }

        // The chevron is decorative: its content description is null and it takes no clicks of its
        // own, because the whole row handles the click.
        AppIcon(
            AppIcons.chevronRight,
            null,
            modifier = Modifier.size(20.dp),
            tint = cs.onSurfaceVariant,
        )
    }
}

/** Pieza de metadato de trazabilidad con icono pequeño. */
@Composable
private fun MetaRegistro(icono: ImageVector, texto: String) {
    val cs = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // The icon uses onSurfaceVariant at 70% alpha, so it reads lighter than the text next to
        // it, and it is sized at 12dp to match labelSmall.
        AppIcon(
            icono,
            null,
            modifier = Modifier.size(12.dp),
            tint = cs.onSurfaceVariant.copy(alpha = 0.7f),
        )
        AppText(
            texto,
            color = cs.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = AppTheme.typography.labelSmall,
        )
    }
}

/** "tecleó 2 Caja" solo cuando hay presentación real; "1 und" ya lo muestra el número. */
private fun equivalenciaTecleada(registro: ConteoRegistroAuditoriaResponse): String? {
    // The presentation name and the typed quantity are both required, and either one missing
    // returns null. The first sample has "Caja" with quantity 2 and so produces a line. The second
    // sample has no presentation and produces none.
    val presentacion = registro.presentacionNombre?.takeIf { it.isNotBlank() } ?: return null
    val tecleada = registro.cantidadPresentacion ?: return null
    return "tecleó ${textoCantidad(tecleada)} $presentacion"
}

/* ---------------- Previas (desktop) ---------------- */

fun registrosAuditoriaEjemplo(): List<ConteoRegistroAuditoriaResponse> = listOf(
    ConteoRegistroAuditoriaResponse(
        id = 1,
        itemId = 11,
        productoId = 101,
        productoNombre = "Coca-Cola 600ml",
        bodegaId = 1,
        bodegaNombre = "Tienda principal",
        presentacionId = 2,
        presentacionNombre = "Caja",
        unidadBaseAbreviatura = "und",
        cantidadPresentacion = Decimal("2"),
        cantidadBase = Decimal("48"),
        registradoPorNombre = "Cajero Demo",
        fechaRegistro = "2026-11-05T08:14:00",
        costoUnitarioEstimado = Decimal("5.00"),
        subtotalEstimado = Decimal("240.00"),
        puedeVerCostoUnitario = true,
        puedeVerCostoTotal = true,
    ),
    ConteoRegistroAuditoriaResponse(
        id = 2,
        itemId = 12,
        productoId = 102,
        productoNombre = "Agua pura 500ml",
        bodegaId = 2,
        bodegaNombre = "Almacén central",
        unidadBaseAbreviatura = "und",
        cantidadBase = Decimal("12"),
        registradoPorNombre = "Bodeguero Demo",
        fechaRegistro = "2026-11-05T09:30:00",
        puedeVerCostoUnitario = true,
        puedeVerCostoTotal = true,
    ),
)

/**
 * In the light preview, both sample rows are stacked and the focus border appears only on the row
 * whose id is 1L. The thumbnail is null in both rows.
 */
@Preview(name = "Fila de registro de auditoría", widthDp = 520, heightDp = 200)
@Composable
private fun FilaRegistroAuditoriaPreview() {
    TiendaAppSaaSTheme {
        androidx.compose.foundation.layout.Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            registrosAuditoriaEjemplo().forEach { registro ->
                FilaRegistroAuditoria(
                    registro = registro,
                    thumb = null,
                    enfocada = registro.id == 1L,
                    onClick = {},
                )
            }
        }
    }
}

/**
 * The dark preview renders only the first sample, focused, so that the border, the typed-quantity
 * line and both cost lines are all visible against the dark scheme.
 */
@Preview(name = "Fila de registro de auditoría oscuro", widthDp = 520, heightDp = 200)
@Composable
private fun FilaRegistroAuditoriaOscuroPreview() {
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        FilaRegistroAuditoria(
            registro = registrosAuditoriaEjemplo().first(),
            thumb = null,
            enfocada = true,
            onClick = {},
        )
    }
}
