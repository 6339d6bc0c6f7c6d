/*
 * Holds fixed composable lambdas for the out-of-hours dialog. Two of them render
 * FueraDeHorarioDialog with sample FueraDeHorarioLogin messages: one returns later today and one
 * returns tomorrow. The other two give the text shown inside row-scoped content slots.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Lambdas composables reutilizables de FueraDeHorarioDialog.kt.
 */
object `ComposableSingletons$FueraDeHorarioDialogKt` {
    /**
     * Sample for a same-day return time. The false flag and the two empty callbacks are passed by
     * position, so their meaning follows FueraDeHorarioDialog's parameter order.
     */
    internal val `lambda$_139613676`: @Composable () -> Unit = {
        FueraDeHorarioDialog(
            FueraDeHorarioLogin(
                mensaje =
                    "Fuera del horario de servicio (07:00-12:00 y 14:00-20:00). Puedes " +
                        "volver a entrar hoy a las 2:00 p. m. Puedes solicitar una " +
                        "extensión al administrador.",
            ),
            false,
            {},
            {},
        )
    }

    /**
     * Same call, but proximaEntradaEsManana = true marks the next entry as tomorrow instead of
     * today.
     */
    internal val `lambda$_1542091722`: @Composable () -> Unit = {
        FueraDeHorarioDialog(
            FueraDeHorarioLogin(
                mensaje =
                    "Hoy no hay servicio. Puedes volver a entrar mañana a las " +
                        "8:00 a. m.",
                proximaEntradaEsManana = true,
            ),
            false,
            {},
            {},
        )
    }

    /**
     * The RowScope receiver lets this run as content of a row-based slot.
     */
    internal val `lambda$_268744395`: @Composable RowScope.() -> Unit = {
        AppText(text = "Entendido")
    }

    internal val `lambda$_1382977234`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cerrar")
    }
}
