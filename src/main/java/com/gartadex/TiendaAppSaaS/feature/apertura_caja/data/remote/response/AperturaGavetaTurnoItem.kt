package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import kotlinx.serialization.Serializable

/** Apertura de gaveta dentro del resumen de cierre; nadie lee sus campos aún. */
@Serializable
class AperturaGavetaTurnoItem
