/*
 * Holds fixed composable content for lot cards and lot reference panels. Sample lots are built by
 * copying loteBase, grouping them with agruparPorLote, and passing them to LoteCard. Each inner
 * layout lambda is wrapped by a later lambda that places it on an AppSurface. Those wrappers read
 * their content from properties declared earlier in the object, so the declaration order matters.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteReferenciaResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.agruparPorLote
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object ComposableSingletonsInventarioLotesKt {
    /**
     * The RowScope receiver means this can only be used in a slot that supplies a row scope; it
     * draws just the retry label.
     */
    internal val lambda1904056446: @Composable RowScope.() -> Unit = {
        AppText(text = "Reintentar")
    }

    /**
     * Builds three grouped lots and draws their cards in a column: agrupado, then negativo, then
     * repartido, even though repartido is computed first.
     */
    internal val lambda599378205: @Composable () -> Unit = {
        Column(
                modifier = Modifier.padding(Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // Same lot spread over two branches
            val repartido = agruparPorLote(
                    listOf(
                            loteBase.copy(
                                    sucursalNombre = "Central",
                                    stockCantidad = Decimal("10"),
                                    cantidadReal = Decimal("5")
                            ),
                            loteBase.copy(
                                    sucursalNombre = "Sala",
                                    stockCantidad = Decimal("10"),
                                    cantidadReal = Decimal("5")
                            )
                    )
            ).first()
            // Each call groups a one-element or two-element list, then .first() keeps only the
            // first group; an empty result would throw instead of drawing nothing.
            val agrupado = agruparPorLote(listOf(loteBase)).first()
            LoteCard(lote = agrupado, contexto = contextoEjemplo(primerLoteUnidad = true), {}, {})

            // Copy with id 2, no code or expiry, zero cantidadReal and esLoteInicial set;
            // stockCantidad is still inherited from loteBase.
            val negativo = agruparPorLote(
                    listOf(
                            loteBase.copy(
                                    id = 2,
                                    codigoLote = null,
                                    fechaVencimiento = null,
                                    cantidadReal = Decimal.ZERO,
                                    esLoteInicial = true
                            )
                    )
            ).first()
            // This is the only card in the column whose context is built with primerLoteUnidad set
            // to false.
            LoteCard(lote = negativo, contexto = contextoEjemplo(primerLoteUnidad = false), {}, {})

            // The two source copies differ only in sucursalNombre, each with stock 10 and real 5,
            // so this card shows what agruparPorLote made of them.
            LoteCard(lote = repartido, contexto = contextoEjemplo(primerLoteUnidad = true), {}, {})
        }
    }

    /**
     * Object properties initialise in declaration order, so lambda599378205 must stay above this
     * line or content would be read as null.
     */
    internal val lambda1152961636: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = lambda599378205)
    }

    internal val lambda258387483: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(Dimens.spaceLarge)) {
            // A single lot with cantidadReal 30 and a fixed expiry string, shown alone in a padded
            // box.
            val lote = agruparPorLote(
                    listOf(
                            loteBase.copy(
                                    cantidadReal = Decimal("30"),
                                    fechaVencimiento = "2026-11-20"
                            )
                    )
            ).first()
            LoteCard(lote = lote, contexto = contextoEjemplo(primerLoteUnidad = true), {}, {})
        }
    }

    /**
     * As above, this depends on lambda258387483 being declared earlier.
     */
    internal val lambda496829700: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = lambda258387483)
    }

    internal val lambda2021593820: @Composable () -> Unit = {
        Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // Shows the shared referenciaEjemplo with primerLoteUnidad true.
            ReferenciaLoteContent(referencia = referenciaEjemplo, primerLoteUnidad = true)
        }
    }

    /**
     * Uses the surface colour rather than the background colour used by the card wrappers.
     */
    internal val lambda1462237379: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.surface, content = lambda2021593820)
    }

    internal val lambda259794601: @Composable () -> Unit = {
        Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // The reference is built inline with only tipo and descripcion, and primerLoteUnidad
            // is false.
            ReferenciaLoteContent(
                    referencia = LoteReferenciaResponse(
                            tipo = "AJUSTE_POSITIVO",
                            descripcion = "Ajuste positivo por conteo físico de inventario."
                    ),
                    primerLoteUnidad = false
            )
        }
    }

    /**
     * This depends on lambda259794601 being initialised first.
     */
    internal val lambda91078408: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.surface, content = lambda259794601)
    }

}
