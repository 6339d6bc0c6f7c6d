package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FilaSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.TabSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.filas

/** Filas de una pestaña del turno supervisado. */
internal fun filas(datos: SupervisionTurnoResponse, tab: TabSupervision): List<FilaSupervision> = datos.filas(tab)
