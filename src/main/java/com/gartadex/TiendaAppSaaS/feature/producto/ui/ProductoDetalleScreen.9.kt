package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse

// Inventory section: stock, display, minimum, replenishment and expiry fields.
@Composable
private fun Inventario(
    p: ProductoDetalleBasicoResponse,
    nivel: NivelInventario,
    onEditarExistencia: (() -> Unit)?
) {
    val cs = AppTheme.colorScheme
    // This level flag only switches labels between the simpler on-hand wording and the full
    // inventory wording.
    val aMano = nivel.permiteExistenciaAMano
    // When stock is tracked but stockActual is null, the field shows zero. Only untracked products
    // get the dash.
    val existencia = if (p.controlaStock) (p.stockActual ?: Decimal.ZERO).sinCeros() else "\u2014"

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        TituloBloque(if (aMano) "Existencia" else "Inventario") {
            when {
                // Order matters: the stock-control check comes first, so a product that doesn't
                // track stock never shows a low-stock chip, even when stockBajo is true.
                !p.controlaStock -> AccionChip(
                    "Sin control de stock",
                    AppIcons.info,
                    Mostaza,
                    cs.surfaceContainerHigh
                )
                p.stockBajo -> AccionChip(
                    if (aMano) "Stock bajo" else "Stock bajo mínimo",
                    AppIcons.warning,
                    Mostaza,
                    RojoMoneda.copy(alpha = 0.14f),
                    modifier = Modifier.heightIn(min = 44.dp)
                )
                else -> AccionChip(
                    if (aMano) "Disponible" else "Inventario normal",
                    AppIcons.check,
                    VerdeMoneda,
                    VerdeMoneda.copy(alpha = 0.14f)
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            CampoLectura(
                existencia,
                if (aMano) "Existencia" else "Stock actual",
                AppIcons.warehouse,
                Modifier.weight(1f),
                alFinal = true,
                accion = onEditarExistencia?.let { it -> { it() } }
            )
            // With advanced modules, this row holds three equal weights, each about a third of the
            // width. Otherwise it holds two, each half the width.
            if (nivel.muestraModulosAvanzados) {
                CampoLectura(
                    p.stockExhibicion?.sinCeros() ?: "N/D",
                    "Exhibición",
                    AppIcons.store,
                    Modifier.weight(1f),
                    alFinal = true
                )
            }
            // Optional quantities show "N/D" when null, unlike stock, which falls back to zero.
            CampoLectura(
                p.stockMinimo?.sinCeros() ?: "N/D",
                "Mínimo",
                AppIcons.warning,
                Modifier.weight(1f),
                alFinal = true
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            CampoLectura(
                p.nivelReposicion?.sinCeros() ?: "N/D",
                "Reposición",
                AppIcons.shoppingCart,
                Modifier.weight(1f),
                alFinal = true
            )
            CampoLectura(
                if (p.requiereVencimiento) "Sí" else "No",
                "Vencimiento",
                AppIcons.dateRange,
                Modifier.weight(1f)
            )
            // Keeps the columns aligned with the three-field row above.
            if (nivel.muestraModulosAvanzados) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
