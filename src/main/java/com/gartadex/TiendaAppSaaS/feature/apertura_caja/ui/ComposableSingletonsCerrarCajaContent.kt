/*
 * Holds the fixed composable pieces of the cash-register closing screen as values of one object,
 * so each lambda is built once and the same instance is handed to every caller. The short label
 * lambdas with a RowScope receiver fill row-shaped content slots, while the receiver-less ones
 * fill plain composable slots. Two preview lambdas build sample form and summary data and render
 * the confirmation dialog and the summary card with no-op callbacks. The last preview wraps the
 * summary preview in a themed surface, so it depends on that preview already being initialized.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DesgloseTurnoItem
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.ResumenCierreTurnoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Properties are initialized in declaration order when the object is first accessed. The final
 * preview reads the summary preview declared above it, so moving that one below would hand it an
 * uninitialized value.
 */
internal object ComposableSingletonsCerrarCajaContent {

    // -- Lambdas extraídas --
    val lambda1_cancelLabel: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }

    /**
     * Unlike the other labels, this one has no RowScope receiver, so it only fits slots typed as a
     * plain composable.
     */
    val lambda2_digitarMontoLabel: @Composable () -> Unit = {
        AppText(text = "Digitar monto")
    }

    val lambda3_retryLabel: @Composable RowScope.() -> Unit = {
        AppText(text = "Reintentar")
    }

    /**
     * The icon has no content description, so the trailing text is what accessibility services
     * read. The 4 dp spacer keeps the icon and the text apart inside the row.
     */
    val lambda4_addTransferContent: @Composable RowScope.() -> Unit = {
        AppIcon(
                imageVector = AppIcons.Add,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        AppText(text = "Agregar traslado")
    }

    val lambda5_regresarLabel: @Composable RowScope.() -> Unit = {
        AppText(text = "Regresar a distribuir")
    }

    val lambda6_reviewLabel: @Composable RowScope.() -> Unit = {
        AppText(text = "Revisar")
    }

    val lambda7_confirmCloseLabel: @Composable RowScope.() -> Unit = {
        AppText(text = "Sí, cerrar turno")
    }

    val lambda8_doneLabel: @Composable RowScope.() -> Unit = {
        AppText(text = "Listo")
    }

    /**
     * Amounts are in centavos. The 125_000 counted equals the 50_000 left in the drawer plus the
     * 75_000 moved to the vault, that is 1250.00 = 500.00 + 750.00, so the sample describes a
     * count that is fully distributed.
     */
    val lambda9_confirmDialogPreview: @Composable () -> Unit = {
        val formState =
                CerrarCajaFormState(
                        conteoMontoCentavos = 125_000L,
                        montoQueQuedaCentavos = 50_000L,
                        traslados =
                                listOf(
                                        TrasladoCierreFormItem(
                                                bovedaDestinoId = 2L,
                                                bovedaDestinoNombre = "Bóveda principal",
                                                montoEfectivoCentavos = 75_000L,
                                        ),
                                ),
                )
        ConfirmarCierreDialog(
                formState = formState,
                isSubmitting = false,
                onConfirm = {},
                onDismiss = {},
        )
    }

    /**
     * The sample summary is self-consistent: a 500.00 initial fund plus 900.00 of income minus
     * 150.00 of expenses gives the 1250.00 expected. The form's 124_000 centavos counts 1240.00,
     * ten below that figure. The callbacks are empty and enabled is false, so the card renders
     * without reacting to input.
     */
    val lambda10_resumenTurnoPreview: @Composable () -> Unit = {
        val resumen =
                ResumenCierreTurnoResponse(
                        turnoId = 1L,
                        fondoInicial = Decimal("500.00"),
                        efectivoEsperado = Decimal("1250.00"),
                        desglose =
                                listOf(
                                        DesgloseTurnoItem(
                                                tipo = "INGRESO",
                                                subtipo = "VENTA",
                                                cantidad = 18,
                                                montoTotal = Decimal("900.00"),
                                        ),
                                        DesgloseTurnoItem(
                                                tipo = "EGRESO",
                                                subtipo = "GASTO",
                                                cantidad = 2,
                                                montoTotal = Decimal("150.00"),
                                        ),
                                ),
                )
        ResumenTurnoCard(
                resumen = resumen,
                enabled = false,
                errorMessage = null,
                onEnabledChange = {},
                formState = CerrarCajaFormState(conteoMontoCentavos = 124_000L),
        )
    }

    // Vista previa del resumen sobre la superficie del tema
    val lambda11_surfacePreview: @Composable () -> Unit = {
        AppSurface(
                color = AppTheme.colorScheme.surface,
                content = lambda10_resumenTurnoPreview,
        )
    }
}
