package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

/** Cómo se cobran los DTEs (solo aplica con facturación por consumo). */
enum class ModalidadCobroFel { POSPAGO, PREPAGO, DESCONOCIDO }
