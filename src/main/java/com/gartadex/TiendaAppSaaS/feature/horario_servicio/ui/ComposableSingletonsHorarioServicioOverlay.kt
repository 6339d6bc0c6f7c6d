/*
 * Holds fixed sample compositions of the schedule-block overlay and its banners, built once in the
 * init block and exposed as read-only lambda properties. lambda_1 renders the overlay visible with
 * a sample message and no pending request, extension or error. lambda_2 stacks the two shift
 * banners and the admin banner in a themed, padded column, and lambda_3 supplies RowScope content.
 * The lambdas take no inputs and share no state, so callers may invoke them in any order.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Properties have no initializers and are assigned exactly once in init, so each lambda object is
 * created a single time per process.
 */
internal object ComposableSingletonsHorarioServicioOverlay {
    val lambda_1: @Composable () -> Unit

    val lambda_2: @Composable () -> Unit

    /**
     * The RowScope receiver means this lambda can only be composed inside a row-scoped content
     * slot.
     */
    val lambda_3: @Composable RowScope.() -> Unit

    init {
        // The trailing empty lambda makes whatever action the overlay triggers do nothing in this
        // sample.
        lambda_1 =
            {
                HorarioBloqueoOverlay(
                    visible = true,
                    mensaje = "El sistema está disponible de lunes a sábado, de 7:00 AM a 12:00 PM y 2:00 PM a 8:00 PM. Puedes volver a entrar hoy a las 2:00 PM.",
                    solicitudPendiente = false,
                    solicitandoExtension = false,
                    errorSolicitud = null,
                ) { }
            }
        // Spacing of Dimens.spaceLarge separates the three banners, and Start alignment keeps them
        // left-aligned.
        lambda_2 =
            {
                Column(
                    modifier =
                        Modifier
                            .background(AppTheme.colorScheme.background)
                            .padding(
                                Dimens.spaceExtraLarge,
                            ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // GRACIA with 2 minutes left, then SOLO_CIERRE at zero, the expired-countdown
                    // case.
                    HorarioTurnoAvisoBanner(modoTurno = "GRACIA", minutosGraciaRestantes = 2)
                    HorarioTurnoAvisoBanner(modoTurno = "SOLO_CIERRE", minutosGraciaRestantes = 0)
                    // Approve and discard callbacks are no-ops, so tapping this sample banner
                    // changes nothing.
                    HorarioAdminAvisoBanner(
                        nombreSolicitante = "Carla Méndez",
                        onAprobar = { },
                        onDescartar = { },
                    )
                }
            }
        // Content of the approve button: icon, gap and label.
        lambda_3 =
            {
                AppIcon(icon = AppIcons.checkCircle, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(6.dp))
                AppText(text = "Aprobar")
            }
    }
}
