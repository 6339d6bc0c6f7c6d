package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView

@Composable
fun ConteoProductoDelConteoPanel(
    state: ConteosUiState,
    puedeCapturar: Boolean,
    puedeQuitar: Boolean,
    callbacks: ConteoProductosCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val st = state.productoDelConteo
    val item = st.item
    val detalle = state.detalle
    val esBorrador = detalle?.estado == "BORRADOR"
    // Deleting captures needs all three: the count still in BORRADOR, capture permission, and the
    // item in EN_CONTEO. A null detalle makes esBorrador false, so nothing is deletable until the
    // detail loads.
    val puedeEliminar = esBorrador && puedeCapturar && item?.estado == "EN_CONTEO"
    // A pending confirmation dialog marks the screen busy, so delete and remove stay disabled
    // until it is confirmed or closed and a second action cannot be queued behind it.
    val ocupado = state.confirmarItem != null

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
    ) {
        EncabezadoDestino(
            titulo = item?.productoNombre ?: "Producto del conteo",
            subtitulo = item?.productoCodigo?.takeIf { it.isNotBlank() },
            cargando = st.cargando,
            onVolver = callbacks.onVolver,
            onRecargar = callbacks.onRecargar,
        )
        // The bar shows only on reload with an item already shown. On first load, the loading view
        // takes its place.
        if (item != null && st.cargando) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        when {
            // The full-screen error appears only when there is no item to show. Once an item
            // exists, errors use the inline section below and the loaded data stays visible.
            item == null && st.error != null -> ErrorStateView(
                mensaje = st.error,
                onReintentar = callbacks.onRecargar,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )

            item == null -> LoadingStateView(modifier = Modifier.weight(1f).fillMaxWidth())

            else -> {
                val registros = item.registros.orEmpty()
                // The total from cantidadContada wins when present. Otherwise the captures are
                // summed with null quantities as zero; for example 2, null and 3.5 give 5.5, and
                // no captures give zero.
                val total = item.cantidadContada ?: registros.fold(Decimal.ZERO) { acc, r ->
                    acc.mas(r.cantidadBase ?: Decimal.ZERO)
                }

                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (st.error != null) {
                        ErrorSeccionView(
                            mensaje = st.error,
                            onReintentar = callbacks.onRecargar,
                            enProgreso = st.cargando,
                        )
                    }

                    // Cabecera: foto del producto + identidad + total.
                    CabeceraProducto(item, state.thumbs[item.productoId], registros, total)

                    val reparto = repartoPorBodega(item, registros)
                    if (reparto.isNotEmpty()) {
                        AppText(
                            text = "Repartido en ${reparto.size} bodega(s)",
                            style = AppTheme.typography.labelLarge,
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // Every bar gets the same overall total.
                        reparto.forEach { BodegaBarra(it, total, item.unidadMedida) }
                    }

                    AppText(
                        text = if (registros.isEmpty()) "Capturas" else "Capturas (${registros.size} registros)",
                        style = AppTheme.typography.labelLarge,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )

                    if (registros.isEmpty()) {
                        AppText(
                            text = "Este producto está en el conteo pero todavía no tiene capturas.",
                            style = AppTheme.typography.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                    }
                    registros.forEachIndexed { index, reg ->
                        if (index > 0) AppDivider()
                        CapturaDelProducto(
                            reg = reg,
                            unidadBase = item.unidadMedida,
                            puedeEliminar = puedeEliminar,
                            habilitado = !ocupado,
                            onEliminar = remember(callbacks, item, reg) {
                                { callbacks.onEliminarRegistro(item, reg) }
                            },
                        )
                    }
                    Spacer(Modifier.height(Dimens.spaceLarge))
                }

                // Accion de layout fijo abajo, fuera del scroll: quitar el producto entero.
                if (esBorrador && puedeQuitar) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = Dimens.spaceExtraLarge,
                                vertical = Dimens.spaceLarge,
                            ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        AppTonalButton(
                            onClick = remember(callbacks, item) { { callbacks.onQuitar(item) } },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !ocupado,
                        ) { AppText("Quitar producto del conteo") }
                    }
                }
            }
        }
    }

    // The dialog sits outside the Column, so it shows whichever branch is on screen.
    state.confirmarItem?.let {
        ConfirmarAccionItemDialog(
            accion = it,
            onConfirmar = callbacks.onConfirmarAccionItem,
            onCancelar = callbacks.onCerrarAccionItem,
        )
    }
}
