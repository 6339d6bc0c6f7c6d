/*
 * Holds reusable composable lambdas: fixed text labels for receiver-mode choices and
 * confirm/cancel actions, plus two sample renderings of CertificarFelPanel. Each sample copies
 * ventaDetalleEjemplo with felUuid cleared and its own sale timestamp, then passes a fixed
 * reference date, empty CertificarFelCallbacks and a full-size modifier.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

/**
 * Storing the lambdas as object vals means each is built once and the same instance is reused on
 * every recomposition.
 */
internal object `ComposableSingletons$CertificarFelPanelKt` {
    val `lambda$-994490952`: @Composable () -> Unit =
        { AppText("Consumidor Final") }

    val `lambda$-308663889`: @Composable () -> Unit =
        { AppText("NIT / CUI") }

    /**
     * RowScope receiver lets this label fill a row-scoped content slot, like the confirm label
     * below.
     */
    val `lambda$427352394`: @Composable RowScope.() -> Unit =
        { AppText("Cancelar") }

    val `lambda$-292606918`: @Composable RowScope.() -> Unit =
        { AppText("Sí, certificar") }

    // Sample sale with a NIT receiver already looked up
    val `lambda$1732648792`: @Composable () -> Unit = {
        CertificarFelPanel(
            ventaDetalleEjemplo().copy(felUuid = null, fechaVenta = "2026-10-18T09:15:00"),
            CertificarFelUiState(
                FelReceptorModo.NIT,
                "1234567K",
                "DISTRIBUIDORA EL CENTENARIO",
                nitConsultado = "1234567K",
            ),
            LocalDate(2026, 10, 21),
            CertificarFelCallbacks(),
            Modifier.fillMaxSize(),
        )
    }

    /**
     * Shows the NIT sample, whose state already carries a looked-up name and matching
     * nitConsultado, on a theme-background AppSurface.
     */
    val `lambda$1818408953`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = `lambda$1732648792`)
    }

    // Sample cash sale with the default (empty) state
    val `lambda$-744829909`: @Composable () -> Unit = {
        CertificarFelPanel(
            ventaDetalleEjemplo().copy(
                condicionPago = "CONTADO",
                felUuid = null,
                fechaVenta = "2026-10-10T09:15:00",
            ),
            CertificarFelUiState(),
            LocalDate(2026, 10, 21),
            CertificarFelCallbacks(),
            Modifier.fillMaxSize(),
        )
    }

    /**
     * Shows the cash sample with default CertificarFelUiState; its sale is eleven days before the
     * reference date, against three for the NIT sample.
     */
    val `lambda$507538538`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = `lambda$-744829909`)
    }
}
