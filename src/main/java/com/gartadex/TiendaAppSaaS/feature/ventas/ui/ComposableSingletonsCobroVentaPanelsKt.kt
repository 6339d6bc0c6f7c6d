/*
 * Holds fixed composable content blocks for the sale collection panels: row contents that serve as
 * button labels, and sample screens that show the credit management panel and the payment panel
 * filled with sample data. Each sample screen has a wrapper block that places its panel inside an
 * AppSurface painted with the theme background, so a wrapper and the block it reads go together.
 * Each wrapper reads its content field only when it runs.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.datetime.LocalDate

@Suppress("FunctionName")
internal object ComposableSingletonsCobroVentaPanelsKt {
    @JvmField
    val lambda_908624864: @Composable (RowScope.() -> Unit) = @Composable {
    }

    @JvmField
    val lambda_minus1553168487: @Composable (RowScope.() -> Unit) = @Composable {
        // The icon has a null content description, so accessibility services read only the text
        // label that follows it.
        AppIcon(
            imageVector = AppIcons.addCard,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        // The spacer of spaceMedium width keeps the icon and the text apart inside the row;
        // without it they would touch.
        Spacer(modifier = Modifier.width(Dimens.spaceMedium))
        AppText(text = "Registrar abono")
    }

    @JvmField
    val lambda_615306470: @Composable (RowScope.() -> Unit) = @Composable {
        AppIcon(
            imageVector = AppIcons.checkCircle,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        Spacer(modifier = Modifier.width(Dimens.spaceMedium))
        // Same icon, spacer and text layout as the payment label above, with a different icon and
        // text.
        AppText(text = "Saldar total de factura")
    }

    @JvmField
    val lambda_minus801370424: @Composable (RowScope.() -> Unit) = @Composable {
        AppText(text = "Regresar")
    }

    @JvmField
    val lambda_minus2057624371: @Composable (RowScope.() -> Unit) = @Composable {
        // This field and the one three blocks below hold identical text; the same holds for the
        // two "Listo" blocks, so editing one leaves the other unchanged.
        AppText(text = "Reintentar")
    }

    @JvmField
    val lambda_379743958: @Composable (RowScope.() -> Unit) = @Composable {
        AppText(text = "Listo")
    }

    @JvmField
    val lambda_minus876509989: @Composable (RowScope.() -> Unit) = @Composable {
        AppText(text = "Reintentar")
    }

    @JvmField
    val lambda_1276706427: @Composable (RowScope.() -> Unit) = @Composable {
        AppText(text = "Listo")
    }

    @JvmField
    val lambda_minus786185050: @Composable (RowScope.() -> Unit) = @Composable {
        AppText(text = "Cancelar")
    }

    @JvmField
    val lambda_minus241745153: @Composable (RowScope.() -> Unit) = @Composable {
        AppText(text = "Guardar")
    }

    @JvmField
    val lambda_minus141572647: @Composable (() -> Unit) = @Composable {
        // Sample credit screen: sample sale detail, a fixed current date and four no-op callbacks
        // passed by position, so their order must follow the panel's parameter order.
        GestionCreditoPanel(
            detalle = ventaCreditoEjemplo(),
            hoy = LocalDate(2026, 10, 21),
            {},
            {},
            {},
            {},
            Modifier.fillMaxSize()
        )
    }

    @JvmField
    val lambda_minus2078468840: @Composable (() -> Unit) = @Composable {
        // The background colour comes from AppTheme at composition time, so the sample follows the
        // active theme.
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = lambda_minus141572647
        )
    }

    @JvmField
    val lambda_minus2138835282: @Composable (() -> Unit) = @Composable {
        // Hidden form state with a 50,000 draft below the 60,000 maximum and a source already
        // selected, while fuentesCobro is empty.
        AbonoPanel(
            detalle = ventaCreditoEjemplo(),
            formUi = AbonoFormUi(
                visible = false,
                montoDraft = 50_000L,
                montoMaximo = 60_000L,
                fuenteSeleccionada = FuenteCobroItemResponse(
                    null,
                    fuenteId = 7L,
                    tipo = "CAJA_OPERATIVA",
                    nombreVisible = "Caja principal",
                    responsableNombre = "Luc\u00eda Torres",
                    puedeRecibirPagoIndependiente = true,
                    metodosCobroVigentes = listOf("EFECTIVO")
                )
            ),
            fuentesCobro = emptyList(),
            aplicarTotal = false,
            actions = AbonoCallbacks(),
            modifier = Modifier.fillMaxSize()
        )
    }

    @JvmField
    val lambda_219235821: @Composable (() -> Unit) = @Composable {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = lambda_minus2138835282
        )
    }

    @JvmField
    val lambda_161241683: @Composable (() -> Unit) = @Composable {
        // Visible form with TRANSFERENCIA as the method, a 110,000 draft and a network error
        // message set in errorFormulario, to show how the panel renders a form error.
        AbonoPanel(
            detalle = ventaCreditoEjemplo(),
            formUi = AbonoFormUi(
                visible = true,
                metodo = TipoPagoVenta.TRANSFERENCIA,
                montoDraft = 110_000L,
                errorFormulario = "Error de red: timeout"
            ),
            fuentesCobro = emptyList(),
            aplicarTotal = false,
            actions = AbonoCallbacks(),
            modifier = Modifier.fillMaxSize()
        )
    }

    @JvmField
    val lambda_minus593975500: @Composable (() -> Unit) = @Composable {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = lambda_161241683
        )
    }
}
