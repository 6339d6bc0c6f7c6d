/*
 * Suspending wrapper that starts the given HorarioServicioViewModel by calling iniciar.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioServicioViewModel

internal suspend fun iniciarHorario(horario: HorarioServicioViewModel) = horario.iniciar()
