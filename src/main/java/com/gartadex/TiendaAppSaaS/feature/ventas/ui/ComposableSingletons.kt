/*
 * Holds ready-made composable lambdas for the sales printing UI as fields of a nested object, so
 * each is built once and can be reused. Two render the document dialog content with sample titles
 * and empty callbacks, one with an action in progress and one without. One draws a "Cancelar"
 * label as row content, and one stacks the inline print banner in its Imprimiendo, Exito and Error
 * states. The lambdas share no state and need no call order.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletons {
    object ImpresionVentaKt {
        /**
         * Shows the dialog while COMPARTIR is in progress; the empty callbacks leave every button
         * inert, so only the layout is exercised.
         */
        internal val `lambda$1660340869`: @Composable () -> Unit = {
            ContenidoDocumentoDialog(
                accionEnCurso = AccionDocumentoVenta.COMPARTIR,
                tituloDocumentoElectronico = "Factura electrónica",
                tituloNotaVenta = "Nota de venta",
                onCompartirElectronico = {},
                onCompartirNotaVenta = {},
                onDescargarNotaVenta = {},
            )
        }

        /**
         * Typed as a RowScope extension so it fits a row-shaped content slot; it only draws the
         * text.
         */
        internal val `lambda$1920330255`: @Composable RowScope.() -> Unit = {
            AppText("Cancelar")
        }

        // Preview without an action in progress: the action parameter keeps its default.
        internal val `lambda$-556588970`: @Composable () -> Unit = {
            ContenidoDocumentoDialog(
                tituloDocumentoElectronico = "Factura electrónica",
                tituloNotaVenta = "Nota de venta",
                onCompartirElectronico = {},
                onCompartirNotaVenta = {},
                onDescargarNotaVenta = {},
            )
        }

        /**
         * The banners are padded by Dimens.spaceExtraLarge, spaced by Dimens.spaceMedium and
         * start-aligned, so the states can be compared one above another.
         */
        internal val `lambda$628040035`: @Composable () -> Unit = {
            Column(
                modifier = Modifier.padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                horizontalAlignment = Alignment.Start,
            ) {
                ImpresionInlineBanner(
                    estado = EstadoImpresion.Imprimiendo,
                    onReintentar = {},
                )
                ImpresionInlineBanner(
                    estado = EstadoImpresion.Exito,
                    onReintentar = {},
                )
                // Error carries both a message and a code; with onReintentar empty, a retry tap
                // does nothing.
                ImpresionInlineBanner(
                    estado = EstadoImpresion.Error(
                        mensaje = "No se pudo conectar con la impresora en 192.168.1.50:9100.",
                        code = "Red",
                    ),
                    onReintentar = {},
                )
            }
        }
    }
}
